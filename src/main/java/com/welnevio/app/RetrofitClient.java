/*
 * Builds and caches one Retrofit instance with a Gson converter and an OkHttp client whose one
 * added interceptor is a RetrofitRequestFactory given the token and a mode flag: 0 from getClient
 * and 1 from getBearerClient. Both factories share the static retrofit and retrofitKey fields. A
 * call whose base URL, token or mode differs from the cached key discards the instance and builds
 * a new one. Two public helpers copy the chain's current request, set its Authorization header to
 * either the raw token or "Bearer " plus the token, and proceed with the copy.
 */
package com.welnevio.app;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitClient {

    /**
     * Null until the first factory call, and reset to null whenever a call's key differs from
     * retrofitKey.
     */
    private static Retrofit retrofit = null;
    // The base URL, token and header mode the shared instance was built for.
    private static String retrofitKey = null;

    /**
     * Delegates to addAuthorizationHeader; the returned response is whatever the rest of the chain
     * produces for the rewritten request.
     */
    public static Response withAuthorization(String authToken, Interceptor.Chain chain) throws IOException {
        return addAuthorizationHeader(authToken,chain);
    }

    /**
     * Delegates to addBearerTokenHeader, which prefixes the token with "Bearer " before setting
     * the header.
     */
    public static Response withBearerToken(String token, Interceptor.Chain chain) throws IOException {
        return addBearerTokenHeader(token,chain);
    }

    public static Retrofit getClient(String baseUrl, String authToken) {
        // The Retrofit instance is shared by both factories, so whichever runs first fixes the
        // base URL, auth token and mode until a call with other arguments rebuilds it.
        String key = baseUrl + "|" + authToken + "|0";
        if (!key.equals(retrofitKey)) retrofit = null;
        if (retrofit == null) {
            // The key is stored before building. If Retrofit rejects the base URL (for example,
            // one without a trailing "/" throws IllegalArgumentException), retrofit stays null and
            // the next call with the same key tries again.
            retrofitKey = key;
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            RetrofitRequestFactory authInterceptor=new RetrofitRequestFactory(authToken,0);
            httpClient.addInterceptor(authInterceptor);
            OkHttpClient client=httpClient.build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
    public static Retrofit getBearerClient(String baseUrl, String authToken) {
        // Same caching as getClient, but with mode 1 in both the key and the interceptor, so calls
        // that alternate between the two factories rebuild the client every time.
        String key = baseUrl + "|" + authToken + "|1";
        if (!key.equals(retrofitKey)) retrofit = null;
        if (retrofit == null) {
            retrofitKey = key;
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            RetrofitRequestFactory authInterceptor=new RetrofitRequestFactory(authToken,1);
            httpClient.addInterceptor(authInterceptor);
            OkHttpClient client=httpClient.build();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }


    private static Response addAuthorizationHeader(String authToken, Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        // header() replaces any Authorization value already on the request instead of adding a
        // second one.
        requestBuilder.header("Authorization", authToken);
        return chain.proceed(requestBuilder.build());
    }

    private static Response addBearerTokenHeader(String token, Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder requestBuilder = request.newBuilder();
        // Example: the token "abc" produces the header "Authorization: Bearer abc".
        requestBuilder.header("Authorization", "Bearer " + token);
        return chain.proceed(requestBuilder.build());
    }
}
