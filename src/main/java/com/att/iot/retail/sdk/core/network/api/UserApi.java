/*
 * Retrofit calls for the identity service: a PUT that updates the user from a request body and a
 * GET that reads the user, with no query parameters on either.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.updateuser.UpdateUserRequest;
import com.att.iot.retail.sdk.core.network.response.getuser.GetUserResponse;
import com.att.iot.retail.sdk.core.network.response.updateuser.UpdateUserResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

/**
 * API class used for UserApi operations
 */
public interface UserApi {

    Companion COMPANION = Companion.INSTANCE;

    /**
     * Paths are relative to the base URL's path and end at the service name, with no trailing
     * /data segment.
     */
    @PUT("Thingworx/Things/IDM-1/Services/UpdateUser")
    Call<UpdateUserResponse> updateUser(@Body UpdateUserRequest request);

    @GET("Thingworx/Things/IDM-1/Services/GetUser")
    Call<GetUserResponse> getUser();

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_IDM_URL = "Thingworx/Things/IDM-1/Services";
    }
}
