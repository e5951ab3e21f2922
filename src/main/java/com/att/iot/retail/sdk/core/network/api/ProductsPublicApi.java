/*
 * Declares the same product search request as ProductsApi.searchProducts, with the same
 * host-rooted path and query names, in its own interface. Host and HTTP client come from whichever
 * Retrofit instance creates it.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.response.searchproducts.SearchProductsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API class used for ProductsPublicApi operations
 */
public interface ProductsPublicApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * Retrofit escapes the uri value itself.
     */
    @GET("/Thingworx/Things/Products-1/Services/SearchProducts/data")
    Call<SearchProductsResponse> searchProductsPublic(@Query("uri") String uri, @Query("clientSessionId") String clientSessionId);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_PRODUCTS_URL = "/Thingworx/Things/Products-1/Services";
    }
}
