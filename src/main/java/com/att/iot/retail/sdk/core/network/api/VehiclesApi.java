package com.att.iot.retail.sdk.core.network.api;

/**
 * API class used for VehiclesApi operations
 */
public interface VehiclesApi {
}
