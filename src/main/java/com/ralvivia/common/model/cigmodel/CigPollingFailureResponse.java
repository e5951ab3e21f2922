package com.ralvivia.common.model.cigmodel;

/**
 * The answer of a status poll that failed.
 */
public class CigPollingFailureResponse {
}
