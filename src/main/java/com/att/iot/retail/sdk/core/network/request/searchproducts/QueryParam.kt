/*
 * Holds the single search text for a product search request.
 */
package com.att.iot.retail.sdk.core.network.request.searchproducts

data class QueryParam(
    val query: String
)
