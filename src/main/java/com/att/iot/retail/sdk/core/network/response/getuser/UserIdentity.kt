/*
 * Maps a user's identity record from JSON with Gson, nesting its metadata entries as a list of
 * Meta values; every field is nullable.
 */
package com.att.iot.retail.sdk.core.network.response.getuser

import com.google.gson.annotations.SerializedName

data class UserIdentity(
    @SerializedName("country") val country: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("language") val language: String? = null,
    @SerializedName("lastLoginTimestamp") val lastLoginTimestamp: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("metas") val metas: List<Meta>? = null,
    @SerializedName("phoneNumber") val phoneNumber: String? = null,
    @SerializedName("tenant") val tenant: String? = null,
    @SerializedName("username") val username: String? = null,
    @SerializedName("verified") val verified: Boolean? = null
)
