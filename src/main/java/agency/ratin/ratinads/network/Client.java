/*
 * Builds the OkHttp and Retrofit stack for the ad API and hands out the Endpoints proxy through
 * services. Every request first passes an application interceptor that adds app, company, device,
 * SDK version and device UUID headers, then a network logging interceptor. The public constructor
 * logs full bodies only for debuggable apps, while the private one sets body logging
 * unconditionally.
 */
package agency.ratin.ratinads.network;

import agency.ratin.ratinads.PrefsUtils;
import agency.ratin.ratinads.RatinAds;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Client {

    /**
     * The base URL comes from the ratinads.url system property when it is set, otherwise from a
     * built-in default, and is read once per Client.
     */
    private final String URL = System.getProperty("ratinads.url", "https://api.adnetwork.example/");
    private HttpLoggingInterceptor logger;
    private OkHttpClient client;
    private Retrofit retrofit;
    private Context context;

    private Client() {
        logger = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
        client = new OkHttpClient.Builder()
                .addNetworkInterceptor(logger)
                .addInterceptor(new Interceptor() {
                    // Runs once per request, so the header values from RatinAds and PrefsUtils are
                    // read at send time, not when the client is built.
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // headers
                        Request request = chain.request().newBuilder()
                                .addHeader("Content-Type", "Application/JSON")
                                .addHeader("X-BT-APP-IDENTITY", RatinAds.getIDENTITY())
                                .addHeader("X-BT-COMPANY-IDENTITY", RatinAds.getCompany())
                                .addHeader("X-BT-DEVICE-MODEL", Build.MODEL)
                                .addHeader("X-BT-DEVICE-TYPE", "Android")
                                .addHeader("X-BT-DEVICE-VERSION", String.valueOf(Build.VERSION.SDK_INT))
                                .addHeader("X-BT-SDK-VERSION", "1.0")
                                .addHeader("X-BT-UUID", PrefsUtils.generateUUID(context))
                                .build();
                        return chain.proceed(request);
                    }
                }).build();

        retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public Client(Context context) {
        // Logs bodies when the host app's manifest marks it debuggable (FLAG_DEBUGGABLE set);
        // otherwise logging is off.
        logger = new HttpLoggingInterceptor().setLevel((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        // OkHttp runs application interceptors before network interceptors, so the logged requests
        // already carry the added headers.
        client = new OkHttpClient.Builder()
                .addNetworkInterceptor(logger)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // headers
                        Request request = chain.request().newBuilder()
                                .addHeader("Content-Type", "Application/JSON")
                                .addHeader("X-BT-APP-IDENTITY", RatinAds.getIDENTITY())
                                .addHeader("X-BT-COMPANY-IDENTITY", RatinAds.getCompany())
                                .addHeader("X-BT-DEVICE-MODEL", Build.MODEL)
                                .addHeader("X-BT-DEVICE-TYPE", "Android")
                                .addHeader("X-BT-DEVICE-VERSION", String.valueOf(Build.VERSION.SDK_INT))
                                .addHeader("X-BT-SDK-VERSION", "1.0")
                                .addHeader("X-BT-UUID", PrefsUtils.generateUUID(Client.this.context))
                                .build();
                        return chain.proceed(request);
                    }
                }).build();

        retrofit = new Retrofit.Builder()
                .baseUrl(URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // This is assigned after the interceptor is created, which works because the interceptor
        // reads Client.this.context only when a request runs, after construction has finished.
        this.context = context;
    }

    public Endpoints services() {
        // Retrofit builds a new Endpoints proxy on each call; all of them share this OkHttp client
        // and base URL.
        return retrofit.create(Endpoints.class);
    }
}
