/*
 * Presenter that lets a view register and unregister broadcast receivers through an interactor. It
 * also supplies the intent filters for those receivers from BroadcastActions. The interactor comes
 * from attachView and is used without null checks.
 */
package app.presenter;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import app.broadcast.BroadcastActions;

import app.presenter.contract.ReceiverInteractor;
import app.presenter.contract.ReceiverPresenter;
import app.presenter.contract.ReceiverView;

import app.receiver.ReceiverArgs;

public class ReceiverPresenterImpl implements ReceiverPresenter {
	private final ReceiverView view;
	/**
	 * Null until attachView or setInteractor runs.
	 */
	private ReceiverInteractor interactor;

	public ReceiverPresenterImpl(ReceiverView view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public void setLoading(boolean loading) {
		view.setLoading(loading);
	}

	@Override
	public void registerReceivers(ReceiverArgs args, BroadcastReceiver locationReceiver,
			BroadcastReceiver lockReceiver) {
		// The receivers and args go to the interactor unchanged; pairing each one with a filter
		// happens there.
		interactor.registerReceivers(args, locationReceiver, lockReceiver);
	}

	@Override
	public void start() {
		interactor.start();
	}

	@Override
	public void stop() {
		interactor.stop();
	}

	@Override
	public void attachView(Object view) {
		// The argument is cast to ReceiverInteractor; anything else throws ClassCastException.
		setInteractor((ReceiverInteractor) view);
	}


	public void setInteractor(ReceiverInteractor interactor) {
		this.interactor = interactor;
	}

	@Override
	public IntentFilter getConnectFilter() {
		// The connect filter comes from createLogoutFilter, and the disconnect filter below comes
		// from createDeviceListFilter.
		return BroadcastActions.createLogoutFilter();
	}

	@Override
	public IntentFilter getDisconnectFilter() {
		return BroadcastActions.createDeviceListFilter();
	}

	@Override
	public void unregisterReceivers(ReceiverArgs args, BroadcastReceiver connectReceiver, BroadcastReceiver disconnectReceiver) {
		// Should receive the same receiver objects that were registered, since the interactor does
		// the unregistering.
		interactor.unregisterReceivers(args, connectReceiver, disconnectReceiver);
	}
}
