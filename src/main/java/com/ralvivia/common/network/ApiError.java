package com.ralvivia.common.network;

import android.content.Context;

import com.google.gson.Gson;
import com.ralvivia.hondalink.connect.R;

import retrofit2.HttpException;

/**
 * The error that the backend answers with: its code and message.
 */
public class ApiError {
    private String errorCode;
    private String message;
    private String rdrStatus;

    public String getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }

    /** How the vehicle's sales record disagrees with an enrollment, e.g. "rdr not exist"; else null. */
    public String getRdrStatus() {
        return rdrStatus;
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

    /** The backend's message for a failed call, else the generic one. */
    public static String messageOf(Throwable throwable, Context context) {
        ApiError error = from(throwable);
        return error != null && error.message != null ? error.message : context.getString(R.string.err_msg_generic);
    }
}
