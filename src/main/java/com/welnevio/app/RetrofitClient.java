package com.welnevio.app;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import z9.b0_2;
import z9.c0_2;
import z9.e0_2;
import z9.f0_2;
import z9.l0_2;
import z9.v_2;

public class RetrofitClient {

    private static Retrofit retrofit = null;

    public static l0_2 withAuthorization(String authToken, ea.f_2 chain) {
        return addAuthorizationHeader(authToken,chain);
    }

    public static l0_2 withBearerToken(String token, ea.f_2 chain) {
        return addBearerTokenHeader(token,chain);
    }

    public static Retrofit getClient(String baseUrl, String domainUrl) {
        // The Retrofit instance is shared by both factories, so whichever runs first fixes the
        // base URL, domain and mode; later calls with other arguments get that first instance
        // unchanged.
        if (retrofit == null) {
            b0_2 httpClient = new b0_2();
            RetrofitRequestFactory httpLoggingInterceptor=new RetrofitRequestFactory(domainUrl,0);
            // The interceptor is registered before the client is built, so every request made
            // through this Retrofit passes through it.
            httpClient.c.add(httpLoggingInterceptor);
            c0_2 client=new c0_2(httpClient);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
    public static Retrofit getClient1(String baseUrl, String domainUrl) {
        // Same cache check as getClient; only the second constructor argument, 1 instead of 0,
        // differs.
        if (retrofit == null) {
            b0_2 httpClient = new b0_2();
            RetrofitRequestFactory httpLoggingInterceptor=new RetrofitRequestFactory(domainUrl,1);
            httpClient.c.add(httpLoggingInterceptor);
            c0_2 client=new c0_2(httpClient);
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }


    private static l0_2 addAuthorizationHeader(String authToken, v_2 chain) {
        // Assumes the chain is an ea.f_2; any other implementation throws ClassCastException.
        ea.f_2 realChain = (ea.f_2) chain;
        f0_2 request = realChain.f;
        e0_2 requestBuilder = new e0_2(request);
        // Sends the token exactly as given, with no scheme prefix; callers must supply the full
        // header value.
        requestBuilder.b("Authorization", authToken);
        return realChain.b(requestBuilder.a());
    }

    private static l0_2 addBearerTokenHeader(String token, v_2 chain) {
        ea.f_2 realChain = (ea.f_2) chain;
        f0_2 request = realChain.f;
        e0_2 requestBuilder = new e0_2(request);
        // Prefixes the token with "Bearer ", so a token "abc" gives the header value "Bearer abc".
        requestBuilder.b("Authorization", "Bearer " + token);
        return realChain.b(requestBuilder.a());
    }
}
