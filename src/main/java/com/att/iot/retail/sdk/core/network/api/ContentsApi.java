/*
 * Retrofit declaration for fetching active content, one GET resolved from the host root.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.response.getactivecontent.GetActiveContentResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * API class used for ContentsApi operations
 */
public interface ContentsApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The uri is marked encoded, so Retrofit sends it as given: a pre-escaped %2F stays %2F
     * instead of becoming %252F, and the step value goes out as a request header.
     */
    @GET("/Thingworx/Things/Contents-1/Services/GetActiveContents/data")
    Call<GetActiveContentResponse> getActiveContents(@Query(value = "uri", encoded = true) String uri,
                                                     @Header("step") String step);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_CONTENTS_URL = "/Thingworx/Things/Contents-1/Services";
    }
}
