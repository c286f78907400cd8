/*
 * Builds and caches one Retrofit stack (a Gson converter, an OkHttp client and two service
 * interfaces) and offers package-private static wrappers that return Calls without running them.
 * Each accessor creates its object on first use and keeps it in a static field. retrofit() pulls
 * in gson() and okHttpClient(), and the service accessors pull in retrofit(). The base URL is read
 * from the static environment only when Retrofit is first built. Changing environment later
 * therefore alters only host values read from it directly, not the Retrofit base URL. None of the
 * lazy initializers synchronize.
 */
package com.cyvazo.sdk.smartlook.api;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.cyvazo.sdk.smartlook.analytics.tracking.events.Event;
import com.cyvazo.sdk.smartlook.api.model.EventBatch;
import com.cyvazo.sdk.smartlook.api.model.FindSessionRequest;
import com.cyvazo.sdk.smartlook.api.model.GeneralResponse;
import com.cyvazo.sdk.smartlook.api.model.IdentifyRequest;
import com.cyvazo.sdk.smartlook.api.model.InitRecordingResponse;
import com.cyvazo.sdk.smartlook.api.model.InitRequest;
import com.cyvazo.sdk.smartlook.api.model.InitUserResponse;
import com.cyvazo.sdk.smartlook.api.model.UpdateRequest;
import com.cyvazo.sdk.smartlook.api.service.AnalyticsApi;
import com.cyvazo.sdk.smartlook.api.service.RecordingApi;
import com.cyvazo.sdk.smartlook.settings.http.LoggingInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class ApiClient {
    /**
     * Built once by retrofit(), and it keeps the base URL that environment gave at that moment.
     */
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;
    private static Gson gson;
    // 2 selects the production host
    public static ApiEnvironment environment = new ApiEnvironment(2);

    /**
     * A private constructor on an abstract class means no instance can exist, so every member is
     * used statically.
     */
    private ApiClient() {

    }

    // api

    /* package */ static Call<InitUserResponse> initSession(InitRequest request) {
        // The call is returned without being run. SessionBootstrap enqueues it and handles success
        // and failure in its own callbacks.
        return analyticsApi().initSession(request);
    }

    /* package */ static Call<InitRecordingResponse> findSession(FindSessionRequest findSessionRequest,
                                                              String serviceName,
                                                              String serviceData) {
        // serviceName and serviceData pass through unchanged. SessionBootstrap sends "find" and
        // the current session name.
        return analyticsApi().findSession(findSessionRequest, serviceName, serviceData);
    }

    /* package */ static Call<Void> uploadRecording(MultipartBody.Part videoData,
                                 RequestBody sessionData,
                                 RequestBody recordData,
                                 String uid,
                                 String storeGroup,
                                 String rid,
                                 String vid,
                                 String host,
                                 long duration) {
        // The uid argument carries a full write URL that SessionUploader builds from the writer
        // host, and host carries the API environment host.
        return recordingApi().uploadRecording(videoData, sessionData, recordData, uid, storeGroup, rid, vid, host, duration);
    }

    /* package */ static Call<GeneralResponse> uploadEvents(ArrayList<Event> eventsModel,
                                                            String uid,
                                                            String rid,
                                                            String sid,
                                                            String vid,
                                                            String pid,
                                                            String storeGroup) {
        // Here too uid carries an endpoint URL built by the caller, the events path on the
        // analytics writer host.
        return recordingApi().uploadEvents(eventsModel, uid, rid, sid, vid, pid, storeGroup);
    }

    /* package */ static Call<Void> sendRecordData(EventBatch eventBatch, String uid) {
        return recordingApi().sendRecordData(eventBatch, uid);
    }

    /* package */ static Call<GeneralResponse> identify(IdentifyRequest identifyRequest) {
        return recordingApi().identify(identifyRequest);
    }

    /* package */ static Call<GeneralResponse> updateSession(UpdateRequest updateRequest) {
        return recordingApi().update(updateRequest);
    }

    /**
     * Creates the AnalyticsApi proxy on the first call and reuses it afterwards. Creating it
     * forces the shared Retrofit instance into existence.
     */
    private static AnalyticsApi analyticsApi() {
        if (analyticsApi == null) {
            analyticsApi = retrofit().create(AnalyticsApi.class);
        }
        return analyticsApi;
    }

    /**
     * Cached proxy, null until analyticsApi() first runs.
     */
    private static AnalyticsApi analyticsApi = null;

    private static RecordingApi recordingApi = null;

    /**
     * Follows the same lazy pattern as analyticsApi() on the same Retrofit instance, so both
     * services share one base URL, converter and client.
     */
    private static RecordingApi recordingApi() {
        if (recordingApi == null) {
            recordingApi = retrofit().create(RecordingApi.class);
        }
        return recordingApi;
    }

    /**
     * The first call fixes the base URL. Later changes to environment do not rebuild this
     * instance.
     */
    public static Retrofit retrofit() {
        if (retrofit == null) {
            retrofit = createRetrofit();
        }
        return retrofit;
    }

    /**
     * The same Gson instance is handed to the Retrofit converter, so request and response dates
     * use one format.
     */
    public static Gson gson() {
        if (gson == null) {
            gson = createGson();
        }
        return gson;
    }

    /**
     * Reused by Retrofit, so all services share its connection pool, timeouts and interceptors.
     */
    public static OkHttpClient okHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = createOkHttpClient();
        }
        return okHttpClient;
    }

    private static Retrofit createRetrofit() {
        // environment is a public mutable field, so it may have been set to null. The default
        // selector is restored before the URL is read.
        if (environment == null) {
            environment = new ApiEnvironment(2);
        }

        // Calling gson() and okHttpClient() here, rather than building new ones, lets this
        // Retrofit share the cached instances.
        return new Retrofit.Builder()
            .baseUrl(environment.getBaseUrl())
            .addConverterFactory(GsonConverterFactory.create(gson()))
            .client(okHttpClient())
            .build();
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        // The 'Z' is quoted, so it is written as a literal character and not as a zone offset.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        return builder.create();
    }

    private static OkHttpClient createOkHttpClient() {
        // The 30-second connect, read and write timeouts apply to every call, including multipart
        // video uploads.
        return new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();

                        // Each outgoing request is rebuilt with fixed headers. header() replaces
                        // any value already set under the same name rather than adding a second
                        // one.
                        Request newRequest = request.newBuilder()
                                .header("X-Requested-With", "com.android.browser")
                                .header("Accept", "*/*")
                                .header("Accept-Encoding", "gzip, deflate, sdch")
                                .header("Accept-Language", "en-US,en;q=0.8,cs;q=0.6")
                                .header("Connection", "keep-alive")
                                .header("Pragma", "no-cache")
                                .build();

                        // Proceeds with the rewritten request. The logging interceptor added next
                        // runs after this one, so it sees these headers.
                        return chain.proceed(newRequest);
                    }
                })
                .addNetworkInterceptor(new LoggingInterceptor())
                .build();
    }

}
