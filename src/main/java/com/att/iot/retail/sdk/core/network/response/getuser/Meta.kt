package com.att.iot.retail.sdk.core.network.response.getuser

import com.google.gson.u.c_2

/**
 * Every field is optional and defaults to null, so absent JSON keys leave them null.
 */
data class Meta(
    @c_2("createdBy") val createdBy: String? = null,
    @c_2("migratedUser") val migratedUser: String? = null,
    @c_2("promptCount") val promptCount: Int? = null,
    @c_2("roles") val roles: String? = null
)
