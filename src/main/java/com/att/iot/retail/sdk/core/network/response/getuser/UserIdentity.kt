package com.att.iot.retail.sdk.core.network.response.getuser

import com.google.gson.u.c_2

/**
 * User details from the get-user response. All fields are nullable with null defaults, so callers
 * must handle any missing key, including metas and verified.
 */
data class UserIdentity(
    @c_2("country") val country: String? = null,
    @c_2("email") val email: String? = null,
    @c_2("firstName") val firstName: String? = null,
    @c_2("language") val language: String? = null,
    @c_2("lastLoginTimestamp") val lastLoginTimestamp: String? = null,
    @c_2("lastName") val lastName: String? = null,
    @c_2("metas") val metas: List<Meta>? = null,
    @c_2("phoneNumber") val phoneNumber: String? = null,
    @c_2("tenant") val tenant: String? = null,
    @c_2("username") val username: String? = null,
    @c_2("verified") val verified: Boolean? = null
)
