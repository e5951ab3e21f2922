package com.att.iot.retail.sdk.core.network.api;

/**
 * API class used for PartnersApi operations
 */
public interface PartnersApi {
}
