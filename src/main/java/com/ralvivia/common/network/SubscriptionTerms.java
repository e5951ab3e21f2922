package com.ralvivia.common.network;

/**
 * The terms of a subscription program.
 */
public class SubscriptionTerms {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
