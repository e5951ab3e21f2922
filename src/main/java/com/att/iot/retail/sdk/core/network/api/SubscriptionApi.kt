/*
 * Retrofit interface for the subscription service endpoints. Retrofit generates the
 * implementation, and each method returns a Call that sends nothing until it is executed or
 * enqueued. Every path starts with one shared base path. Most methods also pass a uri query
 * parameter alongside the request body.
 */
package com.att.iot.retail.sdk.core.network.api

import com.att.iot.retail.sdk.core.network.request.addsubscription.AddSubscriptionRequest
import com.att.iot.retail.sdk.core.network.request.searchsubscriptions.SearchSubscriptionsRequest
import com.att.iot.retail.sdk.core.network.request.updatesubscription.UpdateSubscriptionAutorenewRequest
import com.att.iot.retail.sdk.core.network.request.validateaddress.ValidateAddressRequest
import com.att.iot.retail.sdk.core.network.request.validatesubscription.ValidateSubscriptionRequest
import com.att.iot.retail.sdk.core.network.response.BaseResponse
import com.att.iot.retail.sdk.core.network.response.addsubscription.AddSubscriptionResponse
import com.att.iot.retail.sdk.core.network.response.searchsubscriptions.SearchSubscriptionsResponse
import com.att.iot.retail.sdk.core.network.response.validateaddress.ValidateAddressResponse
import com.att.iot.retail.sdk.core.network.response.validatesubscription.ValidateSubscriptionResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface SubscriptionApi {

    companion object {
        /**
         * This must stay a compile-time constant because the annotation arguments interpolate it,
         * and changing it moves all six endpoints.
         */
        private const val BASE_SUBSCRIPTION_URL =
            "Thingworx/Things/Subscriptions-1/Services"
    }

    /**
     * With encoded = true, Retrofit treats uri as already percent-encoded and inserts it as-is
     * instead of encoding it again.
     */
    @POST("$BASE_SUBSCRIPTION_URL/AddSubscription/data")
    fun addSubscription(
        @Body request: AddSubscriptionRequest,
        @Query("uri", encoded = true) uri: String
    ): Call<AddSubscriptionResponse>

    /**
     * This is the only PUT, and its reply is read only as the shared BaseResponse.
     */
    @PUT("$BASE_SUBSCRIPTION_URL/UpdateSubscription/data")
    fun updateSubscription(
        @Body request: UpdateSubscriptionAutorenewRequest,
        @Query("uri", encoded = true) uri: String
    ): Call<BaseResponse>

    /**
     * This is the only endpoint with no uri parameter and no /data suffix on its path.
     */
    @POST("$BASE_SUBSCRIPTION_URL/ValidateAddress")
    fun validateAddress(
        @Body request: ValidateAddressRequest
    ): Call<ValidateAddressResponse>

    /**
     * Here uri is not marked encoded, so Retrofit encodes it. When a Kotlin caller omits
     * encrypted, it is sent as true.
     */
    @POST("$BASE_SUBSCRIPTION_URL/ValidateSubscription/data")
    fun validateSubscription(
        @Body request: ValidateSubscriptionRequest,
        @Query("uri") uri: String,
        @Query("clientSessionId") clientSessionId: String,
        @Query("encrypted") encrypted: Boolean = true
    ): Call<ValidateSubscriptionResponse>

    /**
     * As in validateSubscription, Retrofit encodes uri here, unlike addSubscription,
     * updateSubscription and cancelSubscription.
     */
    @POST("$BASE_SUBSCRIPTION_URL/SearchSubscriptions/data")
    fun searchSubscriptions(
        @Body request: SearchSubscriptionsRequest,
        @Query("uri") uri: String
    ): Call<SearchSubscriptionsResponse>

    /**
     * This sends no body, so both inputs travel as query parameters, with keepVehicle written as
     * true or false.
     */
    @POST("$BASE_SUBSCRIPTION_URL/CancelSubscription/data")
    fun cancelSubscription(
        @Query("uri", encoded = true) uri: String,
        @Query("keepVehicle") keepVehicle: Boolean
    ): Call<BaseResponse>


}
