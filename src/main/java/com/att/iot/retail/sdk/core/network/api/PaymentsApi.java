/*
 * Retrofit calls for payment profiles. Validate and view post a request body under the non-PCI
 * Thingworx service, while update posts to a separate payments path and hands back the raw
 * response body. All paths are host-rooted because of their leading slash.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.updatepaymentprofile.UpdatePaymentProfileRequest;
import com.att.iot.retail.sdk.core.network.request.validatepaymentprofile.ValidatePaymentProfileRequest;
import com.att.iot.retail.sdk.core.network.request.viewpaymentprofilerequest.ViewPaymentProfileRequest;
import com.att.iot.retail.sdk.core.network.response.validatepaymentprofile.ValidatePaymentProfileResponse;
import com.att.iot.retail.sdk.core.network.response.viewpaymentprofile.ViewPaymentProfileResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API class used for Payments Info API operations
 */
public interface PaymentsApi {
    Companion COMPANION = Companion.INSTANCE;

    @POST("/Thingworx/Things/Nonpci-Payments-1/Services/ValidatePaymentProfile/data")
    Call<ValidatePaymentProfileResponse> validatePaymentProfile(@Body ValidatePaymentProfileRequest validatePaymentProfileRequest, @Query(value = "uri", encoded = true) String uri);

    @POST("/Thingworx/Things/Nonpci-Payments-1/Services/ViewPaymentProfile/data")
    Call<ViewPaymentProfileResponse> viewPaymentProfile(@Body ViewPaymentProfileRequest viewPaymentProfileRequest, @Query(value = "uri", encoded = true) String uri);

    /**
     * Here uri is not marked encoded, so Retrofit escapes it and a pre-escaped %2F would arrive as
     * %252F. The untyped ResponseBody has to be closed by the caller to free its connection.
     */
    @POST("/payments-3/v2/profile/update/data")
    Call<ResponseBody> updatePaymentProfile(@Body UpdatePaymentProfileRequest updatePaymentProfileRequest, @Query("uri") String uri);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_PAYMENTS_URL = "/Thingworx/Things/Nonpci-Payments-1/Services";
    }
}
