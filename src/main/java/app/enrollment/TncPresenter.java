/*
 * Handles the terms-and-conditions screen through RxJava observers, reporting each result to the
 * view. loadTnCContent fetches an XML document from a URL and reads the first content, name and
 * version elements from it. It stores them as JSON in AppSession and then hands the parsed object
 * to the view. acceptTerms posts an action marked "Accepted" for a device, name and version. No
 * scheduler is set here, so the threads these callbacks run on depend on the services that return
 * the observables.
 */
package app.enrollment;

import android.app.Activity;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.model.tnc.termscontent.TnCContent;
import com.ralvivia.common.model.tnc.tncaction.request.TcAction;
import com.ralvivia.common.model.tnc.tncaction.request.TnCActionRequest;
import com.ralvivia.common.utils.AppUtils;

import contract.ITncPresenter;
import contract.ITncView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.StringReader;

import javax.net.ssl.SSLHandshakeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import logging.AppLogger;

import okhttp3.ResponseBody;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import session.AppSession;

public class TncPresenter implements ITncPresenter {

    private ITncView view;

    public TncPresenter(ITncView view) {
        this.view = view;

        view.setPresenter(this);
    }

    /**
     * Any emitted response counts as success and its body is not read. A stream that completes
     * without emitting anything produces no view callback.
     */
    @Override
    public void acceptTerms(Activity activity, String device, String name, String version) {
        final TnCActionRequest request = buildRequest(device, version, name);

        HondaApplication.getInstance().getTncService().postTncAction(request).subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                // If the view's success handler throws, the exception is logged and reported as a
                // failure with an empty message.
                try {
                    view.onTermsActionSuccess();
                } catch (Exception e) {
                    AppUtils.logException(e);
                    view.onTermsActionFailed("");
                }
            }

            @Override
            public void onError(Throwable e) {
                // The exception message is passed straight through and may be null.
                view.onTermsActionFailed(e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * The "" + version concatenation turns a null version into the literal text null instead of
     * leaving the field null.
     */
    private TnCActionRequest buildRequest(String device, String version, String name) {
        TnCActionRequest request = new TnCActionRequest();
        request.setTcAction(new TcAction());
        request.getTcAction().setVersion("" + version);
        request.getTcAction().setName(name);
        request.getTcAction().setAcceptStatus("Accepted");
        request.getTcAction().setDevice(device);

        return request;
    }

    /**
     * Progress is hidden here only when the parse call throws; the success and failure paths
     * inside parseTnCContent leave that to the view's own callbacks.
     */
    @Override
    public void loadTnCContent(String url) {

        view.showProgress();
        HondaApplication.getInstance().getApiService().getTncContent(url).subscribe(new Observer<ResponseBody>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody value) {
                try {
                    parseTnCContent(value);
                } catch (Exception e) {
                    AppUtils.logException(e);
                    view.hideProgress();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Handshake failures get their own callback so the view can react to them
                // separately; every other error is logged and reported as a load failure.
                if(e instanceof SSLHandshakeException)
                    view.onSslHandshakeFailed();
                else {
                    view.onContentLoadFailed();
                    AppLogger.getInstance().error("CompanionApp", "TC content Error ");
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Every exception in reading, configuring or parsing ends in a single onContentLoadFailed. For
     * example, a missing name element makes item(0) return null, and the resulting exception is
     * caught below.
     */
    private void parseTnCContent(ResponseBody value) {
        try {
            // string() reads the whole body into memory, and the body can be read only once.
            final String input = value.string();

            // The builder is set to reject DOCTYPE declarations and not to load external entities
            // or DTDs. If the parser does not support one of these settings, the exception is
            // logged and parsing goes on with whatever settings were already applied.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                factory.setXIncludeAware(false);
                factory.setExpandEntityReferences(false);
            } catch (Exception e) {
                AppUtils.logException(e);
            }

            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource is = new InputSource( );
            is.setCharacterStream(new StringReader(input));

            Document doc = builder.parse(is);

            TnCContent content = new TnCContent();
            // getTextContent joins all text beneath the first matching element, so
            // <name>Terms</name> yields "Terms".
            content.setContent(doc.getElementsByTagName("content").item(0).getTextContent());
            content.setName(doc.getElementsByTagName("name").item(0).getTextContent());
            content.setVersion(doc.getElementsByTagName("version").item(0).getTextContent());
            // The JSON copy goes into the session before the view is notified, so anything the
            // view triggers can already read it.
            AppSession.getInstance().getTncData().setVmTnCContent(AppUtils.toJson(content));
            view.onContentLoaded(content);
        } catch (Exception e) {
            AppUtils.logException(e);
            view.onContentLoadFailed();
        }
    }

}
