/*
 * Copies values from the server's init responses into SdkPreferences: the user init response
 * supplies endpoints, options, consent and ids, the recording init response supplies the session
 * ids and play URL, and a referrer call stores the referrer and flags it for update.
 */
package com.cyvazo.sdk.smartlook.settings;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.api.model.InitRecordingResponse;
import com.cyvazo.sdk.smartlook.api.model.InitUserResponse;

public final class SdkSettingsApplier {

    /**
     * Each nested section is written only when present, so a response lacking one keeps the values
     * stored earlier; ok, pid and vid are written every time, and a null string removes its key.
     */
    public static void applyConfig(InitUserResponse response) {
        if (response.getAnalytics() != null) {
            SdkPreferences.setEventsEndpointUrl(response.getAnalytics().getWriterHost());
            SdkPreferences.setEventsEndpointEnabled(response.getAnalytics().isOk());
        }

        if (response.getRecording() != null) {
            SdkPreferences.setVideoEndpointUrl(response.getRecording().getWriterHost());
            SdkPreferences.setVideoEndpointEnabled(response.getRecording().isOk());
            SdkPreferences.setAssetsEndpointUrl(response.getRecording().getAssetsHost());
            SdkPreferences.setScreensEndpointUrl(response.getRecording().getScreenshotsHost());

            // Serialises the names list to a JSON array string, e.g. ["a","b"], read back through
            // getScreensList; an empty result leaves the previous list in place.
            String screensList = new Gson().toJson(response.getRecording().getScreenshotsNames());
            if (!TextUtils.isEmpty(screensList)) {
                SdkPreferences.setScreensList(screensList);
            }
        }

        if (response.getOptions() != null) {
            SdkPreferences.setBitrate(response.getOptions().getMobileQuality());
            SdkPreferences.setFramerate(response.getOptions().getMobileFramerate());
            SdkPreferences.setOptionHeight(response.getOptions().getMobileTargetHeight());
            SdkPreferences.setStoreGroup(response.getOptions().getStoreGroup());
            SdkPreferences.setDuration(response.getOptions().getMaxRecordDuration());
            SdkPreferences.setMobileDataEnabled(response.getOptions().isMobileData());
        }

        if (response.getConsent() != null) {
            SdkPreferences.setIpConsent(response.getConsent().isIp());
            SdkPreferences.setApiConsent(response.getConsent().isApi());
            SdkPreferences.setFormsConsent(response.getConsent().isForms());
        }

        SdkPreferences.setSdkEnabled(response.isOk());
        SdkPreferences.setSdkPid(response.getPid());
        SdkPreferences.setSdkVid(response.getVid());
    }

    /**
     * A null rid or sid removes the stored one, which then reads back as NOT_DEFINED.
     */
    public static void applySession(InitRecordingResponse response) {
        SdkPreferences.setSdkRid(response.getRid());
        SdkPreferences.setSdkSid(response.getSid());
        SdkPreferences.setSdkPlayUrl(response.getPlayUrl());
    }

    /**
     * Three separate asynchronous writes; a null referrer or source removes its key while the
     * forced flag still becomes true.
     */
    public static void applyReferrer(String referrer, String source) {
        SdkPreferences.setReferrerUpdateForced(true);
        SdkPreferences.setReferrerValue(referrer);
        SdkPreferences.setReferrerSource(source);
    }

}
