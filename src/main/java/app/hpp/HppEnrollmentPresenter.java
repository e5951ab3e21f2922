/*
 * Loads the UBI scoring terms as XML, parses three fields out of them and hands the result to the
 * view. It also records the accepted terms version on the vehicle's view model and turns
 * enrollment callback events from EventBus into view calls. start and stop register and unregister
 * the presenter with the default EventBus; because the subscriber is sticky, an event posted
 * before start is still delivered once start registers. Parsed terms are stored in the session's
 * TnC store before the view shows them.
 */
package app.hpp;

import android.text.TextUtils;

import cache.HppModelCache;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.callbacks.events.hpp.HppEnrollmentProcessCallBackEvent;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.utils.CommonUtils;

import contract.HppEnrollmentContract;
import contract.HppEnrollmentView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.AppLogger;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import session.AppSession;

public class HppEnrollmentPresenter implements HppEnrollmentContract {

    private HppEnrollmentView view;

    public HppEnrollmentPresenter(HppEnrollmentView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    @Override
    public void fetchTermsContent() {
        // The key "HPP_UBI_SCORE" selects which terms document the service returns; the response
        // body arrives raw and is parsed as XML here.
        HondaApplication.getInstance().getUbiService().getTermsContent("HPP_UBI_SCORE").subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // parseTermsContent handles its own failures by calling onTermsFailed, so
                    // showGenericError here is reached only if that handling itself throws.
                    parseTermsContent(responseBody);
                } catch (Exception e) {
                    CommonUtils.logException(e);
                    view.showGenericError();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // A network or service failure and a parse failure both end in onTermsFailed.
                view.onTermsFailed();
                AppLogger.getInstance().error("CompanionApp", "TC content Error ");
            }

            @Override
            public void onComplete() {

            }
        });

    }

    @Override
    public void updateTcVersion(String vin, String version) {
        // The version is set on the model loaded from HppRepository, and the changed model is then
        // stored in HppModelCache under the same VIN; with no model for the VIN nothing is stored
        // and the view gets the generic error.
        VmHppViewModel vmHppViewModel = HppRepository.getInstance().getViewModel(vin);
        if (vmHppViewModel != null) {
            vmHppViewModel.setTcVersion(version);
            HppModelCache.getInstance().saveModel(vin, vmHppViewModel);
        } else {
            view.showGenericError();
        }
    }

    private void parseTermsContent(ResponseBody responseBody) {
        try {
            // string() reads the whole body into memory at once, and the body can be consumed only
            // once.
            String xmlBodyString = responseBody.string();
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The feature settings sit in their own try so that a parser implementation that
            // rejects one of them is still built and used; the exception is only logged, and any
            // settings after the rejected one are skipped.
            try {
                // Disallow DOCTYPE declarations
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

                // If you can't completely disable DTDs, then at least do the following:
                // Disable external general entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);

                // Disable external parameter entities
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                // Disable external DTDs as well
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

                // and these as well
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
            } catch (Exception e) {
                CommonUtils.logException(e);
            }

            DocumentBuilder db = factory.newDocumentBuilder();

            InputSource inStream = new InputSource();
            inStream.setCharacterStream(new StringReader(xmlBodyString));
            // A malformed document throws here and ends in the outer catch, which reports
            // onTermsFailed.
            Document doc = db.parse(inStream);

            TnCContent content = new TnCContent();
            // Each field is the text of the first element with that tag anywhere in the document;
            // if a tag is absent, item(0) is null and the resulting NullPointerException is
            // handled by the outer catch as a failed load.
            content.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
            content.setName(doc.getElementsByTagName("name").item(0).getTextContent());
            content.setVersion(doc.getElementsByTagName("version").item(0).getTextContent());
            //Save the tnc content in memory
            AppSession.getInstance().getTncSession().setVmTnCContent(CommonUtils.toVmTnCContent(content));
            // The session copy is set before the view is told, so it is already in place when
            // showTermsContent runs.
            view.showTermsContent(content);
        } catch (Exception e) {
            CommonUtils.logException(e);
            view.onTermsFailed();
        }
    }

    /**
     * Delivered on the main thread, so the view methods called below run there.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHppOptInCallBackEvent(HppEnrollmentProcessCallBackEvent optInCallback) {
        AppLogger.getInstance().info("CompanionApp", "HppEnrollmentContext onHppOptInCallBackEvent");
        if (optInCallback != null) {
            // The event is handled before its sticky copy is removed; removing it keeps the same
            // event from being delivered again the next time start registers this presenter.
            handleOptInCallback(optInCallback.getCallBackType(), optInCallback.getErrorCode());
            //Remove the sticky event.
            EventBus.getDefault().removeStickyEvent(optInCallback);
        }
    }

    private void handleOptInCallback(String callBackTypeId, String errCode) {
        AppLogger.getInstance().info("CompanionApp", "HppEnrollmentContext handleHppOptInCallbackEvent " +
                "callBackType " + callBackTypeId +
                " ERROR_CODE " + errCode);
        // Empty callback types are ignored; an unrecognised one shows the generic error.
        if (!TextUtils.isEmpty(callBackTypeId)) {
            switch (callBackTypeId) {
                case "hpp_opt_in_process_ida_failure":
                    // The callback type string is passed back to the view together with the error
                    // code.
                    view.onOptInIdaFailure("hpp_opt_in_process_ida_failure", errCode);
                    break;
                case "hpp_opt_process_dfb_ida":
                    view.onOptInDfbIda("hpp_opt_process_dfb_ida");
                    break;
                case "hpp_opt_in_process_dfb_failure":
                    view.onOptInDfbFailure(errCode);
                    break;
                case "hpp_network_failure":
                    view.onNetworkFailure();
                    break;
                default:
                    view.showGenericError();
                    break;
            }
        }
    }

    @Override
    public void start() {
        // The isRegistered check makes repeated start calls harmless, since EventBus rejects
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        // The matching check skips unregistering when the presenter was never registered or has
        // already been removed.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
