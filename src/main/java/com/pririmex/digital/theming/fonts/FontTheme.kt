package com.pririmex.digital.theming.fonts

/**
 * The font of one text element: its size, a plain integer with no unit given here.
 */
internal data class FontTheme(
    val size: Int
)
