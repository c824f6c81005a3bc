// Stand-in for the Kiwi channel SDK (a sign-in and billing service that is not rebuilt here): an order.
package com.kiwi.sdk.core.api;

public class KiwiPayInfo {
    public String orderId, orderName, ext, roleId, roleName, serverId, serverName;
    public float money;
    public int roleLevel, roleVip, roleBalance;

    @Override
    public String toString() {
        return "order " + orderId + " money " + money + " name " + orderName + " ext " + ext
                + " role " + roleId + "/" + roleName + " level " + roleLevel + " vip " + roleVip
                + " balance " + roleBalance + " server " + serverId + "/" + serverName;
    }

    public static class PayBuilder {
        private final KiwiPayInfo info = new KiwiPayInfo();

        public PayBuilder payOrderId(String v) { info.orderId = v; return this; }
        public PayBuilder payMoney(float v) { info.money = v; return this; }
        public PayBuilder payOrderName(String v) { info.orderName = v; return this; }
        public PayBuilder payExt(String v) { info.ext = v; return this; }
        public PayBuilder payRoleId(String v) { info.roleId = v; return this; }
        public PayBuilder payRoleName(String v) { info.roleName = v; return this; }
        public PayBuilder payRoleLevel(int v) { info.roleLevel = v; return this; }
        public PayBuilder payServerId(String v) { info.serverId = v; return this; }
        public PayBuilder payServerName(String v) { info.serverName = v; return this; }
        public PayBuilder payRoleVip(int v) { info.roleVip = v; return this; }
        public PayBuilder payRoleBalance(int v) { info.roleBalance = v; return this; }

        public KiwiPayInfo build() {
            return info;
        }
    }
}
