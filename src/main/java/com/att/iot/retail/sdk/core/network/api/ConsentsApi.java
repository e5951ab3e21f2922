/*
 * Retrofit call declarations for the consents service: search, add from a request body, and update
 * by numeric id. Each method only builds a Call that the caller must execute or enqueue. The
 * leading slash makes each path resolve from the host root, not under the base URL's path.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.addconsent.AddConsentRequest;
import com.att.iot.retail.sdk.core.network.request.updateconsent.UpdateConsentRequest;
import com.att.iot.retail.sdk.core.network.response.addconsent.AddConsentResponse;
import com.att.iot.retail.sdk.core.network.response.searchconsents.SearchConsentsResponse;
import com.att.iot.retail.sdk.core.network.response.updateconsent.UpdateConsentResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API class used for ConsentsApi operations
 */
public interface ConsentsApi {
    Companion COMPANION = Companion.INSTANCE;

    @GET("/Thingworx/Things/Consents-1/Services/SearchConsents/data")
    Call<SearchConsentsResponse> searchConsents();

    @POST("/Thingworx/Things/Consents-1/Services/AddConsent/data")
    Call<AddConsentResponse> addConsent(@Body AddConsentRequest request);

    /**
     * The int id is sent as a query parameter, so id 42 targets .../UpdateConsent/data?id=42.
     */
    @POST("/Thingworx/Things/Consents-1/Services/UpdateConsent/data")
    Call<UpdateConsentResponse> updateConsent(@Body UpdateConsentRequest request, @Query("id")
            int id);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_CONSENTS_URL = "/Thingworx/Things/Consents-1/Services";
    }
}
