/*
 * Retrofit calls for order receipts: a GET that searches by uri and client session id, and a POST
 * that views one receipt from a request body. Paths start with a slash, so they resolve from the
 * host root, and each Call is sent only when executed or enqueued.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.vieworderreceipt.ViewOrderReceiptRequest;
import com.att.iot.retail.sdk.core.network.response.searchorderreceipts.SearchOrderReceiptsResponse;
import com.att.iot.retail.sdk.core.network.response.vieworderreceipt.ViewOrderReceiptResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API class used for OrdersApi operations
 */
public interface OrdersApi {
    Companion COMPANION = Companion.INSTANCE;

    @GET("/Thingworx/Things/Orders-1/Services/SearchOrderReceipts/data")
    Call<SearchOrderReceiptsResponse> searchOrderReceipts(@Query(value = "uri", encoded = true) String uri,
                                                          @Query("clientSessionId") String clientSessionId);

    /**
     * As with the search call, the uri must already be percent-escaped because encoded is true.
     */
    @POST("/Thingworx/Things/Orders-1/Services/ViewOrderReceipt/data")
    Call<ViewOrderReceiptResponse> viewOrderReceipt(@Body ViewOrderReceiptRequest viewOrderReceiptRequest, @Query(value = "uri", encoded = true) String uri);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_ORDERS_URL = "/Thingworx/Things/Orders-1/Services";
    }
}
