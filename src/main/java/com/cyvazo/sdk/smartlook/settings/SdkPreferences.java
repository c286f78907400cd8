/*
 * Stores the SDK's settings, session ids, endpoint URLs, consent flags and cached values as typed
 * entries in one private SharedPreferences file, with a public setter and getter per setting.
 * Every public accessor goes through the private typed helpers, which open the file through the
 * context from AppProvider on each call. Writes are applied asynchronously, except the analytics
 * clear, which commits. Each getter returns a fixed default when its key is absent, so those
 * defaults stand for "unset".
 */
package com.cyvazo.sdk.smartlook.settings;

import android.content.Context;
import android.content.SharedPreferences;

public final class SdkPreferences {

    /**
     * Looked up anew for every read and write, so AppProvider must already supply a context before
     * any setting is touched.
     */
    private static SharedPreferences prefs() {
        return AppProvider.getContext().getSharedPreferences("SMART_LOOK_SDK", Context.MODE_PRIVATE);
    }

    /**
     * Value comes before key in all put helpers. apply() updates the in-memory copy at once and
     * writes to disk in the background. A null value removes the key, so a later read returns the
     * getter's default.
     */
    private static void putString(String value, String key) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * Absent keys read as the text NOT_DEFINED rather than null, so getters built on this never
     * return null for a missing key; a check for unset must compare with that text.
     */
    private static String getString(String key) {
        return prefs().getString(key, "NOT_DEFINED");
    }

    /**
     * Used where a missing value must show up as null, e.g. the vid, the play URL and the JSON
     * strings.
     */
    private static String getNullableString(String key) {
        return prefs().getString(key, null);
    }

