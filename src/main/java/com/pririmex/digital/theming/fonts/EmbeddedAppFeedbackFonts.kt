/*
 * Bundles the font settings for every text element of an embedded feedback flow into one immutable
 * value. Each element defaults to a FontTheme given only a size from the companion constants.
 * Because it is a data class, a caller can override single elements by named constructor arguments
 * or copy() and keep the other defaults.
 */
package com.pririmex.digital.theming.fonts

/**
 * Questions and the thank-you text share the main size (20). The input field, the other-answer
 * text and the radio button text use 18, the yes/no buttons 16 and the submit button 14.
 */
internal data class EmbeddedAppFeedbackFonts(
        val initialQuestion: FontTheme =
                FontTheme(
                        size = DEFAULT_MAIN_FONT_SIZE
                ),
        val thankYouText: FontTheme =
                FontTheme(
                        size = DEFAULT_MAIN_FONT_SIZE
                ),
        val followupQuestion: FontTheme =
                FontTheme(
                        size = DEFAULT_MAIN_FONT_SIZE
                ),
        val followupQuestionTextInput: FontTheme =
                FontTheme(
                        size = DEFAULT_INPUT_FONT_SIZE
                ),
        val yesButton: FontTheme =
                FontTheme(
                        size = DEFAULT_YESNOBUTTON_FONT_SIZE
                ),
        val noButton: FontTheme =
                FontTheme(
                        size = DEFAULT_YESNOBUTTON_FONT_SIZE
                ),
        val submitButton: FontTheme =
                FontTheme(
                        size = DEFAULT_BUTTON_FONT_SIZE
                ),
        val otherAnswerText: FontTheme =
                FontTheme(
                        size = DEFAULT_SECONDARY_FONT_SIZE
                ),
        val multipleChoiceQuestionText: FontTheme =
                FontTheme(
                        size = DEFAULT_MAIN_FONT_SIZE
                ),
        val radiobuttonText: FontTheme =
                FontTheme(
                        size = DEFAULT_SECONDARY_FONT_SIZE
                )
) {
    /**
     * Sizes are plain Int values and no unit is applied here.
     */
    companion object {
        internal const val DEFAULT_MAIN_FONT_SIZE = 20
        internal const val DEFAULT_SECONDARY_FONT_SIZE = 18
        /**
         * The yes/no buttons get their own constant, so their size can differ from the submit
         * button's size of 14.
         */
        internal const val DEFAULT_YESNOBUTTON_FONT_SIZE = 16
        internal const val DEFAULT_BUTTON_FONT_SIZE = 14
        internal const val DEFAULT_INPUT_FONT_SIZE = 18
        internal const val DEFAULT_FONT_RES = 0
    }
}
