package com.cyvazo.sdk.smartlook.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static facade over a single private SharedPreferences file; every setter writes asynchronously
 * with apply(), so a read right after a write sees the new value in this process even before it
 * reaches disk.
 */
public final class SdkPreferences {

    /**
     * Looked up on every call rather than cached, so AppProvider must already hold a context
     * before any method here runs.
     */
    private static SharedPreferences prefs() {
        return AppProvider.getContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
    }

    /**
     * Argument order is value first, key second, unlike SharedPreferences itself; swapping them
     * silently stores under the wrong key.
     */
    private static void putString2(String pref, String key) {
        prefs().edit().putString(key, pref).apply();
    }

    /**
     * Missing keys come back as the literal "NOT_DEFINED", not null, so callers of the getters
     * built on this must compare against that string.
     */
    private static String getString2(String key) {
        return prefs().getString(key, "NOT_DEFINED");
    }

    /**
     * Used where a missing value has to be distinguishable from any stored string.
     */
    private static String getNullableString(String key) {
        return prefs().getString(key, null);
    }

    private static void putBoolean2(boolean pref, String key) {
        prefs().edit().putBoolean(key, pref).apply();
    }

    /**
     * Unset flags read as false, so every feature and consent switch stays off until explicitly
     * stored.
     */
    private static boolean getBoolean2(String key) {
        return prefs().getBoolean(key, false);
    }

    private static void putInt2(int pref, String key) {
        prefs().edit().putInt(key, pref).apply();
    }

    /**
     * Unset ints read as -1; a stored -1 looks identical to no value.
     */
    private static int getInt2(String key) {
        return prefs().getInt(key, -1);
    }

    private static void putFloat2(float pref, String key) {
        prefs().edit().putFloat(key, pref).apply();
    }

    /**
     * Unset floats read as 0, which cannot be told apart from a stored zero bitrate.
     */
    private static float getFloat2(String key) {
        return prefs().getFloat(key, 0);
    }

    private static void putLong2(long pref, String key) {
        prefs().edit().putLong(key, pref).apply();
    }

    /**
     * Unset longs read as -1, which getFolderSize relies on to detect a missing entry.
     */
    private static long getLong2(String key) {
        return prefs().getLong(key, -1);
    }

    /**
     * Two separate apply() calls, so a crash between them can leave size and timestamp from
     * different saves.
     */
    public static void saveFolderSize(FileUtils.FolderSizeInfo info) {
        SdkPreferences.putLong2(info.getSize(), "FILE_UTILS_FOLDER_SIZE_SIZE");
        SdkPreferences.putLong2(info.getTimestamp(), "FILE_UTILS_FOLDER_SIZE_TIMESTAMP");
    }

    /**
     * Returns null unless both parts were stored; a genuine value of -1 in either is also treated
     * as absent.
     */
    public static FileUtils.FolderSizeInfo getFolderSize() {
        long size = SdkPreferences.getLong2("FILE_UTILS_FOLDER_SIZE_SIZE");
        long timestamp = SdkPreferences.getLong2("FILE_UTILS_FOLDER_SIZE_TIMESTAMP");

        if ((size != -1) && (timestamp != -1)) {
            return new FileUtils.FolderSizeInfo(size, timestamp);
        } else {
            return null;
        }
    }

    public static void setSdkKey(String key) {
        SdkPreferences.putString2(key, "SDK_SETTING_KEY");
    }

    public static String getSdkKey() {
        return SdkPreferences.getString2("SDK_SETTING_KEY");
    }

