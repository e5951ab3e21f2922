package com.ralvivia.common.model.accountdeletion;

/**
 * The mobile_info that a web form is posted with.
 */
public class FeedbackRequestDeleteAccount {
    private RequestDeleteAccount request;

    public void setRequest(RequestDeleteAccount request) {
        this.request = request;
    }
}
