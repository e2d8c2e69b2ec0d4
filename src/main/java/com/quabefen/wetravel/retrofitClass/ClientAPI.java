package com.quabefen.wetravel.retrofitClass;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's server. BASEURL comes from the system property "wetravel.baseurl" (a loopback address
 * by default) and ends with "/"; image paths from the server are joined to it.
 */
public class ClientAPI {

    public static final String BASEURL = System.getProperty("wetravel.baseurl", "http://127.0.0.1:8080/");
    public static final String IMAGEURL = BASEURL + "images/";

    private static Retrofit retrofit;

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASEURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // answers reach the callers on the main thread, as their views need
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
