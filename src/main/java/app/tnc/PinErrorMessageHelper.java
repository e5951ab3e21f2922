/*
 * Turns string error codes into localized messages from the app's string resources. Both lookups
 * map the same PIN codes to the same strings, but getErrorMessage always yields some text by
 * falling back to a retry or generic message, while getPinErrorMessage yields an empty string for
 * codes it does not map.
 */
package app.tnc;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivia.hondalink.connect.R;

public class PinErrorMessageHelper {
    /**
     * Created lazily on the first getInstance call and reused afterwards; the helper holds no
     * other state.
     */
    private static PinErrorMessageHelper instance;

    public static PinErrorMessageHelper getInstance() {
        if (instance == null) {
            instance = new PinErrorMessageHelper();
        }

        return instance;
    }

    /**
     * Never returns an empty message: a null or empty code gives the retry prompt, and any code
     * not listed gives the generic error. The parameter is reused to carry the result. For example
     * "200001" and "0003-01-1008" both give the same pin_error_1008 text.
     */
    public String getErrorMessage(Context context, String errorCode) {

        if (TextUtils.isEmpty(errorCode)) {
            return context.getString(R.string.vehicle_status_please_try_again);
        }

        // A String switch matches exactly and case-sensitively, so a code with extra spaces or
        // different case falls to the default.
        switch (errorCode) {
            case "0003-01-1008":
            case "200001":
                errorCode = context.getResources().getString(R.string.pin_error_1008);
                break;
            case "0003-01-1004":
                errorCode = context.getResources().getString(R.string.pin_error_1004);
                break;
            case "0003-01-1005":
                errorCode = context.getResources().getString(R.string.pin_error_1005);
                break;
            case "0003-01-1006":
                errorCode = context.getResources().getString(R.string.pin_error_1006);
                break;
            case "0003-01-1007":
                errorCode = context.getResources().getString(R.string.pin_error_1007);
                break;
            case "0003-01-1009":
                errorCode = context.getResources().getString(R.string.pin_error_1009);
                break;
            case "0003-01-1010":
                errorCode = context.getResources().getString(R.string.pin_error_1010);
                break;
            case "100066":
                errorCode = context.getResources().getString(R.string.enrollment_error_no_name);
                break;
            case "0003-01-1011":
                errorCode = context.getResources().getString(R.string.pin_error_1011);
                break;
            default:
                errorCode = context.getString(R.string.err_msg_generic);
                break;

        }

        return errorCode;
    }

    /**
     * An empty result means no message is mapped. It is returned for a null or empty code and for
     * any unlisted code. Unlike getErrorMessage, this table lacks "100066" and "0003-01-1011" and
     * adds "102009" and "102011", which share one text.
     */
    public String getPinErrorMessage(Context context, String errorCode) {
        String errMsg = "";

        if (TextUtils.isEmpty(errorCode))
            return errMsg;

        switch (errorCode) {
            case "0003-01-1008":
            case "200001":
                errMsg = context.getResources().getString(R.string.pin_error_1008);
                break;
            case "0003-01-1004":
                errMsg = context.getResources().getString(R.string.pin_error_1004);
                break;
            case "0003-01-1005":
                errMsg = context.getResources().getString(R.string.pin_error_1005);
                break;
            case "0003-01-1006":
                errMsg = context.getResources().getString(R.string.pin_error_1006);
                break;
            case "0003-01-1007":
                errMsg = context.getResources().getString(R.string.pin_error_1007);
                break;
            case "0003-01-1009":
                errMsg = context.getResources().getString(R.string.pin_error_1009);
                break;
            case "0003-01-1010":
                errMsg = context.getResources().getString(R.string.pin_error_1010);
                break;
            case "102009":
            case "102011":
                errMsg = context.getResources().getString(R.string.submission_system_error_102011_body);
                break;

        }

        return errMsg;
    }
}
