/*
 * Holds one OkHttp client for the whole process, created when the class loads and shared by every
 * caller.
 */
package com.wellevia.global.login.http;

import okhttp3.OkHttpClient;

public class HttpClientProvider {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static OkHttpClient getInstance() {
        return CLIENT;
    }
}
