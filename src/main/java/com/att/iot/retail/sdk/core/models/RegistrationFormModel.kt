/*
 * Mutable holder for a registration form. Every field has a default, so it can start empty and be
 * filled field by field, with language and country preset.
 */
package com.att.iot.retail.sdk.core.models

data class RegistrationFormModel(
    var firstName: String = "",
    var lastName: String = "",
    var email: String = "",
    var mobileWirelessNumber: String = "",
    var notificationLanguage: String = "EN",
    var country: String = "US",
    var street: String = "",
    var aptSuiteOther: String = "",
    var city: String = "",
    var state: String = "",
    var zipCode: String = ""
)
