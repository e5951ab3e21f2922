/*
 * Retrofit calls for products: a GET search filtered by uri and client session id, and a POST
 * quote built from a request body. Both paths resolve from the host root.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.viewproductquote.ViewProductQuoteRequest;
import com.att.iot.retail.sdk.core.network.response.searchproducts.SearchProductsResponse;
import com.att.iot.retail.sdk.core.network.response.viewproductquote.ViewProductQuoteResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API class used for ProductsApi operations
 */
public interface ProductsApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Unlike viewProductQuote, uri is not marked encoded, so Retrofit percent-escapes it and it
     * should be passed unescaped.
     */
    @GET("/Thingworx/Things/Products-1/Services/SearchProducts/data")
    Call<SearchProductsResponse> searchProducts(@Query("uri") String uri, @Query("clientSessionId") String clientSessionId);

    /**
     * The uri here is sent exactly as given and must be escaped beforehand.
     */
    @POST("/Thingworx/Things/Products-1/Services/ViewProductQuote/data")
    Call<ViewProductQuoteResponse> viewProductQuote(@Body ViewProductQuoteRequest viewProductQuoteRequest, @Query(value = "uri", encoded = true) String uri);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_PRODUCTS_URL = "/Thingworx/Things/Products-1/Services";
    }
}
