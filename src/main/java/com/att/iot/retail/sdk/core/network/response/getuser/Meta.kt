/*
 * One user metadata entry read by Gson; every field is nullable, so a missing JSON key leaves it
 * null.
 */
package com.att.iot.retail.sdk.core.network.response.getuser

import com.google.gson.annotations.SerializedName

data class Meta(
    @SerializedName("createdBy") val createdBy: String? = null,
    @SerializedName("migratedUser") val migratedUser: String? = null,
    @SerializedName("promptCount") val promptCount: Int? = null,
    @SerializedName("roles") val roles: String? = null
)
