package com.ralvivia.common.module.dtcu.enrollment.dealernew.interactor;

/**
 * The host of the dealer enrollment's postal-code step: it owns the Next action that the step
 * enables.
 */
public interface DealerEnrollmentView {
    void setNextEnabled(boolean enabled);
}