    public static void setSdkEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "SDK_SETTING_ENABLED");
    }

    public static boolean isSdkEnabled() {
        return SdkPreferences.getBoolean2("SDK_SETTING_ENABLED");
    }

    public static void setSdkPid(String key) {
        SdkPreferences.putString2(key, "SDK_SETTING_PID");
    }

    public static String getSdkPid() {
        return SdkPreferences.getString2("SDK_SETTING_PID");
    }

    public static void setSdkVid(String key) {
        SdkPreferences.putString2(key, "SDK_SETTING_VID");
    }

    /**
     * Unlike the other session ids, an unset vid reads as null rather than "NOT_DEFINED".
     */
    public static String getSdkVid() {
        return SdkPreferences.getNullableString("SDK_SETTING_VID");
    }

    public static void setSdkRid(String key) {
        SdkPreferences.putString2(key, "SDK_SETTING_RID");
    }

    public static String getSdkRid() {
        return SdkPreferences.getString2("SDK_SETTING_RID");
    }

    public static void setSdkSid(String key) {
        SdkPreferences.putString2(key, "SDK_SETTING_SID");
    }

    public static String getSdkSid() {
        return SdkPreferences.getString2("SDK_SETTING_SID");
    }

    public static void setSdkPlayUrl(String key) {
        SdkPreferences.putString2(key, "SDK_SETTING_PLAY_URL");
    }

    public static String getSdkPlayUrl() {
        // Unset play URL reads as null.
        return SdkPreferences.getNullableString("SDK_SETTING_PLAY_URL");
    }

    public static void setVideoEndpointUrl(String key) {
        SdkPreferences.putString2(key, "ENDPOINT_VIDEO_URL");
    }

    public static String getVideoEndpointUrl() {
        return SdkPreferences.getString2("ENDPOINT_VIDEO_URL");
    }

    public static void setVideoEndpointEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "ENDPOINT_VIDEO_ENABLED");
    }

    public static boolean isVideoEndpointEnabled() {
        return SdkPreferences.getBoolean2("ENDPOINT_VIDEO_ENABLED");
    }

    public static void setEventsEndpointUrl(String key) {
        SdkPreferences.putString2(key, "ENDPOINT_EVENTS_URL");
    }

    public static String getEventsEndpointUrl() {
        return SdkPreferences.getString2("ENDPOINT_EVENTS_URL");
    }

    public static void setEventsEndpointEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "ENDPOINT_EVENTS_ENABLED");
    }

    public static boolean isEventsEndpointEnabled() {
        return SdkPreferences.getBoolean2("ENDPOINT_EVENTS_ENABLED");
    }

    public static void setScreensEndpointUrl(String key) {
        SdkPreferences.putString2(key, "ENDPOINT_SCREENS_URL");
    }

    public static String getScreensEndpointUrl() {
        return SdkPreferences.getString2("ENDPOINT_SCREENS_URL");
    }

    public static void setScreensEndpointEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "ENDPOINT_SCREENS_ENABLED");
    }

    public static boolean isScreensEndpointEnabled() {
        return SdkPreferences.getBoolean2("ENDPOINT_SCREENS_ENABLED");
    }

    public static void setAssetsEndpointUrl(String key) {
        SdkPreferences.putString2(key, "ENDPOINT_ASSETS_URL");
    }

    /**
     * There is no enabled flag for assets, only the URL.
     */
    public static String getAssetsEndpointUrl() {
        return SdkPreferences.getString2("ENDPOINT_ASSETS_URL");
    }

    public static void setFramerate(int value) {
        SdkPreferences.putInt2(value, "SDK_OPTION_FRAMERATE");
    }

    public static int getFramerate() {
        return SdkPreferences.getInt2("SDK_OPTION_FRAMERATE");
    }

    public static void setDuration(int value) {
        SdkPreferences.putInt2(value, "SDK_OPTION_DURATION");
    }

    public static int getDuration() {
        return SdkPreferences.getInt2("SDK_OPTION_DURATION");
    }

    public static void setMobileDataEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "SDK_OPTION_DATA");
    }

    public static boolean isMobileDataEnabled() {
        return SdkPreferences.getBoolean2("SDK_OPTION_DATA");
    }

    public static void setOptionHeight(int pref) {
        SdkPreferences.putInt2(pref, "SDK_OPTION_HEIGHT");
    }

    /**
     * Distinct key from SDK_H below; this one holds the target height from the server options.
     */
    public static int getOptionHeight() {
        return SdkPreferences.getInt2("SDK_OPTION_HEIGHT");
    }

    public static void setStoreGroup(String key) {
        SdkPreferences.putString2(key, "STORE_GROUP");
    }

    public static String getStoreGroup() {
        return SdkPreferences.getNullableString("STORE_GROUP");
    }

    public static void setBitrate(float value) {
        SdkPreferences.putFloat2(value, "SDK_OPTION_BITRATE");
    }

    public static float getBitrate() {
        return SdkPreferences.getFloat2("SDK_OPTION_BITRATE");
    }

    public static void setCustomUserId(String key) {
        SdkPreferences.putString2(key, "SESSION_CUSTOM_USER_ID");
    }

    public static String getCustomUserId() {
        return SdkPreferences.getNullableString("SESSION_CUSTOM_USER_ID");
    }

    public static void setCustomUserProps(String key) {
        SdkPreferences.putString2(key, "SESSION_CUSTOM_USER_PROPS");
    }

    public static String getCustomUserProps() {
        return SdkPreferences.getNullableString("SESSION_CUSTOM_USER_PROPS");
    }

    public static void setIdentifyAlreadyDone(boolean pref) {
        SdkPreferences.putBoolean2(pref, "IDENTIFY_ALREADY_DONE");
    }

    public static boolean isIdentifyAlreadyDone() {
        return SdkPreferences.getBoolean2("IDENTIFY_ALREADY_DONE");
    }

    public static void setIdentifySent(boolean pref) {
        SdkPreferences.putBoolean2(pref, "IDENTIFY_SENT");
    }

    public static boolean isIdentifySent() {
        return SdkPreferences.getBoolean2("IDENTIFY_SENT");
    }

    public static void setScreensList(String key) {
        SdkPreferences.putString2(key, "DATA_SCREENS_LIST");
    }

    public static String getScreensList() {
        return SdkPreferences.getNullableString("DATA_SCREENS_LIST");
    }

    public static void setAnalyticsGlobalProps(String pref) {
        SdkPreferences.putString2(pref, "ANALYTICS_GLOBAL_PROPS");
    }

    public static String getAnalyticsGlobalProps() {
        return SdkPreferences.getNullableString("ANALYTICS_GLOBAL_PROPS");
    }

    public static void setAnalyticsGlobalImmutableProps(String pref) {
        SdkPreferences.putString2(pref, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    public static String getAnalyticsGlobalImmutableProps() {
        return SdkPreferences.getNullableString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    /**
     * Uses commit(), so both keys are removed synchronously and atomically before this returns,
     * unlike the apply() writes elsewhere.
     */
    public static void clearAnalyticsGlobalProps() {
        prefs().edit()
                .remove("ANALYTICS_GLOBAL_PROPS")
                .remove("ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
                .commit();
    }

    public static void setExperimental(boolean pref) {
        SdkPreferences.putBoolean2(pref, "SDK_EXPERIMENTAL");
    }

    public static boolean isExperimental() {
        return SdkPreferences.getBoolean2("SDK_EXPERIMENTAL");
    }

    public static void setGlSurfaceCapture(boolean pref) {
        SdkPreferences.putBoolean2(pref, "GL_SURFACE_CAPTURE");
    }

    public static boolean isGlSurfaceCapture() {
        return SdkPreferences.getBoolean2("GL_SURFACE_CAPTURE");
    }

    /**
     * Key names are the short "SDK_W"/"SDK_H"; renaming them orphans values already stored on
     * devices.
     */
    public static void setWidth(int pref) {
        SdkPreferences.putInt2(pref, "SDK_W");
    }

    public static int getWidth() {
        return SdkPreferences.getInt2("SDK_W");
    }

    public static void setHeight(int pref) {
        SdkPreferences.putInt2(pref, "SDK_H");
    }

    public static int getHeight() {
        return SdkPreferences.getInt2("SDK_H");
    }

    public static void setIpConsent(boolean pref) {
        SdkPreferences.putBoolean2(pref, "CONSENT_IP");
    }

    public static boolean isIpConsent() {
        return SdkPreferences.getBoolean2("CONSENT_IP");
    }

    public static void setApiConsent(boolean pref) {
        SdkPreferences.putBoolean2(pref, "CONSENT_API");
    }

    public static boolean isApiConsent() {
        return SdkPreferences.getBoolean2("CONSENT_API");
    }

    public static void setFormsConsent(boolean pref) {
        SdkPreferences.putBoolean2(pref, "CONSENT_FORM");
    }

    public static boolean isFormsConsent() {
        return SdkPreferences.getBoolean2("CONSENT_FORM");
    }

    public static void setCrashlyticsEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "CRASHLYTICS_ENABLED");
    }

    public static boolean isCrashlyticsEnabled() {
        return SdkPreferences.getBoolean2("CRASHLYTICS_ENABLED");
    }

    public static void setWebViewEnabled(boolean pref) {
        SdkPreferences.putBoolean2(pref, "WEBVIEW_ENABLED");
    }

    public static boolean isWebViewEnabled() {
        return SdkPreferences.getBoolean2("WEBVIEW_ENABLED");
    }

    public static void setReferrerUpdateForced(boolean pref) {
        SdkPreferences.putBoolean2(pref, "REFERRER_UPDATE_FORCE");
    }

    public static boolean isReferrerUpdateForced() {
        return SdkPreferences.getBoolean2("REFERRER_UPDATE_FORCE");
    }

    public static void setReferrerValue(String key) {
        SdkPreferences.putString2(key, "REFERRER_VALUE");
    }

    public static String getReferrerValue() {
        return SdkPreferences.getNullableString("REFERRER_VALUE");
    }

    public static void setReferrerSource(String key) {
        SdkPreferences.putString2(key, "REFERRER_SOURCE");
    }

    public static String getReferrerSource() {
        return SdkPreferences.getNullableString("REFERRER_SOURCE");
    }

}
