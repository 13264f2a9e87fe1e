package com.cyvaren.app;

import android.app.Application;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Holds the one OkHttpClient that ServerApi sends every request with. When the system property
 * portal.url is set (for example to a local portal stand-in), requests for portal.example go there.
 */
public class CyvaRenApp extends Application {
    private static final String PORTAL_HOST = "portal.example";
    private OkHttpClient httpClient;

    public synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            String portalUrl = System.getProperty("portal.url");
            if (portalUrl != null) {
                HttpUrl portal = HttpUrl.get(portalUrl);
                builder.addInterceptor(chain -> {
                    Request request = chain.request();
                    if (PORTAL_HOST.equals(request.url().host())) {
                        HttpUrl url = request.url().newBuilder()
                                .scheme(portal.scheme()).host(portal.host()).port(portal.port()).build();
                        request = request.newBuilder().url(url).build();
                    }
                    return chain.proceed(request);
                });
            }
            httpClient = builder.build();
        }
        return httpClient;
    }
}
