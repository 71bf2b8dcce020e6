/*
 * Builds one shared Retrofit proxy for MyApi the first time getAPI is called and hands back that
 * same proxy afterwards. The proxy targets the fitness base URL read from Session at build time.
 * Replies go through StringConverterFactory, then a lenient Gson converter, and calls may return
 * RxJava types.
 */
package com.braviren.trueyoga.api;

import com.braviren.trueyoga.classes.Session;
import com.braviren.trueyoga.classes.TrueYogaApp;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIService {
    private static MyApi instance;

    public static MyApi getAPI() {
        // The lock makes concurrent first callers wait, so only one proxy is ever built.
        synchronized (MyApi.class) {
            if (instance == null) {
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.setLenient();

                instance = new Retrofit.Builder()
                        .baseUrl(Session.getInstance().getFitnessBaseUrl(TrueYogaApp.getInstance()))
                        .addConverterFactory(new StringConverterFactory())
                        .addConverterFactory(GsonConverterFactory.create(gsonBuilder.create()))
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .client(provideOkHttp())
                        .build()
                        .create(MyApi.class);
            }

            return instance;
        }
    }

    private static OkHttpClient provideOkHttp() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // 1800000 ms is 30 minutes, used for each of the write, read and connect timeouts.
        builder.writeTimeout(1800000, TimeUnit.MILLISECONDS);
        builder.readTimeout(1800000, TimeUnit.MILLISECONDS);
        builder.connectTimeout(1800000, TimeUnit.MILLISECONDS);

        return builder.build();
    }
}
