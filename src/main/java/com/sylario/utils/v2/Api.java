package com.sylario.utils.v2;

import com.sylario.utils.API;
import com.sylario.utils.Base;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit instance of the mobapi: services resolve their paths against BASE_URL + "/mobapi/",
 * and every request carries the same params as an API.Do request.
 */
public class Api {
  private static Retrofit retrofit;

  public static synchronized Retrofit getRetrofit() {
    if (retrofit == null) {
      retrofit = new Retrofit.Builder()
          .client(getClient())
          .addConverterFactory(GsonConverterFactory.create())
          .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
          .baseUrl(API.BASE_URL + API.PREFIX)
          .build();
    }
    return retrofit;
  }

  /**
   * Adds lang, os, v and, in dev builds, sandbox; user_id and token are read per request, so a
   * login made after the instance was built is sent too.
   */
  private static OkHttpClient getClient() {
    return new OkHttpClient.Builder().addInterceptor(chain -> {
      Request original = chain.request();
      HttpUrl.Builder url = original.url().newBuilder()
          .addQueryParameter("lang", API.getLang())
          .addQueryParameter("os", "android")
          .addQueryParameter("v", "88");
      if (Base.dev) url.addQueryParameter("sandbox", "true");
      if (API.accessed()) url.addQueryParameter(API.ID, API.getID()).addQueryParameter(API.TOKEN, API.getToken());
      return chain.proceed(original.newBuilder().url(url.build()).build());
    }).build();
  }
}
