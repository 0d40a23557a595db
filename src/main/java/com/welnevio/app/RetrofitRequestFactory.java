/*
 * OkHttp interceptor that hands each request chain, together with a stored token string, to one of
 * two RetrofitClient methods. Action 0 uses withAuthorization and any other code uses
 * withBearerToken, and the Response that method gives back is returned up the chain directly.
 */
package com.welnevio.app;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public final class RetrofitRequestFactory implements Interceptor {
    // Selects which RetrofitClient handler this instance forwards to
    public final int action;
    public final String authToken;

    public RetrofitRequestFactory(String authToken, int action) {
        this.action = action;
        this.authToken = authToken;
    }

    @Override // okhttp3.Interceptor
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        switch (action) {
            case 0:
                return RetrofitClient.withAuthorization(authToken, chain);
            default:
                return RetrofitClient.withBearerToken(authToken, chain);
        }
    }
}
