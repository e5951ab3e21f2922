/*
 * Presenter for the device list screen. Loading state, devices, dealer info and appointments go
 * straight to the view. Refresh, clear, disconnect and the lifecycle calls go to an interactor set
 * through attachView. None of the interactor calls check for null, so attachView must come first.
 * createIntentFilter supplies the broadcast actions the screen listens for.
 */
package app.presenter;

import android.content.IntentFilter;

import com.ralvivia.common.app.datamanager.model.dealerresponse.VmDealerInfoResponse;
import com.ralvivia.common.app.datamanager.model.serviceappointment.VmServiceAppointmentList;

import app.presenter.contract.MyqDevicesInteractor;
import app.presenter.contract.MyqDevicesPresenter;
import app.presenter.contract.MyqDevicesView;

import java.util.List;

public class MyqDevicesPresenterImpl implements MyqDevicesPresenter {
	
	/**
	 * Receives every display call; it is never replaced after construction.
	 */
	private final MyqDevicesView view;
	private MyqDevicesInteractor interactor;

	public MyqDevicesPresenterImpl(MyqDevicesView view) {
		this.view = view;
		view.setPresenter(this);
	}
	

	@Override
	public void setLoading(boolean loading) {
		view.setLoading(loading);
	}


	@Override
	public void refreshDevices() {
		// Results come back through showDevices or showDeviceList, not as a return value.
		interactor.refreshDevices();
	}


	@Override
	public void clearDevices() {
		interactor.clearDevices();
	}


	@Override
	public void showDealerInfo(VmDealerInfoResponse dealerInfo) {
		view.showDealerInfo(dealerInfo);		
	}

	@Override
	public void showAppointments(VmServiceAppointmentList upcomingAppointments) {
		view.showAppointments(upcomingAppointments);		
	}


	@Override
	public void onDisconnect() {
		// Calls the interactor's disconnect, whose name differs from this method's.
		interactor.disconnect();
	}


	@Override
	public void start() {
		interactor.start();		
	}


	@Override
	public void stop() {
		interactor.stop();		
	}


	public void setInteractor(MyqDevicesInteractor interactor) {
		this.interactor = interactor;		
	}


	@Override
	public IntentFilter createIntentFilter() {
		// Builds a new filter on each call with three actions: device list, phone login and
		// connection error.
		IntentFilter filters = new IntentFilter();
		filters.addAction("com.ralvivia.ACTION_MYQ_DEVICES_LIST");
		filters.addAction("com.ralvivia.ACTION_PHONE_MYQ_LOGIN");
		filters.addAction("com.ralvivia.ACTION_CONNECTION_ERROR");
		return filters;
	}


	@Override
	public void attachView(Object view) {
		// The argument is cast to MyqDevicesInteractor; anything else throws ClassCastException.
		setInteractor((MyqDevicesInteractor) view);
	}


	@Override
	public void showDevices(List devices) {
		view.showDevices(devices);
	}


	@Override
	public void showDeviceList(List fragments, boolean b) {
		// The flag passes through to the view unchanged.
		view.showDeviceList(fragments, b);
	}
}
