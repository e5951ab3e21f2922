package com.ralvivia.common.model.publicchargehistory.response;

/**
 * The public charge history of a vehicle.
 */
public class CUXPublicChargeHistoryResponseBody {
}
