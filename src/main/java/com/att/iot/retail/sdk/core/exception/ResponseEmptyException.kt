/*
 * A sibling AttException subtype, so callers can catch it on its own.
 */
package com.att.iot.retail.sdk.core.exception

import com.att.iot.retail.sdk.core.exception.base.AttException

class ResponseEmptyException(msg: String = "") : AttException(msg)