    private static void putBoolean(boolean value, String key) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /**
     * An absent flag reads false, so every feature flag and consent here is off until written.
     */
    private static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    private static void putInt(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * -1 is the unset marker for ints, so framerate, duration and sizes read -1 until stored; a
     * stored -1 cannot be told apart from an absent one.
     */
    private static int getInt(String key) {
        return prefs().getInt(key, -1);
    }

    private static void putFloat(float value, String key) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * Absent floats read as 0, so an unstored bitrate reads 0.0.
     */
    private static float getFloat(String key) {
        return prefs().getFloat(key, 0);
    }

    private static void putLong(long value, String key) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * -1 marks an absent long.
     */
    private static long getLong(String key) {
        return prefs().getLong(key, -1);
    }

    /**
     * The two parts go out in separate apply() calls; getFolderSize needs both to be present.
     */
    public static void saveFolderSize(FileUtils.FolderSizeInfo info) {
        SdkPreferences.putLong(info.getSize(), "FILE_UTILS_FOLDER_SIZE_SIZE");
        SdkPreferences.putLong(info.getTimestamp(), "FILE_UTILS_FOLDER_SIZE_TIMESTAMP");
    }

    /**
     * Rebuilds the info only when both keys hold values other than -1; e.g. size 2048 with no
     * timestamp stored reads timestamp -1 and gives null, as does a genuinely stored -1.
     */
    public static FileUtils.FolderSizeInfo getFolderSize() {
        long size = SdkPreferences.getLong("FILE_UTILS_FOLDER_SIZE_SIZE");
        long timestamp = SdkPreferences.getLong("FILE_UTILS_FOLDER_SIZE_TIMESTAMP");

        if ((size != -1) && (timestamp != -1)) {
            return new FileUtils.FolderSizeInfo(size, timestamp);
        } else {
            return null;
        }
    }

    public static void setSdkKey(String key) {
        SdkPreferences.putString(key, "SDK_SETTING_KEY");
    }

    /**
     * Returns NOT_DEFINED until setSdkKey has been called.
     */
    public static String getSdkKey() {
        return SdkPreferences.getString("SDK_SETTING_KEY");
    }

    public static void setSdkEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "SDK_SETTING_ENABLED");
    }

    /**
     * Reads false until a config has been stored.
     */
    public static boolean isSdkEnabled() {
        return SdkPreferences.getBoolean("SDK_SETTING_ENABLED");
    }

    public static void setSdkPid(String value) {
        SdkPreferences.putString(value, "SDK_SETTING_PID");
    }

    public static String getSdkPid() {
        return SdkPreferences.getString("SDK_SETTING_PID");
    }

    public static void setSdkVid(String value) {
        SdkPreferences.putString(value, "SDK_SETTING_VID");
    }

    /**
     * Unlike getSdkPid, getSdkRid and getSdkSid, a missing vid reads as null instead of
     * NOT_DEFINED.
     */
    public static String getSdkVid() {
        return SdkPreferences.getNullableString("SDK_SETTING_VID");
    }

    public static void setSdkRid(String value) {
        SdkPreferences.putString(value, "SDK_SETTING_RID");
    }

    public static String getSdkRid() {
        return SdkPreferences.getString("SDK_SETTING_RID");
    }

    public static void setSdkSid(String value) {
        SdkPreferences.putString(value, "SDK_SETTING_SID");
    }

    public static String getSdkSid() {
        return SdkPreferences.getString("SDK_SETTING_SID");
    }

    public static void setSdkPlayUrl(String value) {
        SdkPreferences.putString(value, "SDK_SETTING_PLAY_URL");
    }

    public static String getSdkPlayUrl() {
        return SdkPreferences.getNullableString("SDK_SETTING_PLAY_URL");
    }

    public static void setVideoEndpointUrl(String value) {
        SdkPreferences.putString(value, "ENDPOINT_VIDEO_URL");
    }

    /**
     * The endpoint URL getters return NOT_DEFINED until a config sets them, while their enabled
     * flags default to false.
     */
    public static String getVideoEndpointUrl() {
        return SdkPreferences.getString("ENDPOINT_VIDEO_URL");
    }

    public static void setVideoEndpointEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "ENDPOINT_VIDEO_ENABLED");
    }

    public static boolean isVideoEndpointEnabled() {
        return SdkPreferences.getBoolean("ENDPOINT_VIDEO_ENABLED");
    }

    public static void setEventsEndpointUrl(String value) {
        SdkPreferences.putString(value, "ENDPOINT_EVENTS_URL");
    }

    public static String getEventsEndpointUrl() {
        return SdkPreferences.getString("ENDPOINT_EVENTS_URL");
    }

    public static void setEventsEndpointEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "ENDPOINT_EVENTS_ENABLED");
    }

    public static boolean isEventsEndpointEnabled() {
        return SdkPreferences.getBoolean("ENDPOINT_EVENTS_ENABLED");
    }

    public static void setScreensEndpointUrl(String value) {
        SdkPreferences.putString(value, "ENDPOINT_SCREENS_URL");
    }

    public static String getScreensEndpointUrl() {
        return SdkPreferences.getString("ENDPOINT_SCREENS_URL");
    }

    public static void setScreensEndpointEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "ENDPOINT_SCREENS_ENABLED");
    }

    public static boolean isScreensEndpointEnabled() {
        return SdkPreferences.getBoolean("ENDPOINT_SCREENS_ENABLED");
    }

    public static void setAssetsEndpointUrl(String value) {
        SdkPreferences.putString(value, "ENDPOINT_ASSETS_URL");
    }

    public static String getAssetsEndpointUrl() {
        return SdkPreferences.getString("ENDPOINT_ASSETS_URL");
    }

    /**
     * No range check; whatever value is passed is stored.
     */
    public static void setFramerate(int value) {
        SdkPreferences.putInt(value, "SDK_OPTION_FRAMERATE");
    }

    public static int getFramerate() {
        return SdkPreferences.getInt("SDK_OPTION_FRAMERATE");
    }

    public static void setDuration(int value) {
        SdkPreferences.putInt(value, "SDK_OPTION_DURATION");
    }

    public static int getDuration() {
        return SdkPreferences.getInt("SDK_OPTION_DURATION");
    }

    public static void setMobileDataEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "SDK_OPTION_DATA");
    }

    public static boolean isMobileDataEnabled() {
        return SdkPreferences.getBoolean("SDK_OPTION_DATA");
    }

    /**
     * Stored under its own key, separate from the SDK_H value written by setHeight.
     */
    public static void setOptionHeight(int value) {
        SdkPreferences.putInt(value, "SDK_OPTION_HEIGHT");
    }

    public static int getOptionHeight() {
        return SdkPreferences.getInt("SDK_OPTION_HEIGHT");
    }

    public static void setStoreGroup(String value) {
        SdkPreferences.putString(value, "STORE_GROUP");
    }

    public static String getStoreGroup() {
        return SdkPreferences.getNullableString("STORE_GROUP");
    }

    public static void setBitrate(float value) {
        SdkPreferences.putFloat(value, "SDK_OPTION_BITRATE");
    }

    public static float getBitrate() {
        return SdkPreferences.getFloat("SDK_OPTION_BITRATE");
    }

    public static void setCustomUserId(String value) {
        SdkPreferences.putString(value, "SESSION_CUSTOM_USER_ID");
    }

    public static String getCustomUserId() {
        return SdkPreferences.getNullableString("SESSION_CUSTOM_USER_ID");
    }

    /**
     * Stored as given; passing null clears the key, so getCustomUserProps then returns null.
     */
    public static void setCustomUserProps(String value) {
        SdkPreferences.putString(value, "SESSION_CUSTOM_USER_PROPS");
    }

    public static String getCustomUserProps() {
        return SdkPreferences.getNullableString("SESSION_CUSTOM_USER_PROPS");
    }

    public static void setIdentifyAlreadyDone(boolean value) {
        SdkPreferences.putBoolean(value, "IDENTIFY_ALREADY_DONE");
    }

    public static boolean isIdentifyAlreadyDone() {
        return SdkPreferences.getBoolean("IDENTIFY_ALREADY_DONE");
    }

    public static void setIdentifySent(boolean value) {
        SdkPreferences.putBoolean(value, "IDENTIFY_SENT");
    }

    public static boolean isIdentifySent() {
        return SdkPreferences.getBoolean("IDENTIFY_SENT");
    }

    /**
     * Holds the screenshot names as a JSON array string written by SdkSettingsApplier.
     */
    public static void setScreensList(String value) {
        SdkPreferences.putString(value, "DATA_SCREENS_LIST");
    }

    public static String getScreensList() {
        return SdkPreferences.getNullableString("DATA_SCREENS_LIST");
    }

    public static void setAnalyticsGlobalProps(String value) {
        SdkPreferences.putString(value, "ANALYTICS_GLOBAL_PROPS");
    }

    public static String getAnalyticsGlobalProps() {
        return SdkPreferences.getNullableString("ANALYTICS_GLOBAL_PROPS");
    }

    public static void setAnalyticsGlobalImmutableProps(String value) {
        SdkPreferences.putString(value, "ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    public static String getAnalyticsGlobalImmutableProps() {
        return SdkPreferences.getNullableString("ANALYTICS_GLOBAL_IMMUTABLE_PROPS");
    }

    /**
     * Removes both property keys in one edit and uses commit(), which writes on the calling thread
     * and blocks until done, so the removal is on disk when this returns.
     */
    public static void clearAnalyticsGlobalProps() {
        prefs().edit()
                .remove("ANALYTICS_GLOBAL_PROPS")
                .remove("ANALYTICS_GLOBAL_IMMUTABLE_PROPS")
                .commit();
    }

    public static void setExperimental(boolean value) {
        SdkPreferences.putBoolean(value, "SDK_EXPERIMENTAL");
    }

    public static boolean isExperimental() {
        return SdkPreferences.getBoolean("SDK_EXPERIMENTAL");
    }

    public static void setGlSurfaceCapture(boolean value) {
        SdkPreferences.putBoolean(value, "GL_SURFACE_CAPTURE");
    }

    public static boolean isGlSurfaceCapture() {
        return SdkPreferences.getBoolean("GL_SURFACE_CAPTURE");
    }

    /**
     * SDK_W and SDK_H are plain ints defaulting to -1, independent of the option height taken from
     * the server options.
     */
    public static void setWidth(int value) {
        SdkPreferences.putInt(value, "SDK_W");
    }

    public static int getWidth() {
        return SdkPreferences.getInt("SDK_W");
    }

    public static void setHeight(int value) {
        SdkPreferences.putInt(value, "SDK_H");
    }

    public static int getHeight() {
        return SdkPreferences.getInt("SDK_H");
    }

    /**
     * Consent flags read false until stored, whether by SdkSettingsApplier or directly.
     */
    public static void setIpConsent(boolean value) {
        SdkPreferences.putBoolean(value, "CONSENT_IP");
    }

    public static boolean isIpConsent() {
        return SdkPreferences.getBoolean("CONSENT_IP");
    }

    public static void setApiConsent(boolean value) {
        SdkPreferences.putBoolean(value, "CONSENT_API");
    }

    public static boolean isApiConsent() {
        return SdkPreferences.getBoolean("CONSENT_API");
    }

    public static void setFormsConsent(boolean value) {
        SdkPreferences.putBoolean(value, "CONSENT_FORM");
    }

    public static boolean isFormsConsent() {
        return SdkPreferences.getBoolean("CONSENT_FORM");
    }

    public static void setCrashlyticsEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "CRASHLYTICS_ENABLED");
    }

    public static boolean isCrashlyticsEnabled() {
        return SdkPreferences.getBoolean("CRASHLYTICS_ENABLED");
    }

    public static void setWebViewEnabled(boolean value) {
        SdkPreferences.putBoolean(value, "WEBVIEW_ENABLED");
    }

    public static boolean isWebViewEnabled() {
        return SdkPreferences.getBoolean("WEBVIEW_ENABLED");
    }

    /**
     * Set to true by SdkSettingsApplier.applyReferrer together with the value and source; only a
     * call here with false clears it.
     */
    public static void setReferrerUpdateForced(boolean value) {
        SdkPreferences.putBoolean(value, "REFERRER_UPDATE_FORCE");
    }

    public static boolean isReferrerUpdateForced() {
        return SdkPreferences.getBoolean("REFERRER_UPDATE_FORCE");
    }

    public static void setReferrerValue(String value) {
        SdkPreferences.putString(value, "REFERRER_VALUE");
    }

    /**
     * Null until a referrer has been stored; getReferrerSource behaves the same way.
     */
    public static String getReferrerValue() {
        return SdkPreferences.getNullableString("REFERRER_VALUE");
    }

    public static void setReferrerSource(String value) {
        SdkPreferences.putString(value, "REFERRER_SOURCE");
    }

    public static String getReferrerSource() {
        return SdkPreferences.getNullableString("REFERRER_SOURCE");
    }

}
