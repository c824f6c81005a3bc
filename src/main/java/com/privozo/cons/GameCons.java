package com.privozo.cons;

/**
 * Settings and values shared by the game shell.
 */
public class GameCons {
    /** Version status endpoint; the channel and "&format=json" are appended to it. */
    public static String STATUS_URL = "https://status.cdn.example/api/version?qudao=";
    /** This build's channel. */
    public static String Z_QUDAO = "mi";
    /** trial_ver from the status server. */
    public static int S_VERSION;
    /** 1 on the beta page, 0 on the release page. */
    public static int isWXBanshu;
    /** refer and pid from the Kiwi SDK config. */
    public static String refer;
    public static String pt_id;
}
