/*
 * Keeps the verified session's settings in static fields shared across the process. Constructing a
 * Config writes the nine passed values into those statics, turns heatmaps on and derives
 * shouldUploadVideo. The other statics are only declared here and keep Java defaults until other
 * code assigns them.
 */
package com.uxcam.datamodel;

/**
 * The settings of the verified session, filled from the verification reply.
 */
public final class Config {
    public static boolean heatmapEnabled;
    public static boolean appNameIcon;
    public static boolean shouldUploadVideo;

    public static String cameraConsentMessage;
    public static String deviceUrl;
    public static String appDeviceId;
    public static String domain;
    public static String appId;

    public static String s3Url;
    public static String acl;
    public static String successActionStatus;
    public static String policy;
    public static String amzAlgorithm;
    public static String amzCredential;
    public static String amzDate;
    public static String amzExpires;
    public static String amzSignature;

    public static int bitRate;
    public static int screenQuality;
    public static String uploadUrl;
    public static int gDataSize;
    public static int wifiDataSize;
    public static boolean cameraRecord;
    public static boolean screenRecord;
    public static boolean mobileDataAllowed;
    public static String cameraQuality;

    /**
     * Built only from a reply that verified the key; it turns heatmaps on and lets recorded videos
     * go up.
     */
    public Config(int bitRate, int screenQuality, String uploadUrl, int gDataSize, int wifiDataSize,
            boolean cameraRecord, boolean screenRecord, boolean mobileDataAllowed, String cameraQuality) {
        // The fields are static, so each new Config overwrites the settings of the one before it.
        Config.bitRate = bitRate;
        Config.screenQuality = screenQuality;
        Config.uploadUrl = uploadUrl;
        Config.gDataSize = gDataSize;
        Config.wifiDataSize = wifiDataSize;
        Config.cameraRecord = cameraRecord;
        Config.screenRecord = screenRecord;
        Config.mobileDataAllowed = mobileDataAllowed;
        Config.cameraQuality = cameraQuality;
        heatmapEnabled = true;
        // Uploads are allowed if either recorder is on: screen true and camera false gives true,
        // and both false gives false.
        shouldUploadVideo = screenRecord || cameraRecord;
    }
}
