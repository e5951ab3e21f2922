/*
 * Retrofit declaration for reading configuration, one host-rooted GET keyed by a version string.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.response.viewconfiguration.ViewConfigurationResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API class used for SettingsApi operations
 */
public interface SettingsApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The version is an ordinary query parameter, escaped by Retrofit, and a null version drops
     * the parameter from the URL.
     */
    @GET("/Thingworx/Things/OPS-Settings-1/Services/ViewConfiguration/data")
    Call<ViewConfigurationResponse> viewConfiguration(@Query("version") String version);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_SETTINGS_URL = "/Thingworx/Things/OPS-Settings-1/Services";
    }
}
