/*
 * Posts a TnC acceptance for one vehicle, program, version and optional location, and retries a
 * failed post. submitAction builds the request and subscribes to the action service, and the error
 * callback resubmits while the instance's retry count allows.
 */
package ralsano;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.model.tnc.tncaction.request.TcAction;
import com.ralvivia.common.model.tnc.tncaction.request.TnCActionRequest;

import logging.AppLogger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.ResponseBody;

public class TnCActionPoster {

    private static String logTag = "OVGIP_TNC";
    /**
     * Shared by all attempts from this instance, so it caps retries over the instance's whole
     * life.
     */
    private int retryCount = 0;

    /**
     * The action always carries Accepted and uses the vin as the device; the entity id is set only
     * for a non-empty location id.
     */
    private TnCActionRequest buildRequest(String version, String tncProgramName, String vin, String locationId) {

        TnCActionRequest request = new TnCActionRequest();
        TcAction action = new TcAction();
        action.setVersion(version);
        action.setName(tncProgramName);
        action.setAcceptStatus("Accepted");
        action.setDevice(vin);
        if (!TextUtils.isEmpty(locationId)) {
            action.setEntityId(locationId);
        }
        request.setTcAction(action);
        return request;

    }

    public void submitAction(String vin, String tncProgramName, String tcVersion, String locationId) {
        postTcContent(tcVersion, tncProgramName, vin, locationId);
    }


    private void postTcContent(String version, String tncProgramName, String vin, String locationId) {
        AppLogger.getInstance().log("ConnectLog", logTag + "processPostTcContent tncProgramName-" + tncProgramName + " vin " + vin + "loc ID " + locationId);
        TnCActionRequest request = buildRequest(version, tncProgramName, vin, locationId);
        HondaApplication.getInstance().getTncActionService().postTncAction(request)
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(ResponseBody body) {
                        AppLogger.getInstance().log("ConnectLog", logTag + "processPostTcContent Success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLogger.getInstance().log("ConnectLog", logTag + "processPostTcContent error " + e.getMessage() + " processPostTcContent " + retryCount);
                        // Allows up to two resubmits: the first failure raises the count to 1 and
                        // retries, the second raises it to 2 and retries, and the third is only
                        // logged, giving three attempts at most.
                        if (retryCount < 2) {
                            retryCount++;
                            postTcContent(version, tncProgramName, vin, locationId);
                        }
                    }


                    @Override
                    public void onComplete() {

                    }
                });
    }
}
