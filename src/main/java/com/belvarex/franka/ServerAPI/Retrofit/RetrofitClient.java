/*
 * Builds the Retrofit implementation of RetrofitAPI that every requester uses. Each getApi call
 * makes a fresh OkHttp client whose interceptor reads the device uuid and access token from the
 * default Realm on every request and attaches them as headers. Because they are read per request,
 * a token saved to Realm is picked up by the next request without rebuilding anything. Replies are
 * parsed with Gson.
 */
package com.belvarex.franka.ServerAPI.Retrofit;

import com.belvarex.franka.Models.CommonModel;
import com.belvarex.franka.Models.ProfileModel;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient
{
    static final String BASE_DEVELOPER_URL = "https://tapi.playhouse.example/";
    /**
     * Read once when the class loads. Setting the franka.api.url system property before then
     * redirects every call; otherwise the default host is used. Retrofit requires the value to end
     * with a slash.
     */
    static final String BASE_URL = System.getProperty("franka.api.url", "https://api.playhouse.example/");

    /**
     * Creates a new OkHttpClient and Retrofit instance on each call, so separate calls share no
     * client, connection pool or interceptor state.
     */
    public static RetrofitAPI getApi()
    {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException
            {
                // A Realm instance is bound to its thread, and the interceptor runs on whichever
                // thread performs the call. It is therefore opened and closed here, so no instance
                // is held across the network request.
                Realm realm = Realm.getDefaultInstance();
                String deviceUuid = CommonModel.shared().getDeviceUuid(realm);
                String acessToken = ProfileModel.shared().getAccessToken(realm);
                realm.close();

                Request original = chain.request();

                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("Authorization", "Bearer " + acessToken)
                        .addHeader("Accept-Language", "uk")
                        .addHeader("Content-Type", "application/json")
                        .addHeader("User-Agent", "android;" + deviceUuid);

                // addHeader appends rather than replaces, so any header already on the original
                // request is kept alongside these.
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();

        return retrofit.create(RetrofitAPI.class);
    }
}
