package com.example.auth;

import com.example.api.Settings;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds HTTP Basic auth for the stream host. The credentials are read from Settings on each call.
 */
public class BasicAuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("Authorization", Credentials.basic(Settings.STREAM_USER, Settings.STREAM_PASSWORD))
                .build();
        return chain.proceed(request);
    }
}
