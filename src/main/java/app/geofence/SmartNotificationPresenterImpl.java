package app.geofence;

import android.app.Activity;
import android.content.Context;

import com.ralvivia.common.module.gdo.smartnotification.view.fragments.SmartNotificationFragment;
import com.ralvivia.common.module.gdo.smartnotification.view.fragments.SmartNotificationLocationFragment;
import com.ralvivia.common.module.gdo.smartnotification.view.fragments.SmartNotificationSetLocationFragment;
import com.ralvivia.common.utils.AppUtils;

import app.navigation2.LocationNavigation;
import app.navigation2.SettingsNavigation;
import app.navigation2.SmartNotificationNavigation;

import app.geofence.contract.SmartNotificationInteractor;
import app.geofence.contract.SmartNotificationPresenter;
import app.geofence.contract.SmartNotificationView;

public class SmartNotificationPresenterImpl implements SmartNotificationPresenter {
	
	private final SmartNotificationView view;
	/**
	 * Null until attachView or setInteractor runs.
	 */
	private SmartNotificationInteractor interactor;

	public SmartNotificationPresenterImpl(SmartNotificationView view) {
		this.view = view;
		view.setPresenter(this);
	}

	public void setInteractor(SmartNotificationInteractor interactor) {
		this.interactor = interactor;		
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void checkLocationPermission() {
		// Throws ClassCastException if the view is not a SmartNotificationLocationFragment; a
		// detached fragment gets neither navigation nor the unsupported message.
		if (((SmartNotificationLocationFragment) view).getActivity() == null) {
			return;
		}
		// On a supported version the app details settings open; otherwise the view shows its
		// unsupported state.
		if (AppUtils.isVersionSupported()) {
			LocationNavigation.openAppDetailsSettings(((SmartNotificationLocationFragment) view).getActivity());
		} else {
			view.showUnsupported();
		}
	}

	@Override
	public void openLocationSettings(Activity host) {
		LocationNavigation.openSmartNotificationLocation(host);		
	}

	@Override
	public void requestLocationPermission(Activity activity) {
		LocationNavigation.openLocationAccessInfo(activity);
	}

	@Override
	public void checkLocationSetup() {
		if (((SmartNotificationLocationFragment) view).getActivity() == null) {
			return;
		}
		if (AppUtils.isVersionSupported()) {
			LocationNavigation.openManageApplications(((SmartNotificationLocationFragment) view).getActivity());
		} else {
			view.showUnsupported();
		}		
	}

	@Override
	public void checkNotificationPermission() {
		// Unlike the location checks, this cast needs the view to be a SmartNotificationFragment.
		if (((SmartNotificationFragment) view).getActivity() == null) {
			return;
		}
		if (AppUtils.isVersionSupported()) {
			SmartNotificationNavigation.openSmartNotificationLocationPage(((SmartNotificationFragment) view).getActivity());
			
		} else {
			view.showUnsupported();
		}
	}

	@Override
	public void handleContext(Context context) {
		// Uses instanceof instead of a cast, so it accepts either fragment type. With a supported
		// version and a view of neither type, nothing happens.
		if (AppUtils.isVersionSupported()) {
			if (view instanceof SmartNotificationFragment) {
				// Both branches open the same completion screen; only the way the activity is
				// obtained differs.
				if (((SmartNotificationFragment) view).getActivity() != null) {
					SettingsNavigation.openSmartNotificationComplete(((SmartNotificationFragment) view).getActivity());
				} 
			} else if (view instanceof SmartNotificationSetLocationFragment) {
				if (((SmartNotificationSetLocationFragment) view).getActivity() != null) {
					SettingsNavigation.openSmartNotificationComplete(((SmartNotificationSetLocationFragment) view).getActivity());
				}
			}			
		} else {
			view.showUnsupported();
		}		
	}
	
	@Override
	public void openNotificationSettings(Activity activity) {
		LocationNavigation.openMyQGarageReload(activity);
	}

	@Override
	public void showPermissionState(Activity host, boolean isFromLocationSetup) {
		LocationNavigation.openGeofenceMaps(host, isFromLocationSetup);		
	}

	@Override
	public void attachView(Object view) {
		// The argument is cast to SmartNotificationInteractor and stored as the interactor;
		// anything else throws ClassCastException.
		setInteractor((SmartNotificationInteractor) view);		
	}
	
	@Override
	public void setNotificationEnabled(boolean enable) {
		onPause();
		// No null check, so this throws if no interactor has been attached.
		interactor.setNotificationEnabled(enable);
	}
}
