// Stand-in for the Kiwi channel SDK (a sign-in and billing service that is not rebuilt here): a role report.
package com.kiwi.sdk.core.api;

public class KiwiSubmitInfo {
    public String type, roleId, roleName, serverId, serverName;
    public int roleLevel;
    public long timeCreate;

    @Override
    public String toString() {
        return type + " role " + roleId + "/" + roleName + " level " + roleLevel
                + " server " + serverId + "/" + serverName + " created " + timeCreate;
    }

    public static class SubmitBuilder {
        private final KiwiSubmitInfo info = new KiwiSubmitInfo();

        public SubmitBuilder submitType(String v) { info.type = v; return this; }
        public SubmitBuilder submitRoleId(String v) { info.roleId = v; return this; }
        public SubmitBuilder submitRoleName(String v) { info.roleName = v; return this; }
        public SubmitBuilder submitRoleLevel(int v) { info.roleLevel = v; return this; }
        public SubmitBuilder submitServerId(String v) { info.serverId = v; return this; }
        public SubmitBuilder submitServerName(String v) { info.serverName = v; return this; }
        public SubmitBuilder submitTimeCreate(long v) { info.timeCreate = v; return this; }

        public KiwiSubmitInfo build() {
            return info;
        }
    }
}
