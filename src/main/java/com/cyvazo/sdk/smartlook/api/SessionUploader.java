/*
 * Uploads one session's recorded video with its metadata, and batches of analytics events, to
 * writer hosts named in the init and recording responses. It also sends identify and
 * referrer-update calls when preferences call for them. Both upload methods stop early when mobile
 * data is off and Wi‑Fi is down. They then take ids from SessionManager when fromSession is true,
 * or from AnalyticsCore otherwise. Next they call updateSession() and enqueue the request through
 * ApiClient. Local files are removed only after a 200 reply. Unmet preconditions set a pending
 * flag or report failure on the SessionManager path, while the AnalyticsCore path may delete the
 * stale session folder instead.
 */
package com.cyvazo.sdk.smartlook.api;

import android.text.TextUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;
import com.cyvazo.sdk.smartlook.analytics.AnalyticsCore;
import com.cyvazo.sdk.smartlook.analytics.SessionInstance;
import com.cyvazo.sdk.smartlook.analytics.SessionManager;
import com.cyvazo.sdk.smartlook.analytics.recording.model.RecordData;
import com.cyvazo.sdk.smartlook.analytics.model.Session;
import com.cyvazo.sdk.smartlook.api.model.EventBatch;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.cyvazo.sdk.smartlook.api.model.IdentifyRequest;
import com.cyvazo.sdk.smartlook.api.model.UpdateRequest;
import com.cyvazo.sdk.smartlook.settings.IdGenerator;
import com.cyvazo.sdk.smartlook.settings.Logger;
import com.cyvazo.sdk.smartlook.settings.SdkPreferences;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class SessionUploader {

    /**
     * Paths come from IdGenerator.buildPath with a per-kind prefix plus sessionFolder and the
     * sessionId. The video folder must hold session_record.mp4 and config_duration.txt, and the
     * session folder must hold session.txt.
     */
    public static void uploadRecording(final String sessionId, final boolean fromSession, final String sessionFolder) {

        // Only the SessionManager path is told about the skip. The AnalyticsCore path just returns
        // and leaves the files on disk.
        if (!SdkPreferences.isMobileDataEnabled() && !NetworkChecker.isWifiConnected()) {
            if (fromSession) {
                SessionManager.onFailure();
            }
            return;
        }

        final String videoFolderPath = IdGenerator.buildPath(
            "/video_images/" + sessionFolder + "/", sessionId);
        final String videoFilePath = videoFolderPath + "session_record.mp4";
        final String sessionFolderPath = IdGenerator.buildPath(
            "/session/" + sessionFolder + "/", sessionId);

        final File videoFile = new File(videoFilePath);
        final Session session;
        final String sessionData = IdGenerator.readFile(sessionFolderPath +
            "session.txt");

        Session sessionT = null;
        // Gson returns null for null or empty input, and parse errors are swallowed here. Any
        // unreadable session.txt therefore leaves session null and reaches the branch below.
        try {
            sessionT = new Gson().fromJson(sessionData, Session.class);
        } catch (Exception ignored) {

        }
        session = sessionT;

        // Without usable session data, the AnalyticsCore path asks deleteStaleFolder to remove the
        // session folder, while the SessionManager path marks the recording pending.
        if (sessionData == null || session == null) {
            if (!fromSession) {
                deleteStaleFolder(sessionId);
            } else {
                SessionManager.setRecordingPending(true);
            }
            return;
        }

        // The MP4 is sent from disk as the video_data part under its own file name. session_data
        // holds the raw session JSON, and record_data holds a RecordData JSON built from the
        // folder, session start and duration.
        RequestBody videoPart = RequestBody.create(MediaType.parse("multipart/form-data"), videoFile);
        MultipartBody.Part videoData = MultipartBody.Part.createFormData("video_data",
            videoFile.getName(), videoPart);

        RequestBody session_data = RequestBody.create(MediaType.parse("multipart/form-data"),
            sessionData);

        RecordData recordData = new RecordData(sessionFolder,
            session.getSession_start(),
            session.getSession_duration());

        RequestBody record_data = RequestBody.create(MediaType.parse("multipart/form-data"),
            new Gson().toJson(recordData));

        final String configFile = IdGenerator.readFile(videoFolderPath +
            "config_duration.txt");
        // A missing or empty duration file is handled like missing session data.
        final boolean isConfigFilePresent = configFile != null && !configFile.equals("");
        if (!isConfigFilePresent) {
            if (!fromSession) {
                deleteStaleFolder(sessionId);
            } else {
                SessionManager.setRecordingPending(true);
            }
            return;
        }
        // The file holds a decimal integer with surrounding whitespace trimmed, so "15000\n"
        // becomes 15000. Any non-numeric content makes Long.parseLong throw NumberFormatException
        // out of this method.
        final long videoDuration = Long.parseLong(configFile.trim());

        String writerHost;
        String storeGroup;
        String rid;
        String vid;

        // This path needs both the init response and the recording response for this folder. If
        // either is missing, the upload is deferred through the pending flag rather than dropped.
        if (fromSession) {
            if (SessionManager.getInitUserResponse() == null ||
                SessionManager.getRecordingResponse(sessionFolder) == null) {
                SessionManager.setRecordingPending(true);
                return;
            } else {
                writerHost = SessionManager.getInitUserResponse().getRecording().getWriterHost();
                storeGroup = SessionManager.getInitUserResponse().getOptions().getStoreGroup();
                rid = SessionManager.getRecordingResponse(sessionFolder).getRid();
                vid = SessionManager.getInitUserResponse().getVid();
            }
        } else {
            // The AnalyticsCore session is looked up by sessionId, but its recording response is
            // looked up by sessionFolder.
            if (AnalyticsCore.getSession(sessionId).getInitUserResponse() == null) {
                deleteStaleFolder(sessionId);
                return;
            } else {
                writerHost = AnalyticsCore.getSession(sessionId).getInitUserResponse().getRecording().getWriterHost();
                storeGroup = AnalyticsCore.getSession(sessionId).getInitUserResponse().getOptions().getStoreGroup();
                rid = AnalyticsCore.getSession(sessionId).getRecordingResponse(sessionFolder).getRid();
                vid = AnalyticsCore.getSession(sessionId).getInitUserResponse().getVid();
            }
        }

        // Any forced referrer update is enqueued on its own first, and the upload does not wait
        // for its result.
        updateSession();

        // The write endpoint on the recording writer host is passed as uid. The API environment
        // host goes separately as host.
        String uid = "https://" + writerHost + "/write";

        ApiClient.uploadRecording(videoData,
            session_data,
            record_data,
            uid,
            storeGroup,
            rid,
            vid,
            ApiClient.environment.getHost(),
            videoDuration).enqueue(new Callback<Void>() {
            // Only a 200 deletes the local files; an error status is handled like a transport
            // failure and keeps them.
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.code() != 200) {
                    if (fromSession) {
                        SessionManager.onFailure();
                    }
                    return;
                }
                // onSuccess
                IdGenerator.deleteFile(videoFolderPath);
                IdGenerator.deleteFile(sessionFolderPath);
                Logger.info("UploadApiCallsHandler", "videoFolderPath=[" + videoFolderPath + "]", new Object[0]);
                // After the per-folder files go, the AnalyticsCore path also tries to remove the
                // session's top-level folder, and the SessionManager path clears its pending flag.
                if (!fromSession) {
                    deleteStaleFolder(sessionId);
                } else {
                    SessionManager.setRecordingPending(false);
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (fromSession) {
                    SessionManager.onFailure();
                }
            }
        });
    }

    /**
     * Cleanup after success depends on the path. SessionManager deletes batchPath. AnalyticsCore
     * moves a non-null batchPath to done, or otherwise deletes filesToBeDeleted.
     */
    public static void uploadEventsBatch(final String batchPath, final File[] filesToBeDeleted,
                                         final EventBatch eventBatch, final boolean fromSession,
                                         final String sessionFolder) {

        if (!SdkPreferences.isMobileDataEnabled() && !NetworkChecker.isWifiConnected()) {
            if (fromSession) {
                SessionManager.onFailure();
            }
            return;
        }

        String writerHost;
        String storeGroup;
        String rid;
        String vid;
        String sid;
        String pid;

        // When the session is not yet initialized, the batch file is deleted and
        // onEventsUploaded() is still called, so this batch is discarded rather than retried.
        if (fromSession) {
            if (SessionManager.getInitUserResponse() == null ||
                SessionManager.getRecordingResponse(sessionFolder) == null) {
                // it's not yet init
                try {
                    IdGenerator.deleteFile(batchPath);
                } catch (Exception ignore) {
                }
                SessionManager.onEventsUploaded();
                return;
            } else {
                // Events go to the analytics writer host, whereas recordings use the recording
                // writer host.
                writerHost = SessionManager.getInitUserResponse().getAnalytics().getWriterHost();
                storeGroup = SessionManager.getInitUserResponse().getOptions().getStoreGroup();
                rid = SessionManager.getRecordingResponse(sessionFolder).getRid();
                vid = SessionManager.getInitUserResponse().getVid();
                sid = SessionManager.getRecordingResponse(sessionFolder).getSid();
                pid = SessionManager.getInitUserResponse().getPid();
            }
        } else {
            // Here nothing is reported and the batch stays on disk. The rid and sid come from
            // getSessionById(sessionFolder).
            if (AnalyticsCore.getInitUserResponse() == null ||
                AnalyticsCore.getSessionById(sessionFolder) == null) {
                // it's not yet init
                return;
            } else {
                writerHost = AnalyticsCore.getInitUserResponse().getAnalytics().getWriterHost();
                storeGroup = AnalyticsCore.getInitUserResponse().getOptions().getStoreGroup();
                rid = AnalyticsCore.getSessionById(sessionFolder).getRid();
                vid = AnalyticsCore.getInitUserResponse().getVid();
                sid = AnalyticsCore.getSessionById(sessionFolder).getSid();
                pid = AnalyticsCore.getInitUserResponse().getPid();
            }
        }

        updateSession();

        ApiClient.uploadEvents(eventBatch.events,
            "https://" + writerHost + "/rec/events/android",
            rid,
            sid,
            vid,
            pid,
            storeGroup).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call,
                                               Response<GeneralResponse> response) {
                GeneralResponse generalResponse = response.body();
                // Only the status code decides success. Unlike identify() and updateSession(), the
                // body's isOk() is not part of the test.
                if (response.code() == 200) {
                    new StringBuilder(" : analytics generalResponse is : ").append(generalResponse.isOk());
                    if (fromSession) {
                        IdGenerator.deleteFile(batchPath);
                        SessionManager.onEventsUploaded();
                    } else {
                        if (batchPath != null) {
                            IdGenerator.moveToDone(batchPath);
                        } else {
                            IdGenerator.deleteFiles(filesToBeDeleted);
                        }
                    }
                } else {
                    onFailure();
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                onFailure();
            }

            // Errors notify SessionManager only. On the AnalyticsCore path the batch stays where
            // it is for a later call.
            private void onFailure() {
                if (fromSession) {
                    SessionManager.onFailure();
                }
            }
        });

    }

    /**
     * Needs a stored vid and custom user id, API consent, and the already-done flag unset. A 200
     * reply with isOk() sets both the done flag and the sent flag, so later calls return early.
     */
    public static void identify() {
        if (TextUtils.isEmpty(SdkPreferences.getSdkVid()) ||
            TextUtils.isEmpty(SdkPreferences.getCustomUserId())) {
            return;
        }

        if (SdkPreferences.isIdentifyAlreadyDone() ||
            !SdkPreferences.isApiConsent()) {
            return;
        }

        IdentifyRequest identifyRequest = new IdentifyRequest(SdkPreferences.getSdkVid(),
            SdkPreferences.getCustomUserId(),
            SdkPreferences.getCustomUserProps());

        ApiClient.identify(identifyRequest).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                GeneralResponse generalResponse = response.body();
                if (response.code() == 200 && generalResponse != null &&
                    generalResponse.isOk()) {
                    SdkPreferences.setIdentifyAlreadyDone(true);
                    SdkPreferences.setIdentifySent(true);
                }
            }

            // Failures are ignored. Because the done flag stays false, the next identify() call
            // sends the request again.
            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Runs only while the referrer-update flag is forced. The flag is cleared only on a 200 reply
     * with isOk(), so each later upload call sends the update again until then.
     */
    public static void updateSession() {
        if (!SdkPreferences.isReferrerUpdateForced()) {
            return;
        }

        // The (String) cast selects the getSession(String) overload for the null argument.
        final SessionInstance sessionInstance = AnalyticsCore.getSession((String) null);
        if (sessionInstance == null || sessionInstance.getInitUserResponse() == null) {
            return;
        }

        // The session name is what is sent as the session token, alongside the vid from the init
        // response.
        String sessionToken = sessionInstance.getSessionName();
        String vid = sessionInstance.getInitUserResponse().getVid();

        if (TextUtils.isEmpty(sessionToken) ||
            TextUtils.isEmpty(vid)) {
            return;
        }

        UpdateRequest updateRequest = new UpdateRequest(vid,
            sessionToken,
            SdkPreferences.getReferrerValue(),
            SdkPreferences.getReferrerSource());

        ApiClient.updateSession(updateRequest).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                GeneralResponse generalResponse = response.body();
                if (response.code() == 200 && generalResponse != null &&
                    generalResponse.isOk()) {
                    SdkPreferences.setReferrerUpdateForced(false);
                }
            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Deletes the top-level folder built for sessionFolder only when IdGenerator reports it in
     * neither the /analytics/ folder nor the /video_images/ folder.
     */
    public static void deleteStaleFolder(String sessionFolder) {
        if (!IdGenerator.isInFolder("/analytics/", sessionFolder) &&
            !IdGenerator.isInFolder("/video_images/", sessionFolder)) {
            IdGenerator.deleteFile(IdGenerator.buildPath("/", sessionFolder));
        }
    }

}
