/*
 * Shows one dealer's details on a map screen and wires its actions (send to car, guides,
 * directions, website, call, schedule service, favourite) to a presenter. newInstance supplies the
 * dealer and map handler, and setPresenter supplies the presenter. onCreateView reads the entry
 * flag, search keyword and VIN from the arguments, sets up the toolbar, then binds views and the
 * dealer. If no presenter is set, it restarts the app instead. The entry flag picks the subtitle,
 * map pin, button style and schedule label. Results return through view callbacks and sticky
 * EventBus events, received between onStart and onStop and removed once read.
 */
package com.ralvivia.common.module.map.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.ralvivia.common.app.BaseFragment;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.vmmap.VmAttribute;
import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;
import com.ralvivia.common.callbacks.events.FavoriteCallbackEvent;
import com.ralvivia.common.callbacks.events.SendToCarMSConnectedTextRefreshEvent;
import com.ralvivia.common.callbacks.events.UpdateFavouriteDealerCountEvent;
import com.ralvivia.common.model.map.SelectedMarker;
import com.ralvivia.common.module.map.view.activity.MapSearchActivity;
import com.ralvivia.common.utils.AppUtils;
import com.ralvivia.common.widget.ProgressButton;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.Locale;

import analytics.AnalyticsTracker;

import config.AppConfig;
import config.SubscriptionItem;

import listener.DealerDetailsListener;
import contract.DealerDetailsPresenter;
import contract.DealerDetailsView;
import contract.MapActionsHandler;

import maps.MapUtils;

import androidx.core.content.ContextCompat;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

import vehicle.StateNameResolver;

import session.AppSession;

