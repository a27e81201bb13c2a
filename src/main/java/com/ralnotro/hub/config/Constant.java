/*
 * Holds app-wide constants: schedule and media API URLs, the share store link, a date-time pattern
 * and small UI values. All are static and non-final, and some URLs carry placeholders that callers
 * fill in.
 */
package com.ralnotro.hub.config;

public class Constant {
    /**
     * dateV is a placeholder that HomeFragment replaces with a yyyy-MM-dd date; the value after
     * channel= is appended, as apiHomeChannelNasional does.
     */
    public static String apiHomeChannel = "http://rundown.example/api/rundown.php?tgl=dateV&channel=";
    public static String apiHomeChannelNasional = apiHomeChannel + "1";
    public static int colorlistOverlay = 0xff585858;
    public static int limitLengtTittleTolbar = 13;
    /**
     * Both fragments parse and format show start and end times with this pattern, so schedule
     * dates must be yyyy-MM-dd and times HH:mm.
     */
    public static String tvShowDateFormat = "yyyy-MM-dd HH:mm";
    public static int REQUEST_PERMISSION_STORAGE_CODE = 1;

    // API
    public static String API = "http://api.example/media-api/api/";
    /**
     * The thumbnail name is appended after "name="; callers encode it.
     */
    public static String API_THUMB_CHANNEL = API + "video/thumb-channel?name=";
    public static String API_THUMB_TV_SHOW = API + "video/thumb-tv-show?channelName=tvri%20nasional&tvShowName=";

    public static String imgShareName = "share.png";
    public static String tvriThumb = "TVRI Video Thumb";
    public static String API_SEND_FEEDBACK = API + "feedback/send";

    public static String shareUrl = "http://play.google.com/store/apps/details?id=";

}
