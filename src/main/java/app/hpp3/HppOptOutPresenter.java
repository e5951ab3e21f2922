/*
 * Presenter for the HPP opt-out screen: it fetches terms content as XML and parses its content,
 * name and version into a TnCContent. That object is kept in the session and shown by the view.
 * The presenter also records T&C acceptance or an opt-out for the current vehicle's VIN. It
 * handles sticky HppEnrollmentProcessCallBackEvent posts from the default EventBus, but only while
 * registered, between start() and stop(). Each network action checks connectivity first and, when
 * offline, shows the view's network error instead.
 */
package app.hpp3;

import android.text.TextUtils;

import app.hpp2.HppTermsAndConditionsUtility;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.callbacks.events.hpp.HppEnrollmentProcessCallBackEvent;
import com.ralvivia.common.database.repository.VmHppRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.utils.AppUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import hppcontract.HppOptOutContract;
import hppcontract.HppOptOutView;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import hppcache.HppModelCache;

import logging.AppLogger;

import session.AppSession;

public class HppOptOutPresenter implements HppOptOutContract {

    /**
     * Set once in the constructor and used from both the RxJava observer and the EventBus handler.
     */
    private HppOptOutView view;

    public HppOptOutPresenter(HppOptOutView view) {
        this.view = view;
        // Hands the view its presenter, so the view can call back into it once construction ends.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // The check keeps repeated start() calls from registering twice, which EventBus rejects
        // with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        // Guarded so stop() without a prior start(), or a second stop(), does not fail; after this
        // no opt-out events reach the presenter.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void loadTncContent(String url) {
        // Offline, no request is made and only the network error is shown.
        if(AppUtils.isNetworkAvailable()) {
            view.showLoading();
            HondaApplication.getInstance().getApiService().getTncContent(url).subscribe(new Observer<ResponseBody>() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    try {
                        // Parsing reads the body and updates the session and view; anything thrown
                        // past it hides the loading indicator and is logged.
                        parseTncContent(responseBody);
                    } catch (Exception ex) {
                        view.hideLoading();
                        AppUtils.logException(ex);
                    }
                }

                @Override
                public void onError(Throwable e) {
                    // A TLS handshake failure gets its own SSL error view; any other error shows
                    // the T&C error and is logged.
                    if (e instanceof SSLHandshakeException) {
                        view.showSslError();
                    } else {
                        view.showTncError();
                        AppLogger.getInstance().error("VehicleClient", "TC content Error ");
                    }
                }

                @Override
                public void onComplete() {

                }
            });
        }else {
            view.showNetworkError();
        }
    }

    @Override
    public void acceptTnc(String tcVersion) {
        if(AppUtils.isNetworkAvailable()) {
            view.showLoading();
            // Buttons are disabled before the call so the user cannot submit again while it runs.
            view.setButtonsEnabled(false);
            HppTermsAndConditionsUtility.getInstance().acceptTnC(AppUtils.getCurrentVehicle().getVIN(), tcVersion);
            // onHppStatusUpdated follows directly after acceptTnC returns, within this method; no
            // event is awaited first.
            view.onHppStatusUpdated();
        }else {
            view.showNetworkError();
        }
    }

    @Override
    public void optOut(String accountType, String errorCode) {
        if(AppUtils.isNetworkAvailable()) {
            view.setButtonsEnabled(false);
            view.showLoading();
            // The stored record for the current VIN supplies the T&C version; with no record,
            // "1.0" is sent instead.
            VmHppViewModel vmHppViewModel = VmHppRepository.getInstance().getByVin(AppUtils.getCurrentVehicle().getVIN());
            String tcVersion;
            if (vmHppViewModel == null) {
                tcVersion = "1.0";
            } else {
                tcVersion = vmHppViewModel.getTcVersion();
            }
            // No result is read here; this presenter reacts only through onHppOptOutCallBackEvent,
            // which needs start() to have run.
            HppModelCache.getInstance().submitOptOut(AppUtils.getCurrentVehicle().getVIN(), "HPP_UBI_SCORE", tcVersion);
        }else {
            view.showNetworkError();
        }

    }

    /**
     * Sticky delivery means an event posted before start() is still handed over on registration,
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onHppOptOutCallBackEvent(HppEnrollmentProcessCallBackEvent event) {
        // Loading is hidden first, even when the event is null.
        view.hideLoading();
        AppLogger.getInstance().debug("VehicleClient", "HppEnrollmentContext onHppOptInCallBackEvent");
        if (event != null) {
            handleHppOptOutCallback(event.getCallBackType(), event.getErrorCode());
            // Removing the sticky event stops a later start() from handling the same outcome
            // again.
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    private void handleHppOptOutCallback(String callBackType, String errorCode) {
        AppLogger.getInstance().debug("VehicleClient", "HppEnrollmentContext handleHppOptOutCallbackEvent callBackType " + callBackType + " ERROR_CODE " + errorCode);
        // The empty check also covers null, which would make the string switch throw; unknown
        // types are ignored.
        if (!TextUtils.isEmpty(callBackType))
            switch (callBackType) {
                case "hpp_opt_out_process_dfb":
                    // Success passes empty strings for both arguments, then tells the view the
                    // opt-out is done.
                    HppTermsAndConditionsUtility.getInstance().tnCStatusCheckCompleted("", "");
                    view.onOptOutCompleted();
                    break;
                case "hpp_opt_out_process_dfb_failure":
                    // Failure reports the stored version and status instead, through
                    // updateHppStatusAndFinish.
                    updateHppStatusAndFinish();
                    break;
                case "hpp_network_failure":
                    view.showNetworkError();
                    break;
            }
    }

    private void updateHppStatusAndFinish() {
        VmHppViewModel vmHppViewModel = VmHppRepository.getInstance().getByVin(AppUtils.getCurrentVehicle().getVIN());
        // Passed on as a decimal string, e.g. 2 becomes "2.0". Status falls back to "" when no
        // record exists for the VIN.
        double localVersion = HppTermsAndConditionsUtility.getInstance().parseLocalVersion(vmHppViewModel);
        HppTermsAndConditionsUtility.getInstance().tnCStatusCheckCompleted(String.valueOf(localVersion), (vmHppViewModel != null) ? vmHppViewModel.getTcStatus(): "");
        // Unlike the success path, the view gets onHppStatusUpdated here, not onOptOutCompleted.
        view.onHppStatusUpdated();
    }

    private void parseTncContent(ResponseBody response) {
        try {
            // string() reads the whole body into memory, and the XML is parsed from that string.
            String result = response.string();
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder;
            // Disallow DTDs and external entities before parsing the downloaded XML
            try {
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbFactory.setXIncludeAware(false);
                dbFactory.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }
            dBuilder = dbFactory.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(result));
            Document doc = dBuilder.parse(is);

            // Only the first element of each tag is used; a missing tag makes item(0) null, and
            // the resulting exception goes to the catch below, which shows the T&C error.
            String content = doc.getElementsByTagName("content").item(0).getTextContent();
            String name = doc.getElementsByTagName("name").item(0).getTextContent();
            String version = doc.getElementsByTagName("version").item(0).getTextContent();
            TnCContent tncContent = new TnCContent();
            tncContent.setContent(content);
            tncContent.setName(name);
            tncContent.setVersion(version);
            // Saved to the session as JSON before the view shows it.
            AppSession.getInstance().getSessionData().setVmTnCContent(AppUtils.toJson(tncContent));
            view.showTncContent(tncContent);

        } catch (Exception ex) {
            AppUtils.logException(ex);
            view.showTncError();
        }
    }
}
