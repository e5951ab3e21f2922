/*
 * Holds the title and description fonts for an app prompt as one immutable value.
 */
package com.pririmex.digital.theming.fonts

/**
 * Defaults give the title size 17 and the description size 13, and copy() can change either one
 * alone.
 */
internal data class MobileAppPromptFonts(
    val title: FontTheme = FontTheme(
        size = DEFAULT_TITLE_FONT_SIZE)
    ,
    val description: FontTheme = FontTheme(
        size = DEFAULT_DESCRIPTION_FONT_SIZE)
    ) {

    companion object {
        internal const val DEFAULT_TITLE_FONT_SIZE = 17
        internal const val DEFAULT_DESCRIPTION_FONT_SIZE = 13
        internal const val DEFAULT_BUTTONS_FONT_SIZE = 18
        internal const val DEFAULT_FONT_RES = 0
    }
}
