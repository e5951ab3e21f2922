/*
 * An AttException subtype whose message argument may be omitted.
 */
package com.att.iot.retail.sdk.core.exception

import com.att.iot.retail.sdk.core.exception.base.AttException

class NoConnectionException(msg: String = "") : AttException(msg)
