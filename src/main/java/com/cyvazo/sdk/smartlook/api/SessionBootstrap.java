/*
 * Starts a recording session with two chained network calls. initialize() sends the SDK key and
 * user identity; on a good reply it applies the config, triggers identify and stores the response,
 * then calls loadSession(). loadSession() asks for the session's recording ids and passes them on.
 * The fromSession flag chooses the holder at every step: SessionManager when true, AnalyticsCore
 * otherwise. loadSession() reads the init response back from that same holder. On the
 * AnalyticsCore path, a failure schedules one delayed retry when a session exists but has not
 * started.
 */
package com.cyvazo.sdk.smartlook.api;

import android.os.Handler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.api.model.FindSessionRequest;
import com.cyvazo.sdk.smartlook.api.model.InitRecordingResponse;
import com.cyvazo.sdk.smartlook.api.model.InitRequest;
import com.cyvazo.sdk.smartlook.api.model.InitUserResponse;
import com.cyvazo.sdk.smartlook.settings.SdkPreferences;
import com.cyvazo.sdk.smartlook.settings.SdkSettingsApplier;

public final class SessionBootstrap {

    /**
     * fromSession must stay the same for the chained loadSession() call, because it decides where
     * the init response is stored and read.
     */
    public static void initialize(final boolean fromSession) {
        InitRequest initRequest = new InitRequest(SdkPreferences.getSdkKey(),
            SdkPreferences.getSdkVid(),
            SdkPreferences.getCustomUserId(),
            SdkPreferences.getCustomUserProps());

        ApiClient.initSession(initRequest).enqueue(new Callback<InitUserResponse>() {
            @Override
            public void onResponse(Call<InitUserResponse> call, Response<InitUserResponse> response) {
                int code = response.code();
                InitUserResponse initUserResponse = response.body();
                // Success needs status 200, a parsed body and the body's own isOk() flag. A 200
                // with isOk() false takes the same path as a network error.
                if (code == 200 && initUserResponse != null && initUserResponse.isOk()) {
                    // The config is applied before identify() runs and before the response is
                    // handed to either holder.
                    SdkSettingsApplier.applyConfig(initUserResponse);
                    SessionUploader.identify();
                    if (!fromSession) {
                        AnalyticsCore.onInitUser(initUserResponse);
                    } else {
                        SessionManager.setInitUserResponse(initUserResponse);
                    }
                    // The response has to be stored first, because loadSession reads pid and
                    // writer host back from the holder and returns silently if it is null. This
                    // path always loads into folder "0".
                    loadSession(fromSession, "0");
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure(Call<InitUserResponse> call, Throwable t) {
                onFailure();
            }

            // Shared by the error-status branch and the transport-failure callback, so both report
            // failure the same way.
            private void onFailure() {
                if (fromSession) {
                    SessionManager.onFailure();
                } else {
                    if (AnalyticsCore.getSession("") != null &&
                        !AnalyticsCore.isSessionStarted()) {
                        // Handler() binds to the calling thread's Looper. After 4000 ms the
                        // condition is checked again, since the session may have started
                        // meanwhile, and then the retry uses folder "0".
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (AnalyticsCore.getSession("") != null &&
                                    !AnalyticsCore.isSessionStarted()) {
                                    AnalyticsCore.retryStart("0");
                                }
                            }
                        }, 4000L);
                    }
                }
            }
        });
    }

    /**
     * sessionFolder is carried to the recording-response store and to retries, so each folder
     * keeps its own rid and sid.
     */
    public static void loadSession(final boolean fromSession, final String sessionFolder) {
        String pid;
        String sessionName;
        String writerHost;

        if (fromSession) {
            // Returns with no callback and no failure notice, so nothing schedules a retry from
            // here.
            if (SessionManager.getInitUserResponse() == null) {
                return;
            }
            pid = SessionManager.getInitUserResponse().getPid();
            sessionName = SessionManager.getSessionName();
            writerHost = SessionManager.getInitUserResponse().getRecording().getWriterHost();
        } else {
            if (AnalyticsCore.getInitUserResponse() == null) {
                return;
            }
            pid = AnalyticsCore.getInitUserResponse().getPid();
            sessionName = AnalyticsCore.getSessionName();
            writerHost = AnalyticsCore.getInitUserResponse().getRecording().getWriterHost();
        }

        // pid and writer host come from the stored init response and vid from preferences, so the
        // lookup goes to the writer chosen during initialize().
        FindSessionRequest findSessionRequest = new FindSessionRequest(pid,
            SdkPreferences.getSdkVid(),
            writerHost);

        ApiClient.findSession(findSessionRequest, "find", sessionName)
            .enqueue(new Callback<InitRecordingResponse>() {
                @Override
                public void onResponse(Call<InitRecordingResponse> call, Response<InitRecordingResponse> response) {
                    int code = response.code();
                    InitRecordingResponse initRecordingResponse = response.body();

                    // Uses the same three-part success test as initialize().
                    if (code == 200 && initRecordingResponse != null && initRecordingResponse.isOk()) {
                        // applySession runs before the response is stored under sessionFolder, on
                        // both paths.
                        SdkSettingsApplier.applySession(initRecordingResponse);
                        if (!fromSession) {
                            AnalyticsCore.onRecordingResponse(initRecordingResponse, sessionFolder);
                        } else {
                            SessionManager.addRecordingResponse(initRecordingResponse, sessionFolder);
                        }
                    } else {
                        onFailure();
                    }
                }

                @Override
                public void onFailure(Call<InitRecordingResponse> call, Throwable t) {
                    onFailure();
                }

                private void onFailure() {
                    if (fromSession) {
                        SessionManager.onFailure();
                    } else {
                        if (AnalyticsCore.getSession("") != null &&
                            !AnalyticsCore.isSessionStarted()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (AnalyticsCore.getSession("") != null &&
                                        !AnalyticsCore.isSessionStarted()) {
                                        // Unlike initialize(), this retry keeps the caller's
                                        // sessionFolder instead of "0".
                                        AnalyticsCore.retryStart(sessionFolder);
                                    }
                                }
                            }, 4000L);
                        }
                    }
                }
            });
    }
}
