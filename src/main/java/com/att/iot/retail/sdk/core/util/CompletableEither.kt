/*
 * Represents an outcome that either completed with no value or failed with a value of type L.
 */
package com.att.iot.retail.sdk.core.util

sealed class CompletableEither<out L> {

    fun complete() = Completed()

    fun <L> exception(x: L) = Exception<L>(x)

    val isException get() = this is Exception

    val isCompleted get() = this is Completed

    class Completed : CompletableEither<Nothing>()
    data class Exception<out L>(val exception: L) : CompletableEither<L>() {
        val value get() = exception
    }

    /**
     * Completed runs fnR, and Exception runs fnL with its stored value; the chosen lambda's result
     * is returned as Any?.
     */
    inline fun either(fnL: (L) -> Any?, fnR: () -> Any?): Any? {
        return when (this) {
            is CompletableEither.Completed -> fnR()
            is CompletableEither.Exception -> fnL(exception)
        }
    }
}
