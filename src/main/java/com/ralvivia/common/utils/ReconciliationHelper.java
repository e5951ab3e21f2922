/*
 * Sends a one-off reconciliation request for a vehicle to one of three backend APIs, picked by the
 * vehicle's telematics program string, and logs what comes back. triggerPriorityReconciliation is
 * the public entry point. It picks the MY17 path, the MY23 path (used for MY23, MY21 and MY22.5)
 * or the NGT path for any other value. It then gathers the country code and id from AppUtils or
 * the session, and finally stamps the dashboard's last-updated time. Each request subscribes
 * without keeping the Disposable, and its result is only logged. isDashboardDataPresent is a
 * separate check of the session's dashboard data for a VIN.
 */
package com.ralvivia.common.utils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.model.dashboard.response.remotedashboard.VmRemoteDashBoardResponse;
import com.ralvivia.common.model.reconcillation.MY17ReconcillationRequest;
import com.ralvivia.common.model.reconcillation.MY23ReconcillationRequest;
import com.ralvivia.common.model.reconcillation.NGTReconcillationRequest;
import com.ralvivia.common.module.dashboard.dashboardhelpers.DashboardHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.AppLogger;
import okhttp3.ResponseBody;
import session.AppSession;

public abstract class ReconciliationHelper {

    private static final Map cache = new HashMap<>();

    /**
     * Builds the MY17 request from the VIN, the program string exactly as the caller passed it,
     * and a fixed TSP provider value, then subscribes at once. No scheduler is set here, so
     * threading follows whatever the API observable uses.
     */
    private static void reconcileMy17(String vin, String telematicsProgram) {
        AppLogger.getInstance().logInfo("HondaApp", "MY17 reconciliation API call VIN: " + vin);

        MY17ReconcillationRequest request = new MY17ReconcillationRequest();
        request.setVin(vin);
        request.setTelematicsProgram(telematicsProgram);
        request.setTspProvider("SXM");

        Observable<ResponseBody> connectionObservable = HondaApplication.getInstance().getMy17Api().reconcileMy17(request);
        connectionObservable.subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody value) {
                try {
                    // string() consumes the response body. A read failure is only printed, and
                    // nothing else happens.
                    AppLogger.getInstance().logInfo("HondaApp", "MY17 reconciliation success: " + value.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Only a fixed message is logged; the throwable's details are dropped.
                AppLogger.getInstance().logError("HondaApp", "MY17 reconciliation failure");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * The MY23 request carries the VIN in its device field, not in a vin field as the other two
     * requests do.
     */
    private static void reconcileMy23(String vin, String countryCd, String hidasId) {
        AppLogger.getInstance().logInfo("HondaApp", "MY23 reconciliation API call VIN: " + vin);

        MY23ReconcillationRequest request = new MY23ReconcillationRequest();
        request.setDevice(vin);
        request.setCountryCd(countryCd);
        request.setHidasld(hidasId);

        Observable<ResponseBody> connectionObservable = HondaApplication.getInstance().getMy23Api().reconcileMy23(request);
        connectionObservable.subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody value) {
                try {
                    AppLogger.getInstance().logInfo("HondaApp", "MY23 reconciliation success: " + value.string());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().logError("HondaApp", "MY23 reconciliation failure");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Same fields as the MY23 request, but the VIN goes in a vin field. Logging is at debug level
     * and includes the country code and id.
     */
    private static void reconcileNgt(String vin, String countryCd, String hidasId) {
        AppLogger.getInstance().logDebug("HondaApp", "NGT Reconcillation called");

        NGTReconcillationRequest request = new NGTReconcillationRequest();
        request.setVin(vin);
        request.setCountryCd(countryCd);
        request.setHidasld(hidasId);

        AppLogger.getInstance().logDebug("HondaApp", "NGT Reconcillation called VIN: " + vin + " country code: " + countryCd + " hidasId " + hidasId);

        Observable<ResponseBody> connectionObservable = HondaApplication.getInstance().getNgtApi().reconcileNgt(request);
        connectionObservable.subscribe(new Observer<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody value) {
                try {
                    String responseText = value.string();
                    AppLogger.getInstance().logDebug("HondaApp", "NGT Reconcillation success " + responseText);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable e) {
                AppLogger.getInstance().logDebug("HondaApp", "NGT Reconcillation failure");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static String getHidasIndentKey(String vin) {
        // Reads the key from the signed-in user's access info in the session, so every VIN gets
        // the same value.
        return AppSession.getInstance().getUserData().getVmUserInfoModel().getAccessInfoModel().getHidasIndentKey();
    }

    /**
     * Returns true only when the session holds a dashboard response for this VIN, and logs either
     * outcome.
     */
    public static boolean isDashboardDataPresent(String vin) {
        VmRemoteDashBoardResponse vmRemoteDashBoardResponse = AppSession.getInstance().getDashboardData().getVmRemoteDashBoardResponseForVin(vin);
        if (vmRemoteDashBoardResponse == null) {
            AppLogger.getInstance().logDebug("HondaApp", "isDashboardDataPresent - vmRemoteDashBoardResponse is null");
            return false;
        }
        AppLogger.getInstance().logDebug("HondaApp", "isDashboardDataPresent - vmRemoteDashBoardResponse is not null" + vmRemoteDashBoardResponse);
        return true;
    }

    /**
     * Triggers a priority reconciliation for a given VIN based on its program.
     *
     * @param vin          The Vehicle Identification Number.
     * @param telematicsVM The telematics program name (e.g., "MY17", "MY23").
     */
    public static void triggerPriorityReconciliation(String vin, String telematicsVM) {
        AppLogger.getInstance().logInfo("HondaApp", "Priority reconciliation triggered for VIN: " + vin + ", program: " + telematicsVM);

        // telematicsVM must be non-null, since equalsIgnoreCase is called on it directly. Matching
        // ignores case: "my17" goes to MY17, "MY22.5" goes to MY23, and "MY19" falls through to
        // NGT.
        if (telematicsVM.equalsIgnoreCase("MY17")) {
            reconcileMy17(vin, telematicsVM);
        } else if (telematicsVM.equalsIgnoreCase("MY23") ||
                telematicsVM.equalsIgnoreCase("MY21") ||
                telematicsVM.equalsIgnoreCase("MY22.5")) {
            String countryCd = AppUtils.getCountryCode();
            String hidasId = AppUtils.getHidasId();
            reconcileMy23(vin, countryCd, hidasId);
        } else {
            // Default to NGT for all other program types
            String countryCdNgt = AppUtils.getCountryCode();
            // NGT takes its id from the session's access info, while the MY23 branch uses
            // AppUtils.getHidasId().
            String hidasIdNgt = getHidasIndentKey(vin);
            reconcileNgt(vin, countryCdNgt, hidasIdNgt);
        }

        // Update the last updated timestamp after triggering reconciliation
        DashboardHelper.updateLastUpdatedTime("LAST_UPDATED_TIME_CARD");
    }
}
