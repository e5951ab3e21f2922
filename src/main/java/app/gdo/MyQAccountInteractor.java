/*
 * Presents the myQ account screen. register asks GdoManager for an eligibility check with this
 * object as listener, and the eligibility and program-failure callbacks go straight to the view.
 * When a myQ auth code arrives as a sticky EventBus event, the event is consumed and GdoManager
 * links the account with the ChargeSessionStore given to setCallback. start and stop attach and
 * detach the EventBus subscription, and setCallback should come before the event so linking gets a
 * non-null callback.
 */
package app.gdo;

import android.content.Context;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.gdo.VmGDOEligibilityResponseBody;
import com.ralvivia.common.app.datamanager.model.gdo.VmGDOProgramEnrollmentResponse;
import com.ralvivia.common.callbacks.events.GDOMyQAuthCodeEvent;
import com.ralvivia.common.module.gdo.utils.GdoManager;
import com.ralvivia.common.module.gdo.utils.GeofenceUtils;

import gdocallbacks.ChargeSessionStore;
import gdocallbacks.GdoDevicesListener;
import gdocallbacks.GdoEligibilityListener;

import gdocontract.MyQAccountPresenter;
import gdocontract.MyQAccountView;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyQAccountInteractor implements MyQAccountPresenter, GdoEligibilityListener {

    /**
     * Every listener callback is forwarded to the view.
     */
    private final MyQAccountView  view;
    /**
     * Null until setCallback runs; passed unchanged to linkAccount.
     */
    private ChargeSessionStore callback;


    public MyQAccountInteractor(MyQAccountView view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void onEligibility(VmGDOEligibilityResponseBody vmGDOEligibilityResponseBody) {
        view.onEligibility(vmGDOEligibilityResponseBody);
    }

    @Override
    public void onProgramFailure(String source,String status) {
        view.onProgramFailure(source,status);
    }

    @Override
    public String getProgramStatus(VmGDOProgramEnrollmentResponse enrollmentResponse){
        return GeofenceUtils.getProgramStatus(enrollmentResponse);
    }

    @Override
    public void register(Context context) {
        GdoManager.getInstance(context).checkEligibility(false, this);
    }

    @Override
    public void storeCredential(String storageKey, String accessToken) {
        GeofenceUtils.saveCredential(storageKey, accessToken);
    }

    @Override
    public void setMyQListener(Context context, GdoDevicesListener devicesListener) {
        GdoManager.getInstance(context).setDevicesListener(devicesListener);
    }

    @Override
    public void setCallback(ChargeSessionStore callback) {
        this.callback = callback;
    }

    /**
     * Because the event is sticky, an auth code posted before start registers this object is still
     * delivered on registration, on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onGetMyQAuthCode(GDOMyQAuthCodeEvent event) {
        AppLogger.getInstance().debug("MyQAccountInteractor", "Auth code of myQ webview received: " + (event.getmAuthCode() != null));
        String authCode = event.getmAuthCode();
        view.showLoading();
        // Removing the sticky event keeps a later registration from linking again with the same
        // code.
        EventBus.getDefault().removeStickyEvent(event);
        // A null code only clears the loading indicator shown above.
        if (authCode != null) {
            GdoManager.getInstance(HondaApplication.getInstance()).linkAccount(authCode,callback);
        } else {
            view.hideLoading();
        }
    }

    @Override
    public void start() {
        // EventBus throws if the same subscriber registers twice, so this check lets start run
        // repeatedly; stop is guarded the same way against unregistering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
