package presenters;

import android.location.Location;

import com.ralvivia.common.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

import base.BackendPresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import session.AppSession;
import vehiclelocate.VehicleLocateView;
import vehiclelocate.VehiclePresenter;

/**
 * Makes the vehicle's position that the locate screen shows its home charge location; the screen
 * follows the network connection while it shows.
 */
public class VehicleLocatePresenterImpl extends BackendPresenter implements VehiclePresenter {
    private final VehicleLocateView view;
    private final String vin;

    public VehicleLocatePresenterImpl(VehicleLocateView view, String vin) {
        this.view = view;
        this.vin = vin;
        view.setPresenter(this);
    }

    @Override
    public void start() {
        view.registerNetworkReceiver();
    }

    @Override
    public void stop() {
        view.unregisterNetworkReceiver();
        super.stop();
    }

    /**
     * The screen closes at once, so the request is not dropped with the screen; the vehicle's status
     * that it answers is kept for the screen that the owner returns to.
     */
    @Override
    public void onSetHomeLocation() {
        Location location = AppSession.getInstance().getVehicleData().getVehicleLocation();
        if (location == null) {
            return;
        }
        Map<String, Object> home = new HashMap<>();
        home.put("vin", vin);
        home.put("latitude", location.getLatitude());
        home.put("longitude", location.getLongitude());
        api().changeCharging("home", home)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> VehicleStatusLoader.keep(vin, status), error -> {
                    AppUtils.logException(new Exception(error));
                    view.showDealerNetworkError();
                });
    }
}
