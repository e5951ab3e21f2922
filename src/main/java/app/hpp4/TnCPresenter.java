/*
 * Loads and shows the terms-and-conditions text for the "HPP_UBI_SCORE" program, saves the user's
 * opt-in data, and relays the outcome of the opt-in process to the view. fetchTermsContent calls
 * the API, reads the XML response, stores the parsed content in the AppSession terms data, and
 * hands it to the view. saveOptInModel builds a VmHppViewModel from the cached model and the
 * profile program, then saves it to the repository and to HppModelCache. The result arrives later
 * as a sticky EventBus event, which is received only between start() and stop().
 */
package app.hpp4;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfileProgram;
import com.ralvivia.common.callbacks.events.hpp.HppEnrollmentProcessCallBackEvent;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.database.repository.ProfileRepository;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.utils.CommonUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import ib0.AppLogger;

import qz.TnCContract;
import qz.TnCView;

import s80.StateNameResolver;

import az.HppModelCache;

import z3.AppSession;

public class TnCPresenter implements TnCContract {

    private TnCView view;

    public TnCPresenter(TnCView view) {
        this.view = view;
        this.view.bindInteractor(this);
    }

    @Override
    public void start() {
        // EventBus throws when a subscriber that is already registered registers again, so the
        // guard makes repeated start() calls harmless.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        // The same guard lets stop() run even when start() was never called.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void fetchTermsContent() {
        // On success and on a parse failure, parseTermsXml reports to the view itself; onError
        // shows the terms error.
        view.showProgress();
        // The Disposable is not kept, so stop() does not cancel a request that is still running.
        HondaApplication.getInstance().getApiService().getTermsContent("HPP_UBI_SCORE").subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Not Needed
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    // parseTermsXml catches its own exceptions and shows the terms error.
                    parseTermsXml(responseBody);
                } catch (Exception e) {
                    CommonUtils.logException(e);
                    view.hideProgress();
                }

            }

            @Override
            public void onError(Throwable e) {
                view.showTermsError();
                AppLogger.getInstance().error("HondaApp", "TC content Error ");
            }

            @Override
            public void onComplete() {
                // Not Needed
            }
        });
    }

    private void parseTermsXml(ResponseBody body) {
        try {
            // ResponseBody.string() reads the whole body into memory and can be consumed only
            // once.
            String xml = body.string();
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Each setFeature call can throw if the parser does not support it; the first failure
            // ends this block and is only logged, and parsing then goes on with the settings
            // applied before it.
            try {
                // Disallow DOCTYPE declarations
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                // This disables external entities
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
            } catch (Exception e) {
                CommonUtils.logException(e);
            }

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            // Parses from the in-memory string, not from the network stream.
            is.setCharacterStream(new StringReader(xml));
            Document doc = db.parse(is);
            TnCContent content = new TnCContent();
            // Only the first element of each tag is used; a missing tag makes item(0) return null,
            // and the resulting exception falls into the outer catch and shows the terms error.
            content.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
            content.setName(doc.getElementsByTagName("name").item(0).getTextContent());
            content.setVersion(doc.getElementsByTagName("version").item(0).getTextContent());
            // Stored in the session so that the terms presenters can later read the version when
            // saving acceptance or decline.
            AppSession.getInstance().getTermsData().setVmTnCContent(CommonUtils.toVmTnCContent(content));
            view.showTermsContent(content);
        } catch (Exception e) {
            CommonUtils.logException(e);
            view.showTermsError();
        }
    }

    @Override
    public void saveOptInModel(String profileId, String tcVersion) {
        // When offline, nothing is built or saved and progress is never shown.
        if (CommonUtils.isNetworkAvailable()) {
            view.showProgress();
            // Start from the cached model if there is one and fill in the address
            // from the profile program.
            VmHppViewModel model = HppRepository.getInstance().getHppViewModel(profileId);
            // With no cached model, a blank one is started so the terms version is always set.
            if (model == null) model = new VmHppViewModel();
            model.setTcVersion(tcVersion);
            VmProfileProgram vm = ProfileRepository.getInstance().getProfileProgram(profileId, "HPP_UBI_SCORE");
            // Address fields are copied only when the profile program exists; otherwise the cached
            // model keeps its previous address.
            if (vm != null) {
                model.setStreet(vm.getAddress());
                model.setOptionalAddressLine(vm.getAddressTwo());
                model.setCity(vm.getCity());
                // state gets the display name from StateNameResolver and stateCode gets the raw
                // program value; HppEnrollmentChecker reads stateCode.
                model.setState(StateNameResolver.getStateName(vm.getState()));
                model.setStateCode(vm.getState());
                model.setZip(vm.getZipCode());
            }

            // Progress stays visible after saving until the opt-in callback event hides it.
            HppRepository.getInstance().save(model);
            HppModelCache.getInstance().put(profileId, model);
        } else {
            // no network
            view.showNetworkError();
        }
    }

    /**
     * Being sticky, this handler also receives an event posted before start() registered the
     * presenter, and it runs on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHppOptInCallBackEvent(HppEnrollmentProcessCallBackEvent event) {
        AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext onHppOptInCallBackEvent");
        if (event != null) {
            handleOptInCallback(event.getCallBackType(), event.getErrorCode());
            // The sticky event is removed once handled, so the next start() does not deliver it
            // again.
            EventBus.getDefault().removeStickyEvent(event);
        }
        // Progress is hidden even when the event is null or its type is not handled.
        view.hideProgress();
    }

    private void handleOptInCallback(String callBackType, String errorCode) {
        AppLogger.getInstance().debug("HondaApp", "HppEnrollmentContext handleHppOptInCallbackEvent callBackType " + callBackType + " ERROR_CODE " + errorCode);
        // Callback types other than the three cases below are ignored.
        if (!TextUtils.isEmpty(callBackType)) {
            switch (callBackType) {
                case "hpp_opt_in_process_ida_failure":
                    view.showOptInError("hpp_opt_in_process_ida_failure", errorCode);
                    break;
                case "hpp_network_failure":
                    view.showNetworkError();
                    break;
                case "hpp_opt_process_ida":
                    // The success type is forwarded to the view under a different name,
                    // "hpp_opt_process_dfb_ida".
                    view.onOptInCallback("hpp_opt_process_dfb_ida");
                    break;
            }
        }
    }
}
