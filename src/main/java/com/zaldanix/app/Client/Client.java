/*
 * Builds one shared Retrofit service for the backend and supplies the device headers it sends.
 * Static initialization wires an OkHttpClient with a logging interceptor and a header interceptor
 * into Retrofit. The base URL comes from the zaldanix.backend.url system property when it is set.
 * init must run before requests so that headerMap holds the UUID, app version, SDK level, model
 * and device type; until then the header interceptor sends an empty header set.
 */
package com.zaldanix.app.Client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.zaldanix.app.PrefsUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {
    private static Context context;

    public static String UUID = "";
    public static String VERSION_NAME = "";
    public static String DEVICE_OS_VERSION = "";
    private static String TEST_URL = "https://test.app-backend.example";
    public static String DEVICE_MODEL = "";
    /**
     * Read once during class initialization, so setting the property later has no effect. It is
     * declared before retrofit, which uses it, because static fields initialize in textual order.
     */
    private static String URL = System.getProperty("zaldanix.backend.url", "https://api.app-backend.example");

    /**
     * Shared and mutable: init fills it and the interceptor reads it on every request, so any
     * change made after init applies to later calls.
     */
    private static Map<String, String> headerMap = new HashMap<>();
    private static HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    private static Interceptor headerInterceptor = chain -> chain
            .proceed(chain.request().newBuilder().headers(Headers.of(headerMap)).build());

    /**
     * Logging runs before the header interceptor, so it logs each request as it was before
     * headerMap replaced its headers. A pool of zero idle connections keeps no connection for
     * reuse after a call, and connect, read and write each time out after 15 seconds.
     */
    private static OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(headerInterceptor)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .connectionPool(new ConnectionPool(0, 10, TimeUnit.SECONDS))
            .build();

    private static Retrofit retrofit =
            new Retrofit.Builder().baseUrl(URL).client(client).addConverterFactory(GsonConverterFactory.create()).build();

    private static RobotaService service = retrofit.create(RobotaService.class);

    public static RobotaService getService() {
        return service;
    }

    public static void init(Context context) {
        // Debuggable builds log full request and response bodies; other builds log nothing.
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            logging.level(HttpLoggingInterceptor.Level.BODY);
        } else {
            logging.level(HttpLoggingInterceptor.Level.NONE);
        }

        UUID = PrefsUtils.generateUUID(context);
        VERSION_NAME = "1.0.5";
        DEVICE_OS_VERSION = String.valueOf(Build.VERSION.SDK_INT);
        DEVICE_MODEL = Build.MODEL;

        headerMap.put("X-RV-UUID", UUID);
        headerMap.put("X-RV-APP-VERSION", VERSION_NAME);
        headerMap.put("X-RV-DEVICE-VERSION", DEVICE_OS_VERSION);
        headerMap.put("X-RV-DEVICE-MODEL", DEVICE_MODEL);
        headerMap.put("X-RV-DEVICE-TYPE", "ANDROID");
    }

    /**
     * Returns the live map itself, so a caller's writes change the headers of every later request.
     */
    public static Map<String, String> getHeaderMap() {
        return headerMap;
    }
}
