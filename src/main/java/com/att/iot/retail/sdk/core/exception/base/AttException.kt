/*
 * Open base class, so all SDK errors can be caught through one supertype.
 */
package com.att.iot.retail.sdk.core.exception.base

open class AttException(msg: String = "") : Exception(msg)
