/*
 * Retrofit calls for subscribers: activate, update and create a vehicle link, each a POST carrying
 * a request body plus a uri query parameter. Paths have no leading slash, so Retrofit appends them
 * to the base URL's path. A base path of /api/ makes the activate call hit
 * /api/Thingworx/Things/Subscribers-1/Services/ActivateSubscriber/data.
 */
package com.att.iot.retail.sdk.core.network.api;

import com.att.iot.retail.sdk.core.network.request.activatesubscriber.ActivateSubscriberRequest;
import com.att.iot.retail.sdk.core.network.request.createvehiclelink.CreateVehicleLinkRequest;
import com.att.iot.retail.sdk.core.network.request.updatesubscriber.UpdateSubscriberRequest;
import com.att.iot.retail.sdk.core.network.response.activatesubscriber.ActivateSubscriberResponse;
import com.att.iot.retail.sdk.core.network.response.createvehiclelink.CreateVehicleLinkResponse;
import com.att.iot.retail.sdk.core.network.response.updatesubscriber.UpdateSubscriberResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API class used for SubscribersApi operations
 */
public interface SubscribersApi {
    /**
     * Interface fields are implicitly public static final, so this exposes the single Companion
     * held in INSTANCE.
     */
    Companion COMPANION = Companion.INSTANCE;

    /**
     * The uri is flagged encoded on every method here, so callers must escape it themselves
     * because Retrofit will not.
     */
    @POST("Thingworx/Things/Subscribers-1/Services/ActivateSubscriber/data")
    Call<ActivateSubscriberResponse> activateSubscriber(@Body ActivateSubscriberRequest activateSubscriberRequest, @Query(value = "uri", encoded = true) String uri);

    @POST("Thingworx/Things/Subscribers-1/Services/UpdateSubscriber/data")
    Call<UpdateSubscriberResponse> updateSubscriber(@Body UpdateSubscriberRequest updateSubscriberRequest, @Query(value = "uri", encoded = true) String uri);

    @POST("Thingworx/Things/Subscribers-1/Services/CreateVehicleLink/data")
    Call<CreateVehicleLinkResponse> createVehicleLink(@Body CreateVehicleLinkRequest createVehicleLinkRequest, @Query(value = "uri", encoded = true) String uri);

    final class Companion {
        private Companion() {
        }

        static final Companion INSTANCE = new Companion();
        private static final String BASE_SUBSCRIBERS_URL = "Thingworx/Things/Subscribers-1/Services";
    }
}
