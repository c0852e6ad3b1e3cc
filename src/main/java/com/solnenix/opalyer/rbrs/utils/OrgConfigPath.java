/*
 * Shared static settings for the order server: the config URL and the channel, plus endpoint URLs
 * that stay null until the config is loaded.
 */
package com.solnenix.opalyer.rbrs.utils;

public class OrgConfigPath {
    /** Where the order server hands out its config; by default this machine's server. */
    public static String orgBaseUrl = "http://localhost:8080/cfg";
    public static String channelId = "1";

    // filled from the config by SplashModel.getCfgInfo()
    public static String pathGenerate;
    public static String pathGetCode;
    public static String pathGetUserATs;
    public static String pathNotify;
    public static String pathQueryOrder;
    public static String PayCallback;
}
