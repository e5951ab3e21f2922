package com.att.iot.retail.sdk.core.exception.base;

/**
 * Network Exception class used to capture all the API/Networking failures.
 */
public class NetworkException extends Exception {
}
