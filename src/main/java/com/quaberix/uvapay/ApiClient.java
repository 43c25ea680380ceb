/*
 * Keeps one lazily built Retrofit instance per backend base URL and builds every instance with the
 * same settings. Each getter creates its instance on its first call and returns that same instance
 * afterwards, so all services created from one getter share its OkHttp client. The URLs are fixed
 * constants; DMT_MENU is a separate mutable static that callers set before requesting the DMT
 * service list.
 */
package com.quaberix.uvapay;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {

    private static final String BASE_URL = "https://203.0.113.10/app/";
    private static final String BBPS_URL = "https://mobile.rechargehub.example/";
    private static final String LOAD_NODE_URL = "https://203.0.113.10:3000/uvapay/";
    private static final String LOAD_URL = "https://api.host.example/";
    private static final String UPI_URL = "https://mobile.korvix.example/";

    /** Parent menu sent with the DMT service list: "1" from the home screen, "2" from AEPS. */
    public static String DMT_MENU = "1";

    /**
     * Each stays null until its getter is first called, and is then reused for the life of the
     * process.
     */
    private static Retrofit retrofit, bbpsRetrofit, loadNodeRetrofit, loadRetrofit, upiRetrofit;

    /**
     * Sets 90-second connect and read timeouts. The callback executor posts to the main looper, so
     * enqueue callbacks may update views. The scalars converter is registered first, so String
     * bodies go to it and every other type falls through to lenient Gson, which accepts loosely
     * formed JSON.
     */
    private static Retrofit build(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(90, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .callbackExecutor(new Executor() {
                    private final Handler handler = new Handler(Looper.getMainLooper());

                    @Override
                    public void execute(Runnable command) {
                        handler.post(command);
                    }
                })
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().setLenient().create()))
                .build();
    }

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = build(BASE_URL);
        }
        return retrofit;
    }

    public static Retrofit getClient1() {
        if (bbpsRetrofit == null) {
            bbpsRetrofit = build(BBPS_URL);
        }
        return bbpsRetrofit;
    }

    public static Retrofit getLoadNodeUrl() {
        if (loadNodeRetrofit == null) {
            loadNodeRetrofit = build(LOAD_NODE_URL);
        }
        return loadNodeRetrofit;
    }

    public static Retrofit getLoadUrl() {
        if (loadRetrofit == null) {
            loadRetrofit = build(LOAD_URL);
        }
        return loadRetrofit;
    }

    public static Retrofit getUPIUrl() {
        if (upiRetrofit == null) {
            upiRetrofit = build(UPI_URL);
        }
        return upiRetrofit;
    }
}