public class DealerDetailsFragment extends BaseFragment
        implements DealerDetailsView, View.OnClickListener {

    /**
     * Bundle keys read in onCreateView; ENTRY_FLAG holds a byte, SEARCH and VIN hold strings.
     */
    private static final String ENTRY_FLAG = "entryFlag";
    private static String SEARCH = "searchKeyword";
    private static String VIN = "vin";
    /**
     * Set through setPresenter and cleared in onDetach; onCreateView restarts the app when it is
     * still null and an activity is attached.
     */
    private DealerDetailsPresenter presenter;
    /**
     * Set by newInstance and replaced by bindDealer; every setup method that reads it runs from
     * bindDealer after the null check there.
     */
    private VmPOusModel dealer;
    /**
     * Set only by newInstance, not stored in the arguments bundle; setFavouriteState and bindViews
     * call it without a null check.
     */
    private MapActionsHandler mapActions;
    private View rootView;
    private TextView dealerName;
    private TextView dealerPlace, dealerScheduleType;
    private TextView dealerAddress;
    private ProgressButton shareToCarButton;
    private Button scheduleServiceButton;
    private View directionsView;
    private Button sendToCarGuideButton;
    private View websiteView;
    private View callView;
    private View favouriteView;
    private ImageView favIcon;
    private TextView favText;
    /**
     * Overwritten from the arguments in onCreateView, where Bundle.getByte yields 0 for a missing
     * key. Values 1 and 3 share one branch almost everywhere; 2 also matters for the fuel pin; any
     * other value takes the remaining branches.
     */
    private byte entryFlag = 1;
    /**
     * Defaults to "" when absent; compared with the fuel label only when choosing a non-favourite
     * pin under entry flag 2.
     */
    private String searchKeyword;
    /**
     * Comes from the arguments when the key exists, else from the selected vehicle; drives the
     * send-to-car and favourite checks, scheduling, analytics and back navigation.
     */
    private String vin;
    /**
     * Stays null unless the host is a MapSearchActivity, so showProgress and hideProgress do
     * nothing under other hosts.
     */
    private DealerDetailsListener listener;
    /**
     * Reset and recomputed by checkOsAttribute on each bindDealer; read by
     * updateScheduleVisibility and onScheduleServiceClicked.
     */
    boolean hasOsAttribute = false;

    /**
     * The caller must also give the fragment an arguments Bundle, since onCreateView reads it
     * without a null check, and set a presenter before the view is created.
     */
    public static DealerDetailsFragment newInstance(VmPOusModel dealer, MapActionsHandler mapActionsHandler) {
        DealerDetailsFragment fragment = new DealerDetailsFragment();
        fragment.dealer = dealer;
        fragment.mapActions = mapActionsHandler;
        return fragment;
    }

    public void setPresenterInternal(DealerDetailsPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The cast throws ClassCastException for anything that is not a DealerDetailsPresenter.
     */
    @Override
    public void setPresenter(Object presenter) {
        setPresenterInternal((DealerDetailsPresenter) presenter);
    }

    /**
     * Toggles the button's loading state and recolours its text: flag 3 gets the unselected
     * colour, every other flag white.
     */
    @Override
    public void onLoadingChanged(boolean isLoading) {
        shareToCarButton.setLoading(isLoading);
        if (getActivity() != null) {
            if (entryFlag == 3) {
                shareToCarButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.map_button_unselected_text_color));
            } else {
                shareToCarButton.setTextColor(ContextCompat.getColor(getActivity(), com.att.iot.retail.sdk.R.color.white));
            }
        }
        // While loading the guide button hides; afterwards it shows only if config has a guide
        // value for the map's selected VIN, and an empty value leaves its visibility as it was.
        if (isLoading) {
            sendToCarGuideButton.setVisibility(View.GONE);
        } else {
            String value = AppConfig.getInstance().getSendToCarGuide(AppSession.getInstance().getMapState().getSelectedVinForMap());
            if (!TextUtils.isEmpty(value)) {
                sendToCarGuideButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Updates the favourite icon and text, then asks the map handler to draw the matching pin. The
     * click listener is attached here, so the favourite row responds only after a first state has
     * been set.
     */
    @Override
    public void setFavouriteState(boolean isFav) {
        favouriteView.setOnClickListener(this);
        SelectedMarker selectedMarker = null;
        if (isFav) {
            favIcon.setImageResource(R.drawable.icon_fav_selected);
            favText.setText(R.string.map_details_icon_favorited);
            if (getActivity() != null) {
                favText.setTextColor(ContextCompat.getColor(getActivity(), R.color.favorited_color));
            }
            selectedMarker = new SelectedMarker(dealer, R.drawable.pin_fav);
        } else {
            favIcon.setImageResource(R.drawable.icon_fav_normal);
            favText.setText(R.string.map_details_icon_favorite);
            if (getActivity() != null) {
                favText.setTextColor(ContextCompat.getColor(getActivity(), R.color.account_setting_label_color_blue));
            }
            // Non-favourite pin: flags 1 or 3 get the plain pin; flag 2 with a keyword equal to
            // the fuel label gets the fuel pin; anything else, e.g. flag 2 with keyword "", gets
            // the big pin.
            if (entryFlag == 1 || entryFlag == 3) {
                selectedMarker = new SelectedMarker(dealer, R.drawable.pin);
            } else if (entryFlag == 2 && TextUtils.equals(searchKeyword, getResources().getString(R.string.fuel_label))) {
                selectedMarker = new SelectedMarker(dealer, R.drawable.pin_fuel);
            } else {
                selectedMarker = new SelectedMarker(dealer, R.drawable.pin_big);
            }
        }
        mapActions.showSelectedMarker(selectedMarker);
    }

    @Override
    protected void handleAppEvent(Object appEvent, int notificationID) {

    }

    @Override
    public void showProgress() {
        if (listener != null) {
            listener.showProgressBar();
        }
    }

    @Override
    public void hideProgress() {
        if (listener != null) {
            listener.hideProgressBar();
        }
    }

    /**
     * A host that is not a MapSearchActivity leaves listener null; a failed cast is logged and
     * also leaves it null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MapSearchActivity) {
            try {
                listener = (DealerDetailsListener) context;
            } catch (ClassCastException e) {
                AppUtils.logException(e);
            }
        }
    }


    @Override
    public void onHostNotFound() {
        // Progress is hidden before the alert so the spinner does not stay behind the dialog.
        hideProgress();
        AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.unable_label), getActivity().getString(R.string.host_not_found));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; directions, website and call act only while an activity is
        // attached.
        switch (v.getId()) {
            case R.id.btnShareToCar:
                onSendToCarClicked();
                break;
            case R.id.btnSendToCarGuide:
                onSendToCarGuideClicked();
                break;
            case R.id.directions:
                if (getActivity() != null) {
                    presenter.openDirections(getActivity(), dealer);
                    trackAction("tap directions");
                }
                break;
            case R.id.website:
                if (getActivity() != null) {
                    onWebsiteClicked();
                }
                break;
            case R.id.call:
                if (getActivity() != null) {
                    onCallClicked();
                }
                break;
            case R.id.btnScheduleService:
                // The schedule tap is tracked whichever branch onScheduleServiceClicked takes,
                // including the call fallback and the demo dialog.
                onScheduleServiceClicked(vin);
                trackAction("tap schedule service");
                break;
            case R.id.favourite:
                onFavouriteClicked();
                break;

        }

    }

    private void onSendToCarClicked() {
        // Taps while the button is not idle are ignored, so a send already in progress is not
        // started again.
        if (shareToCarButton.isIdle()) {
            if (getActivity() != null) {
                shareToCarButton.setTextColor(ContextCompat.getColor(getActivity(), com.att.iot.retail.sdk.R.color.white));
            }
            presenter.sendToCar(dealer);
            trackAction("tap send to car");
        }
    }

    private void onSendToCarGuideClicked() {
        if (getActivity() != null) {
            // The button's current text picks the guide: the footer text set by
            // onMSConnectedSuccessful opens the send guide, any other text, such as
            // connect_car_label from onSendToCarReset, opens the connect guide.
            if (sendToCarGuideButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.send_to_car_guide_footer_button))) {
                presenter.openSendToCarGuide(getActivity(), AppSession.getInstance().getMapState().getSelectedVinForMap());
                trackAction("tap send to car guide");

            } else {
                presenter.openConnectToCarGuide(getActivity(), AppSession.getInstance().getMapState().getSelectedVinForMap());
                trackAction("tap connect to car guide");
            }

        }

    }

    @Override
    public void onPause() {
        // Posts the start event with an empty string each time the fragment pauses, before the
        // superclass runs.
        EventBus.getDefault().post(new UpdateFavouriteDealerCountEvent.OnUpdateFavouriteDealerCountStart(""));
        super.onPause();
    }

    @Override
    public void onDetach() {
        // With the presenter cleared, a later onCreateView on this instance restarts the app
        // unless a new presenter is set first.
        presenter = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments are read before setupToolbar because the toolbar title depends on
        // entryFlag, and vin is set before bindViews because the visibility checks look it up.
        rootView = inflater.inflate(R.layout.fragment_dealer_details, container, false);
        setHasOptionsMenu(true);
        entryFlag = getArguments().getByte(ENTRY_FLAG);
        searchKeyword = getArguments().getString(SEARCH, "");
        if (getArguments().containsKey(VIN)) {
            vin = getArguments().getString(VIN);
        } else {
            vin = AppUtils.getSelectedVehicle().getVIN();
        }
        setupToolbar();

        // Without a presenter the app restarts and the views stay unbound, so no later method that
        // touches them should run on this instance.
        if (presenter == null && getActivity() != null) {
            AppUtils.restartApp(getActivity());
        } else {
            bindViews(rootView);
        }
        return rootView;
    }

    @Override
    public void onStop() {
        // Paired with onStart: the presenter is stopped and the EventBus subscription dropped, so
        // events posted while stopped wait as sticky events.
        if (presenter != null) {
            presenter.stop();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.start();
        }
        // The isRegistered guard matters because EventBus throws when the same subscriber
        // registers twice; on registering, any pending sticky events are delivered to the handlers
        // below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Order matters: the send-to-car button is found and reset before updateSendToCarVisibility
     * sets its visibility, and the favourite views are found before updateFavouriteVisibility.
     * bindDealer runs last because it touches every view.
     */
    private void bindViews(View rootView) {

        dealerName = rootView.findViewById(R.id.dealer_name);
        dealerPlace = rootView.findViewById(R.id.dealer_place);

        dealerScheduleType = rootView.findViewById(R.id.dealer_schedule_type);
        dealerAddress = rootView.findViewById(R.id.dealer_address);
        shareToCarButton = rootView.findViewById(R.id.btnShareToCar);
        shareToCarButton.reset();
        shareToCarButton.setText(getString(R.string.send_to_car));

        scheduleServiceButton = rootView.findViewById(R.id.btnScheduleService);
        sendToCarGuideButton = rootView.findViewById(R.id.btnSendToCarGuide);
        sendToCarGuideButton.setVisibility(View.GONE);
        sendToCarGuideButton.setOnClickListener(this);

        directionsView = rootView.findViewById(R.id.directions);
        callView = rootView.findViewById(R.id.call);
        websiteView = rootView.findViewById(R.id.website);
        updateSendToCarVisibility();

        favouriteView = rootView.findViewById(R.id.favourite);
        favIcon = rootView.findViewById(R.id.fav_ic);
        favText = rootView.findViewById(R.id.text_fav);

        updateFavouriteVisibility(vin);

        bindDealer(this.dealer);
        mapActions.setMapPadding(MapUtils.dpToPx(40));
        // The host's progress goes through the listener that onAttach takes from a MapSearchActivity.
        if (getActivity() != null) {
            hideProgress();
        }
    }

    /**
     * Public so a new dealer can be shown without recreating the view; null keeps the current
     * dealer. checkOsAttribute must run before updateScheduleVisibility, which reads its result.
     */
    public void bindDealer(VmPOusModel dealer) {
        if (dealer == null) {
            return;
        }
        this.dealer = dealer;
        checkOsAttribute();
        dealerName.setText(dealer.getPOIName());
        // Flags 1 and 3 show a relation label with the city; other flags show the presenter's
        // place text instead.
        if (entryFlag == 1 || entryFlag == 3) {
            dealerPlace.setText(buildDealerSubtitle(this.dealer));
        } else {
            setAddressText(dealer);
        }
        updateScheduleVisibility();
        dealerAddress.setText(presenter.getAddress(dealer));
        scheduleServiceButton.setOnClickListener(this);
        websiteView.setOnClickListener(this);
        setupCallRow();
        setupDirections();
        setupWebsite();
        updateButtonStyle();
        shareToCarButton.setOnClickListener(this);
        // The presenter's favourite lookup also sets the map pin through setFavouriteState.
        setFavouriteState(presenter.isFavourite(dealer));
        // Each bind hides the guide and resets the send-to-car button, so state from the previous
        // dealer's send does not carry over.
        sendToCarGuideButton.setVisibility(View.GONE);
        shareToCarButton.reset();
        shareToCarButton.setText(getString(R.string.send_to_car));
    }

    /**
     * With servicing-dealer data in the session, the label is assigned_dealer_result when its
     * dealer number equals this dealer's POI id, else the authorized text for a BC attribute, else
     * dealer_text. Missing data, or any exception, which is logged, leaves the label empty, so
     * only the city is shown.
     */
    private String buildDealerSubtitle(VmPOusModel dealer) {
        String result = "";
        try {
            if (AppSession.getInstance().getDealerData() != null &&
                    AppSession.getInstance().getDealerData().getVmDealerInfoResponse() != null &&
                    AppSession.getInstance().getDealerData().getVmDealerInfoResponse().getDealerInfo() != null &&
                    AppSession.getInstance().getDealerData().getVmDealerInfoResponse().getDealerInfo().getServicingDealer() != null) {
                boolean hasBc = hasBcAttribute(dealer, false);
                String servicingDealer = AppSession.getInstance().getDealerData().getVmDealerInfoResponse().getDealerInfo().getServicingDealer().getDealerNumber();
                if (TextUtils.equals(servicingDealer, dealer.getpOIId())) {
                    result = getActivity().getString(R.string.assigned_dealer_result);
                } else {
                    result = hasBc ? getActivity().getString(R.string.service_appt_fcv_authorized_text) :
                            getActivity().getString(R.string.dealer_text);
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e);
        }
        return joinSubtitle(dealer, result);
    }

    /**
     * Matches "BC" exactly and case-sensitively over every attribute; with no match the passed-in
     * result comes back unchanged, and the only caller passes false.
     */
    private static boolean hasBcAttribute(VmPOusModel dealer, boolean result) {
        if (dealer.getVmAttributes() != null && dealer.getVmAttributes().getVmAttribute() != null) {
            for (VmAttribute attribute : dealer.getVmAttributes().getVmAttribute()) {
                if (TextUtils.equals(attribute.getCode(), "BC")) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Example: subtitle "Dealer" and city "Springfield" give "Dealer • Springfield"; an empty
     * subtitle gives "Springfield".
     */
    private static String joinSubtitle(VmPOusModel dealer, String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            return dealer.getCity();
        }
        return subtitle + " \u2022 " + dealer.getCity();
    }

    /**
     * Under a French default locale every dot becomes a comma before formatting, e.g. "12.5" is
     * passed as "12,5". In other locales text already holding a comma is shown unformatted.
     */
    private void setAddressText(VmPOusModel dealer) {
        String text = getAddressString(dealer);
        String language = Locale.getDefault().getLanguage();
        if (language.equalsIgnoreCase("FR")) {
            dealerPlace.setText(AppUtils.formatNumber(text.replace(".", ",")));
        } else if (text.contains(",")) {
            dealerPlace.setText(text);
        } else {
            dealerPlace.setText(AppUtils.formatNumber(text));
        }
    }

    /**
     * Returns "" while detached, so the place line goes blank instead of calling the presenter
     * without a context.
     */
    private String getAddressString(VmPOusModel dealer) {

        if (getActivity() != null) {
            return presenter.getPlaceText(dealer, getActivity());
        }

        return "";
    }

    private void setupWebsite() {

        // A null or empty website hides the row; bindDealer also sets a click listener, but a
        // hidden view receives no taps.
        if (dealer.getInternetAddress() == null || dealer.getInternetAddress().length() <= 0) {
            websiteView.setVisibility(View.GONE);
        } else {
            websiteView.setVisibility(View.VISIBLE);
            websiteView.setOnClickListener(this);
        }
    }

    private void onWebsiteClicked() {
        // Demo mode and an empty address both show the demo error dialog instead of opening
        // anything.
        if (AppUtils.isDemoMode() || TextUtils.isEmpty(dealer.getInternetAddress())) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.demo_error_dialog_title), getString(R.string.demo_error_dialog_message));
        } else {
            presenter.openWebsite(getActivity(), dealer);
            trackAction("tap website");
        }
    }

    private void setupDirections() {
        // Directions need both coordinates as non-empty strings; a missing one hides the row.
        if (dealer.getLatitude() == null || dealer.getLatitude().isEmpty()
                || dealer.getLongitude() == null || dealer.getLongitude().isEmpty()) {
            directionsView.setVisibility(View.GONE);
        } else {
            directionsView.setVisibility(View.VISIBLE);
            directionsView.setOnClickListener(this);
        }

    }

    /**
     * Resets the flag first so rebinding a dealer without the attribute clears it; scans the whole
     * list, matching "OS" case-insensitively and skipping null entries and null codes.
     */
    private void checkOsAttribute() {
        hasOsAttribute = false;
        if (dealer.getVmAttributes() != null && dealer.getVmAttributes().getVmAttribute() != null &&
                !dealer.getVmAttributes().getVmAttribute().isEmpty()) {
            for (int i = 0; i < dealer.getVmAttributes().getVmAttribute().size(); i++) {
                if (dealer.getVmAttributes().getVmAttribute().get(i) != null &&
                        dealer.getVmAttributes().getVmAttribute().get(i).getCode() != null &&
                        dealer.getVmAttributes().getVmAttribute().get(i).getCode().equalsIgnoreCase("OS")) {
                    hasOsAttribute = true;
                }
            }
        }
    }

    private void onCallClicked() {
        // Demo mode shows the demo error dialog instead of calling.
        if (AppUtils.isDemoMode()) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.demo_error_dialog_title), getString(R.string.demo_error_dialog_message));
        } else {
            presenter.callDealer(getActivity(), dealer);
            trackAction("tap call");
        }

    }

    private void setupCallRow() {
        View callRowView = rootView.findViewById(R.id.lyt_call);
        TextView number = rootView.findViewById(R.id.phone_number_text);
        // The call icon and the phone row hide together. Both are set visible again otherwise,
        // because bindDealer can rebind a dealer after one without a phone.
        if (dealer.getPhone() == null || dealer.getPhone().length() <= 0) {
            callView.setVisibility(View.GONE);
            callRowView.setVisibility(View.GONE);
        } else {
            callView.setVisibility(View.VISIBLE);
            callView.setOnClickListener(this);
            callRowView.setVisibility(View.VISIBLE);
            // The raw phone value is shown through AppUtils.formatPhoneNumber.
            number.setText(AppUtils.formatPhoneNumber(dealer.getPhone()));
        }
    }

    private void onScheduleServiceClicked(String vin) {
        if (getActivity() != null) {
            // Dealers with the OS attribute get the presenter's scheduling flow with this
            // fragment's vin; others fall back to a call, or to the demo dialog in demo mode.
            if (hasOsAttribute || dealerHasOsAttribute()) {
                presenter.scheduleService(getActivity(), dealer, vin);
            } else {

                if (AppUtils.isDemoMode()) {
                    AppUtils.showAlertDialog(getActivity(), getActivity().getString(R.string.demo_error_dialog_title),
                            getActivity().getString(R.string.demo_error_dialog_message));
                } else {
                    presenter.callDealer(getActivity(), dealer);
                }
            }
        }
    }

    /**
     * Checks the current dealer directly and stops at the first match; the constant-first
     * equalsIgnoreCase tolerates null codes.
     */
    private boolean dealerHasOsAttribute() {
        if (dealer != null && dealer.getVmAttributes() != null && dealer.getVmAttributes().getVmAttribute() != null) {
            for (VmAttribute attribute : dealer.getVmAttributes().getVmAttribute()) {
                if ("OS".equalsIgnoreCase(attribute.getCode())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onFavouriteClicked() {
        // Outside demo mode the presenter toggles the favourite; onUpdateCallback applies the new
        // state when that event arrives.
        if (AppUtils.isDemoMode()) {
            AppUtils.showAlertDialog(getActivity(), getString(R.string.demo_error_dialog_title), getString(R.string.demo_error_dialog_message));
        } else {
            toggleFavourite();
            trackAction("tap favorite");
        }
    }

    private void toggleFavourite() {
        presenter.toggleFavourite(dealer);
    }

    /**
     * Demo mode: a demo vehicle goes to the demo home, any other vehicle goes back with the
     * selected VIN. Otherwise the country comes from vin, or from the selected vehicle when vin is
     * empty; "CA" returns to the map, any other country goes back with vin.
     */
    private void navigateBack() {
        if (AppUtils.isDemoMode()) {
            if (AppUtils.isDemoVehicle(AppUtils.getSelectedVehicle().getVIN())) {
                AppUtils.showDemoHome();
            } else {
                presenter.navigateBack(getActivity(), AppUtils.getSelectedVehicle().getVIN());
            }
        } else {
            String vinForCountryCode;
            if (TextUtils.isEmpty(vin)) {
                vinForCountryCode = AppUtils.getSelectedVehicle().getVIN();
            } else {
                vinForCountryCode = vin;
            }
            String country = AppUtils.getCountryCode(vinForCountryCode);

            if (!"CA".equalsIgnoreCase(country)) {
                presenter.navigateBack(getActivity(), vin);
            } else {
                presenter.navigateBackToMap();
            }
        }
    }

    /**
     * Runs on the main thread; the sticky event is removed first so it is not delivered again on
     * the next register.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUpdateCallback(FavoriteCallbackEvent.OnUpdateCallback onUpdateCallback) {
        EventBus.getDefault().removeStickyEvent(onUpdateCallback);
        hideProgress();
        if (onUpdateCallback != null) {
            setFavouriteState(onUpdateCallback.getIsFavourited());
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onErrorCallback(FavoriteCallbackEvent.OnErrorCallback onErrorCallback) {
        EventBus.getDefault().removeStickyEvent(onErrorCallback);
        if (onErrorCallback != null) {
            // Only the message "500001" is treated as a failed favourite add and shows the alert;
            // any other message just hides progress.
            if (TextUtils.equals(onErrorCallback.getMessage(), "500001")) {
                onFavouriteFailed();
            } else {
                hideProgress();
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onErrorHideProgress(FavoriteCallbackEvent.OnErrorHideProgress onErrorHideProgress) {
        EventBus.getDefault().removeStickyEvent(onErrorHideProgress);

        hideProgress();
    }

    /**
     * Sets the text shown once progress stops and gives the guide button the footer text, so its
     * next tap opens the send guide. The closing onLoadingChanged(false) may show the guide again
     * if config has a value.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMSConnectedSuccessful(SendToCarMSConnectedTextRefreshEvent.OnLoaded onLoaded) {
        EventBus.getDefault().removeStickyEvent(onLoaded);
        shareToCarButton.setOnProgressStoppedText(getString(R.string.map_sent_to_car));
        sendToCarGuideButton.setVisibility(View.GONE);
        sendToCarGuideButton.setText(R.string.send_to_car_guide_footer_button);
        onLoadingChanged(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSuccessCallback(FavoriteCallbackEvent.OnSuccessCallback onSuccessCallback) {
        EventBus.getDefault().removeStickyEvent(onSuccessCallback);
        hideProgress();
    }

    @Override
    public void onFavouriteFailed() {
        // Shows the maximum-favourites alert and reports a screen view, only while attached.
        if (getActivity() != null) {
            hideProgress();
            AppUtils.showAlertDialog(getActivity(), getString(R.string.maximum_favorites_label), getString(R.string.add_fail_label));
            trackMapsScreen();
        }
    }

    @Override
    public void onSendToCarReset() {
        // Gives the guide button connect_car_label, so a tap opens the connect guide; with no
        // config value the button stays hidden.
        shareToCarButton.setOnProgressStoppedText(getString(R.string.connect_send_label));
        String value = AppConfig.getInstance().getSendToCarGuide(AppSession.getInstance().getMapState().getSelectedVinForMap());
        if (TextUtils.isEmpty(value)) {
            sendToCarGuideButton.setVisibility(View.GONE);
        } else {
            sendToCarGuideButton.setVisibility(View.VISIBLE);
            sendToCarGuideButton.setText(R.string.connect_car_label);
        }
        onLoadingChanged(false);
    }

    @Override
    public void showError(String title, String message) {
        if (getActivity() != null) {
            hideProgress();
            AppUtils.showAlertDialog(getActivity(), title, message);
            // Only flag 1 gets the unselected text colour here; every other flag gets white.
            if (entryFlag == 1) {
                shareToCarButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.map_button_unselected_text_color));
            } else {
                shareToCarButton.setTextColor(ContextCompat.getColor(getActivity(), com.att.iot.retail.sdk.R.color.white));
            }
        }

    }

    @Override
    public String getStringRes(int resId) {
        // Returns "" while detached instead of throwing.
        if (getActivity() == null) {
            return "";
        }
        return getActivity().getString(resId);

    }

    /**
     * Needs an AppCompatActivity host holding the toolbar; the layout params cast expects the
     * toolbar inside an AppBarLayout. Flag 3 sets the dealer-search title, which trackAction and
     * onOptionsItemSelected compare against.
     */
    private void setupToolbar() {
        if (getActivity() == null) {
            return;
        }
        final Toolbar toolbar = getActivity().findViewById(R.id.toolbar_summary);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (toolbar != null && ((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);


            final AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.backicon);
            if (entryFlag == 3) {
                ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.dealer_search_hint));

            }
            // Scroll flags of 0 keep the toolbar fixed while the content scrolls.
            layoutParams.setScrollFlags(0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // navigateBack runs only for home, with entry flag 1, when the action bar's title
        // equals dealer_search_hint ignoring case. Any other item, home included, finishes the
        // host activity when attached.
        if (item.getItemId() == android.R.id.home && entryFlag == 1 && getActivity() != null && ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString().equalsIgnoreCase(getString(R.string.dealer_search_hint))) {

            navigateBack();

        } else if (getActivity() != null) {
            getActivity().finish();
        }

        // The superclass still runs after navigating back or finishing.
        return super.onOptionsItemSelected(item);
    }

    private void trackMapsScreen() {
        // Falls back to "Maps" when there is no action bar or its title is empty.
        String title = "Maps";
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null && !TextUtils.isEmpty(((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString())) {
            title = ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString();
        }

        AnalyticsTracker.getInstance().trackScreenView(title, AppUtils.getSelectedVehicle().getVIN());
    }

    /**
     * Screen name is the action bar title, or "Maps" when missing or empty; a title equal to
     * dealer_search_hint, ignoring case, is reported as "Find a Dealer". Example: flag 3 sets that
     * title, so its actions report "Find a Dealer" with vin.
     */
    private void trackAction(String event) {
        String screenName;

        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            screenName = ((AppCompatActivity) getActivity()).getSupportActionBar().getTitle().toString();
        } else {
            screenName = null;
        }

        if (TextUtils.isEmpty(screenName)) {
            screenName = "Maps";
        }
        AnalyticsTracker.getInstance().trackAction(event, (!screenName.equalsIgnoreCase(getString(R.string.dealer_search_hint)))
                ? screenName : "Find a Dealer", vin);
    }

    private void updateButtonStyle() {

        // Flags 1 and 3 show the schedule button with the unselected background; other flags hide
        // it and use the bordered background with white text.
        if (entryFlag == 1 || entryFlag == 3) {
            scheduleServiceButton.setVisibility(View.VISIBLE);
            if (getActivity() != null) {
                shareToCarButton.setEnableBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_button_unselected));
            }
            scheduleServiceButton.setOnClickListener(this);
        } else {
            scheduleServiceButton.setVisibility(View.GONE);
            if (getActivity() != null) {
                shareToCarButton.setEnableBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.button_border));
                shareToCarButton.setTextColor(ContextCompat.getColor(getActivity(), com.att.iot.retail.sdk.R.color.white));
            }
        }

    }

    /**
     * Vehicle flags come from vin, but availability in config uses the map's selected VIN. The
     * send option is hidden for 2ZSPHEV; for a unit "Y" with navi, enrollment or ownership "N";
     * for MY16; for MY17 with unit "N" or shouldHideSendToCar; and for MY21 with unit "N".
     */
    private void updateSendToCarVisibility() {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        String embeddedNavi = vehicle.getEmbeddedNavi();
        String telematicsUnit = vehicle.getTelematicsUnit();
        String enrollment = vehicle.getEnrollment();
        String ownership = vehicle.getOwnership();
        boolean hideSendToCar = false;

        if ("2ZSPHEV".equalsIgnoreCase(vehicle.getTelematicsPlatform()) || (telematicsUnit.equalsIgnoreCase("Y")
                && (embeddedNavi.equalsIgnoreCase("N") || enrollment.equalsIgnoreCase("N") || ownership.equalsIgnoreCase("N")))
                || "MY16".equalsIgnoreCase(vehicle.getTelematicsPlatform()) || ("MY17".equalsIgnoreCase(vehicle.getTelematicsPlatform())
                && (vehicle.getTelematicsUnit().equalsIgnoreCase("N") || shouldHideSendToCar(vin)))
                || ("MY21".equalsIgnoreCase(vehicle.getTelematicsPlatform())
                && vehicle.getTelematicsUnit().equalsIgnoreCase("N"))) {
            hideSendToCar = true;
        }

        if ("MY17".equalsIgnoreCase(vehicle.getTelematicsPlatform())) {
            // MY17 is decided separately: with availability, the button shows unless both checks
            // say hide. Example: unit "N" with an active subscription gives (!false || !true),
            // which is true, so it shows.
            if (AppConfig.getInstance().isSendToDestinationAvailable(AppSession.getInstance().getMapState().getSelectedVinForMap()) && (!shouldHideSendToCar(vin) || !hideSendToCar)) {
                shareToCarButton.setVisibility(View.VISIBLE);
                AppLogger.getInstance().debug("VehicleApp", "Send to destination option available for vin : " + AppSession.getInstance().getMapState().getSelectedVinForMap());
            } else {
                shareToCarButton.setVisibility(View.GONE);
                AppLogger.getInstance().debug("VehicleApp", "Send to destination option not available for vin : " + AppSession.getInstance().getMapState().getSelectedVinForMap());
            }
        } else if (AppConfig.getInstance().isSendToDestinationAvailable(AppSession.getInstance().getMapState().getSelectedVinForMap()) && !hideSendToCar) {
            shareToCarButton.setVisibility(View.VISIBLE);
            AppLogger.getInstance().debug("VehicleApp", "Send to destination option available for vin : " + AppSession.getInstance().getMapState().getSelectedVinForMap());
        } else {
            shareToCarButton.setVisibility(View.GONE);
            AppLogger.getInstance().debug("VehicleApp", "Send to destination option not available for vin : " + AppSession.getInstance().getMapState().getSelectedVinForMap());
        }
    }

    // True unless the vehicle has an active or expiring safety and security subscription.
    private boolean shouldHideSendToCar(String vin) {
        // A null list returns false, so nothing is hidden, while an empty list returns true;
        // category and status compare case-insensitively and the first matching subscription
        // decides.
        ArrayList<SubscriptionItem> subscriptions = AppConfig.getInstance().getSubscriptions(vin);
        if (subscriptions == null) {
            return false;
        }
        for (SubscriptionItem subscription : subscriptions) {
            if (subscription.getCategory().equalsIgnoreCase("SAFETY AND SECURITY")) {
                if (subscription.getStatus().equalsIgnoreCase("manage_subscription_active") || subscription.getStatus().equalsIgnoreCase("manage_subscription_expires_on")) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the same conditions as hideSendToCar but without the availability check or the MY17
     * override, so an MY17 vehicle with unit "N" hides the favourite row even when send to car
     * shows. shouldHideSendToCar is called again only for the log line.
     */
    private void updateFavouriteVisibility(String vin) {
        VmVehicleModel vehicle = StateNameResolver.getVehicleByVin(vin);
        String embeddedNavi = vehicle.getEmbeddedNavi();
        String telematicsUnit = vehicle.getTelematicsUnit();
        String enrollment = vehicle.getEnrollment();
        String ownership = vehicle.getOwnership();
        if ("2ZSPHEV".equalsIgnoreCase(vehicle.getTelematicsPlatform()) || (telematicsUnit.equalsIgnoreCase("Y")
                && (embeddedNavi.equalsIgnoreCase("N") || enrollment.equalsIgnoreCase("N") || ownership.equalsIgnoreCase("N")))
                || "MY16".equalsIgnoreCase(vehicle.getTelematicsPlatform()) || ("MY17".equalsIgnoreCase(vehicle.getTelematicsPlatform())
                && (vehicle.getTelematicsUnit().equalsIgnoreCase("N") || shouldHideSendToCar(vin)))
                || ("MY21".equalsIgnoreCase(vehicle.getTelematicsPlatform())
                && vehicle.getTelematicsUnit().equalsIgnoreCase("N"))) {
            favouriteView.setVisibility(View.GONE);
            AppLogger.getInstance().debug("VehicleApp", "favouriteOptionVisibility - shouldHideSendToCar: " + shouldHideSendToCar(vin));
        } else {
            favouriteView.setVisibility(View.VISIBLE);
            AppLogger.getInstance().debug("VehicleApp", "favouriteOptionVisibility - shouldHideSendToCar: " + shouldHideSendToCar(vin));
        }
    }

    /**
     * The schedule label appears only for flags 1 and 3 with the OS attribute, so it relies on
     * checkOsAttribute having run in bindDealer.
     */
    private void updateScheduleVisibility() {

        if ((this.entryFlag == 3
                || this.entryFlag == 1)) {
            if (hasOsAttribute) {
                dealerScheduleType.setVisibility(View.VISIBLE);
            } else {
                dealerScheduleType.setVisibility(View.GONE);
            }
        } else {
            dealerScheduleType.setVisibility(View.GONE);
        }

    }
}
