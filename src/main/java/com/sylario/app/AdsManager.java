/*
 * Fetches one ad banner from an ad delivery server and keeps it ready as a drawable. The
 * constructor builds a Retrofit client whose OkHttp interceptor appends user and app query
 * parameters to every call. requestSmallAdBanner then asks "mobile.php" for the small zone,
 * downloads the image the reply points to, decodes it as a GIF or a bitmap, and stores the result
 * in adsDataSmall. Callers read that result through getAdsDataSmall. It stays null until a request
 * has delivered, so the request must come first and finishes only asynchronously.
 */
package com.sylario.app;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.common.util.IOUtils;
import com.sylario.utils.API;
import com.sylario.utils.Base;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.droidsonroids.gif.GifDrawable;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class AdsManager {

    private static final String TAG = AdsManager.class.getSimpleName() + "@@@";
    private static final String BANNER_TYPE_SMALL = "2";
    /**
     * Base.loc picks a local host instead of the remote server; the path has to end in a slash
     * because Retrofit resolves "mobile.php" against it and rejects a base URL without one.
     */
    private static final String BASE_URL = Base.loc ? Base.localHost + "/www/delivery/" : "https://revive.sportsapp.example/www/delivery/";
    private static final boolean D = false;

    /**
     * Handle of the request in flight; requestBanner cancels it before starting another, so at
     * most one banner request runs per manager.
     */
    private Subscription subscription;
    private final Context context;
    private final AdsApi adsApi;
    /**
     * Written from the request's worker thread and read through getAdsDataSmall; null until the
     * first reply arrives, and set to null again when the image could not be loaded.
     */
    private AdsData adsDataSmall;


    /**
     * The RxJava call adapter makes the HTTP call run only when the returned Observable is
     * subscribed.
     */
    public interface AdsApi {

        @GET("mobile.php")
        Observable<AdsModel> getAdsModel(@Query("build") String build,
                                         @Query("lang") String lang,
                                         @Query("os") String os,
                                         @Query("version") String version,
                                         @Query("zoneId") String zoneId);

    }

    public AdsManager(Context context) {
        this.context = context;

        // Gson fills AdsModel from the JSON body and the RxJava adapter turns each call into an
        // Observable; client and base URL stay fixed for the life of this manager.
        Retrofit retrofit = new Retrofit.Builder()
                .client(getClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(BASE_URL)
                .build();

        adsApi = retrofit.create(AdsApi.class);
    }

    /**
     * The first interceptor rewrites each request's URL, and the logging interceptor added after
     * it sees the rewritten request.
     */
    private static OkHttpClient getClient() {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // The request URL carries the user token, so it is not logged
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        clientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            HttpUrl originalHttpUrl = original.url();

            // Parameters are appended after the ones the AdsApi method already set; id, language
            // and token are read from API on every request, so a change there applies to the next
            // call without rebuilding the client.
            HttpUrl url = originalHttpUrl.newBuilder()
                    .addQueryParameter("lang", API.getLang())
                    .addQueryParameter("user_id", String.valueOf(API.getID()))
                    .addQueryParameter("os", "android")
                    .addQueryParameter("v", "88")
                    .addQueryParameter("sandbox", String.valueOf(Base.dev))
                    .addQueryParameter("token", API.getToken())
                    .addQueryParameter("level", "2")
                    .build();

            Request.Builder requestBuilder = original.newBuilder()
                    .url(url);

            Request request = requestBuilder.build();
            return chain.proceed(request);
        }).addInterceptor(loggingInterceptor);
        return clientBuilder.build();
    }

    /**
     * Requests zone BANNER_TYPE_SMALL and keeps the delivered banner; errors and completion are
     * ignored, so a failed request leaves adsDataSmall as it was.
     */
    public void requestSmallAdBanner() {
        requestBanner(BANNER_TYPE_SMALL, new Subscriber<AdsData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(AdsData adsData) {
                adsDataSmall = adsData;
            }
        });
    }

    /**
     * The chain queries the zone, then in map downloads bannerContent, decodes it and wraps it
     * with the log and click URLs. subscribeOn(newThread) moves the network call, the download and
     * the subscriber onto a fresh thread; with no observeOn, onNext runs there as well.
     */
    private void requestBanner(String zoneId, Subscriber<AdsData> subscriber) {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = adsApi.getAdsModel(getBuild(), getLang(), getOs(), getVersion(), zoneId)
                .doOnNext(model -> {
                })
                .map(model -> {
                    // Stays null when the URL is malformed or the download fails
                    // (MalformedURLException is an IOException), and that null is what the
                    // subscriber receives.
                    AdsData adsData = null;
                    try {
                        URL url = new URL(model.bannerContent);
                        //We open the stream from the URL
                        InputStream input = (InputStream) url.getContent();
                        byte[] adsGeneratedByte = IOUtils.toByteArray(input);
                        Drawable adsDrawable;
                        // GifDrawable throws IOException for bytes that are not a GIF; those bytes
                        // are then decoded as a plain bitmap, such as a PNG or JPEG banner.
                        try {
                            //Here we test if the bytes can generate a GifDrawable
                            adsDrawable = new GifDrawable(adsGeneratedByte);
                        } catch (IOException e) {
                            adsDrawable = new BitmapDrawable(Base.getApp().getResources(), BitmapFactory.decodeByteArray(adsGeneratedByte, 0, adsGeneratedByte.length));
                        }
                        adsData = new AdsData(adsDrawable, model.logUrl, model.clickUrl);
                    } catch (IOException e) {
                    }
                    return adsData;
                })
                .subscribeOn(Schedulers.newThread())
                .subscribe(subscriber);
    }

    /**
     * Country code of the default locale, e.g. "IT" for it_IT.
     */
    private String getLang() {
        return Locale.getDefault().getCountry();
    }

    public AdsData getAdsDataSmall() {
        return adsDataSmall;
    }

    private String getBuild() {
        return "88";
    }

    private String getOs() {
        return "Android";
    }

    private String getVersion() {
        return "5.4.6";
    }

    /**
     * Result of one banner request; as a non-static inner class each instance belongs to an
     * AdsManager.
     */
    public class AdsData {
        private final Drawable bannerImage;
        private final String clickUrl;
        private String logUrl;

        public AdsData(Drawable bannerImage, String logUrl, String clickUrl) {
            this.bannerImage = bannerImage;
            this.clickUrl = clickUrl;
            this.logUrl = logUrl;
        }

        public Drawable getBannerImage() {
            return bannerImage;
        }

        public String getClickUrl() {
            return clickUrl;
        }

        @Override
        public String toString() {
            return "AdsData{" +
                    "bannerImage=" + bannerImage +
                    ", clickUrl='" + clickUrl + '\'' +
                    '}';
        }

        public String getLogUrl() {
            return logUrl;
        }

        /**
         * True once an image drawable exists; callers check this before showing the banner.
         */
        public boolean isAvailable() {
            return bannerImage != null;
        }
    }

    /**
     * Gson target for the delivery reply; only bannerContent, logUrl and clickUrl are read, with
     * bannerContent used as the image URL.
     */
    private class AdsModel {
        private String width;
        private String height;
        private String clickUrl;
        private String logUrl;
        private String bannerContent;

        @Override
        public String toString() {
            return "AdsModel{" +
                    "width='" + width + '\'' +
                    ", height='" + height + '\'' +
                    ", clickUrl='" + clickUrl + '\'' +
                    ", logUrl='" + logUrl + '\'' +
                    ", bannerContent='" + bannerContent + '\'' +
                    '}';
        }
    }
}
