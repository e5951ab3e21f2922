/*
 * Builds the link terms page address from the API base URL and logs it. It also posts the owner's
 * acceptance for a VIN: on success the host activity finishes with RESULT_OK, and on failure an
 * alert says the terms were not saved.
 */
package linkpackage;

import android.app.Activity;
import android.net.Uri;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.module.dtcu.linkpackage.fragment.LinkPackageTNCFragment;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import java.util.Collections;

import base.BackendPresenter;
import logging.AppLogger;

/**
 * The link package terms: their page on the backend, and the owner's acceptance posted there.
 */
public class LinkPackageTncPresenter extends BackendPresenter {
    private final LinkPackageTNCFragment screen;

    public LinkPackageTncPresenter(LinkPackageTNCFragment screen) {
        this.screen = screen;
        screen.setPresenter(this);
    }

    public String getTermsUrl(String vin) {
        Uri.Builder page = Uri.parse(HondaApplication.getInstance().getApiBaseUrl()).buildUpon()
                .appendEncodedPath("link/terms");
        // A null VIN leaves the query out, giving just the base URL plus link/terms.
        if (vin != null) {
            page.appendQueryParameter("vin", vin);
        }
        String url = page.build().toString();
        AppLogger.getInstance().log("LinkPackageTerms", "terms page " + url);
        return url;
    }

    /** Accepted, the terms screen closes with RESULT_OK; refused, an alert says so. */
    public void acceptTerms(String vin) {
        send(api().acceptLinkTerms(Collections.singletonMap("vin", vin)), answer -> {
            screen.hideProgress();
            Activity host = screen.getActivity();
            // The fragment may be detached by the time the answer arrives; then no result is set
            // and nothing finishes.
            if (host != null) {
                host.setResult(Activity.RESULT_OK);
                host.finish();
            }
        }, error -> {
            // Failures are logged whatever the cause. The alert needs an attached activity, so a
            // detached screen only hides its progress.
            AppUtils.logException(new Exception(error));
            screen.hideProgress();
            if (screen.getActivity() != null) {
                AppUtils.showAlertDialog(screen.getActivity(), screen.getString(R.string.unable_label),
                        screen.getString(R.string.link_terms_not_saved));
            }
        });
    }
}
