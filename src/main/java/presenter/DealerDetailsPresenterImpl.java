/*
 * Backs a dealer's details screen. The favourite and send-to-car actions go to the backend through
 * send() with a success and an error callback. Their results reach other screens as sticky
 * EventBus events, and favourites are also kept in the session's favourites set. The other actions
 * build view intents from the dealer's fields. Distances are measured from the map centre that is
 * fixed at construction.
 */
package presenter;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;
import com.ralvivia.common.callbacks.events.FavoriteCallbackEvent;
import com.ralvivia.common.callbacks.events.SendToCarMSConnectedTextRefreshEvent;
import com.ralvivia.common.module.map.view.fragment.DealerDetailsFragment;
import com.ralvivia.common.network.ApiError;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.hondalink.connect.R;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;
import java.util.Map;

import app.navigation.AppNavigator;
import base.BackendPresenter;
import config.AppConfig;
import contract.DealerDetailsPresenter;
import session.AppSession;

/**
 * A dealer's details: the favourite and send-to-car requests to the backend, and the intents that
 * call, browse to and navigate to the dealer.
 */
public class DealerDetailsPresenterImpl extends BackendPresenter implements DealerDetailsPresenter {
    /**
     * Backend error code that toggleFavourite reports with its own error event; every other
     * failure only hides the progress.
     */
    private static final String TOO_MANY_FAVOURITES = "500001";
    /**
     * Metres in one international mile; distanceText divides the measured metres by it.
     */
    private static final double METERS_PER_MILE = 1609.344;

    private final DealerDetailsFragment view;
    /**
     * Fixed for this presenter's life; getPlaceText always measures from this point, not from the
     * device's location.
     */
    private final Location mapCenter;

    public DealerDetailsPresenterImpl(DealerDetailsFragment view, Location mapCenter) {
        this.view = view;
        this.mapCenter = mapCenter;
        // Registers with the fragment so its buttons call back into this presenter.
        view.setPresenter(this);
    }

    /** The place's distance from the point, e.g. "2.4 mi". */
    public static String distanceText(VmPOusModel place, Location from) {
        // Location.distanceBetween writes the distance into element 0; a one-element array is
        // enough because the bearings are not needed.
        float[] meters = new float[1];
        // The place's coordinates are strings, so a non-numeric value makes parseDouble throw
        // before any distance is computed.
        Location.distanceBetween(from.getLatitude(), from.getLongitude(),
                Double.parseDouble(place.getLatitude()), Double.parseDouble(place.getLongitude()), meters);
        // Locale.US keeps a decimal point on every device; for example 3862.4 m / 1609.344 =
        // 2.39997, printed as "2.4 mi".
        return String.format(Locale.US, "%.1f mi", meters[0] / METERS_PER_MILE);
    }

    @Override
    public void sendToCar(VmPOusModel dealer) {
        view.onLoadingChanged(true);
        // The VIN comes from the map's state, not from the selected vehicle.
        String vin = AppSession.getInstance().getMapState().getSelectedVinForMap();
        // Map.of throws NullPointerException on a null value, so a missing VIN or POI id fails
        // before any request is sent.
        send(api().sendToCar(Map.of("vin", vin, "poiId", dealer.getpOIId())),
                sent -> EventBus.getDefault().postSticky(new SendToCarMSConnectedTextRefreshEvent.OnLoaded()),
                error -> {
                    ApiError apiError = ApiError.from(error);
                    // No parsable backend error is treated as the host being unreachable.
                    if (apiError == null) {
                        view.onHostNotFound();
                    } else {
                        view.showError(view.getStringRes(R.string.send_to_car), apiError.getMessage());
                    }
                    // Runs after either kind of error, so the send-to-car control is reset in both
                    // cases.
                    view.onSendToCarReset();
                });
    }

    @Override
    public void openSendToCarGuide(Activity activity, String vin) {
        open(activity, AppConfig.getInstance().getSendToCarGuide(vin));
    }

    @Override
    public void openConnectToCarGuide(Activity activity, String vin) {
        open(activity, AppConfig.getInstance().getSendToCarGuide(vin));
    }

    @Override
    public void openDirections(Activity activity, VmPOusModel dealer) {
        // A geo URI at the dealer's coordinates, with the name and address as the query;
        // Uri.encode escapes the commas and spaces.
        open(activity, "geo:" + dealer.getLatitude() + "," + dealer.getLongitude() + "?q="
                + Uri.encode(dealer.getPOIName() + ", " + getAddress(dealer)));
    }

    @Override
    public void openWebsite(Activity activity, VmPOusModel dealer) {
        open(activity, dealer.getInternetAddress());
    }

    @Override
    public void callDealer(Activity activity, VmPOusModel dealer) {
        AppNavigator.dialPhone(activity, AppUtils.toDialNumber(dealer.getPhone()));
    }

    /** The dealer's online service scheduling, on its website. */
    @Override
    public void scheduleService(Activity activity, VmPOusModel dealer, String vin) {
        // Adds a "service" path segment and a vin query parameter to the dealer's own site
        // address, so X becomes X/service?vin=<vin>.
        open(activity, Uri.parse(dealer.getInternetAddress()).buildUpon().appendPath("service")
                .appendQueryParameter("vin", vin).build().toString());
    }

    @Override
    public void toggleFavourite(VmPOusModel dealer) {
        view.showProgress();
        send(api().toggleFavourite(Map.of("poiId", dealer.getpOIId())), answer -> {
            // Boolean.TRUE.equals treats a missing or non-boolean "favourited" value as false, so
            // the dealer is then removed from the favourites.
            boolean favourite = Boolean.TRUE.equals(answer.get("favourited"));
            if (favourite) {
                // The session set follows the backend's answer, so isFavourite is correct without
                // a reload.
                AppSession.getInstance().getMapState().getFavourites().add(dealer.getpOIId());
            } else {
                AppSession.getInstance().getMapState().getFavourites().remove(dealer.getpOIId());
            }
            // Sticky, so a subscriber that registers after this call still receives the result.
            EventBus.getDefault().postSticky(new FavoriteCallbackEvent.OnUpdateCallback(favourite));
        }, error -> {
            ApiError apiError = ApiError.from(error);
            if (apiError != null && TOO_MANY_FAVOURITES.equals(apiError.getErrorCode())) {
                EventBus.getDefault().postSticky(new FavoriteCallbackEvent.OnErrorCallback(TOO_MANY_FAVOURITES));
            } else {
                EventBus.getDefault().postSticky(new FavoriteCallbackEvent.OnErrorHideProgress());
            }
        });
    }

    @Override
    public boolean isFavourite(VmPOusModel dealer) {
        return AppSession.getInstance().getMapState().getFavourites().contains(dealer.getpOIId());
    }

    @Override
    public String getAddress(VmPOusModel dealer) {
        // Formatted as "street, city, state zip".
        return dealer.getAddress() + ", " + dealer.getCity() + ", " + dealer.getState() + " " + dealer.getZip();
    }

    /** How far the place is from the map's centre. */
    @Override
    public String getPlaceText(VmPOusModel dealer, Activity activity) {
        return distanceText(dealer, mapCenter);
    }

    @Override
    public void navigateBack(Activity activity, String vin) {
        activity.finish();
    }

    /** Back to the map under the details. */
    @Override
    public void navigateBackToMap() {
        // Pops the parent's back stack, so the details fragment is removed and the map under it
        // shows again.
        view.getParentFragmentManager().popBackStack();
    }

    private static void open(Activity activity, String uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
