package com.ralvivia.common.network;

import com.google.gson.Gson;

import retrofit2.HttpException;

/**
 * The error that the backend answers with: its code and message.
 */
public class ApiError {
    private String errorCode;
    private String message;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /** The backend's error behind a failed call, or null when the failure is not an answer of it. */
    public static ApiError from(Throwable throwable) {
        if (!(throwable instanceof HttpException)) {
            return null;
        }
        try {
            ApiError error = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), ApiError.class);
            return error != null ? error : new ApiError();
        } catch (Exception e) {
            return new ApiError();
        }
    }
}
