/*
 * Retrofit declaration for fetching dashboard data by uri and client session id.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.response.getdashboard.GetDashboardResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * API class used for ReportsApi operations
 */
public interface ReportsApi {
    Companion COMPANION = Companion.INSTANCE;

    /**
     * With no leading slash the path is appended to the base URL's path, so a base path of /api/
     * yields /api/Thingworx/..., and the uri goes out unescaped.
     */
    @GET("Thingworx/Things/Reports-1/Services/GetDashboard/data")
    Call<GetDashboardResponse> getDashboard(@Query(value = "uri", encoded = true) String uri,
                                            @Query(value = "clientSessionId") String clientSessionId);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_REPORTS_URL = "Thingworx/Things/Reports-1/Services";
    }
}
