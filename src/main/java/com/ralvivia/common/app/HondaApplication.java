package com.ralvivia.common.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.ralvivia.common.network.ApiService;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import session.AppSession;

/**
 * The app's Application: the one instance that the screens and helpers reach through
 * {@link #getInstance()}, and the owner of the backend client.
 */
public class HondaApplication extends Application {
    private static HondaApplication instance;

    private ApiService apiService;
    private final CallStateTracker callStateTracker = new CallStateTracker();
    private int startedActivities;
    private volatile String headUnitLink = "NONE";

    public static HondaApplication getInstance() {
        return instance;
    }

    /** The Application as a Context. */
    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        loadVehicles();
    }

    /**
     * The backend client, made on first use, for {@link #getApiBaseUrl()}.
     */
    public synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(getApiBaseUrl())
                    .client(new OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    /** The backend's address: the setting app.api.url, else the api_base_url resource. */
    public String getApiBaseUrl() {
        return System.getProperty("app.api.url", getString(R.string.api_base_url));
    }

    /** The signed-in owner's e-mail address. */
    public String getUserEmail() {
        return AppSession.getInstance().getUserProfileData().getVmUserInfoModel().getEmail();
    }

    /** True once the owner has signed in: the session holds the owner's account. */
    public boolean isUserLoggedIn() {
        return AppSession.getInstance().getUserProfileData().getVmUserInfoModel() != null;
    }

    /** True while one of the app's screens is started (visible). */
    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    /** A head unit's Bluetooth link is coming up. */
    public void onBluetoothConnecting() {
        headUnitLink = "CONNECTING";
    }

    /** A head unit's Bluetooth link is up. */
    public void onBluetoothConnected() {
        headUnitLink = "CONNECTED";
    }

    /** The head unit's Bluetooth link is gone. */
    public void onBluetoothDisconnected() {
        headUnitLink = "NONE";
    }

    /** NONE, CONNECTING or CONNECTED. */
    public String getHeadUnitLink() {
        return headUnitLink;
    }

    /** Reports the end of the phone calls that the screens start. */
    public CallStateTracker getCallStateTracker() {
        return callStateTracker;
    }

    /**
     * Fetches the account's vehicles, owner and servicing dealer into the session; the screens
     * work on the first vehicle.
     */
    public void loadVehicles() {
        getApiService().getVehicles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(vehicles -> AppSession.getInstance().getVehicleData().setVehicleModelList(vehicles),
                        error -> AppUtils.logException(new Exception(error)));
        getApiService().getAccount()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(owner -> AppSession.getInstance().getUserProfileData().setVmUserInfoModel(owner),
                        error -> AppUtils.logException(new Exception(error)));
        getApiService().getDealerInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dealer -> AppSession.getInstance().getDealerData().setVmDealerInfoResponse(dealer),
                        error -> AppUtils.logException(new Exception(error)));
    }
}
