/*
 * Stateless presenter that forwards every connection call to the matching static method of
 * ConnectionUtils. The view is used only to register this presenter and is not kept.
 */
package app.presenter;

import android.content.Context;
import android.content.ServiceConnection;

import com.google.android.apps.auto.sdk.CarActivity;

import app.broadcast.ConnectionUtils;

import app.presenter.contract.ConnectionPresenter;
import app.presenter.contract.ConnectionView;

public class ConnectionPresenterImpl implements ConnectionPresenter {

	/**
	 * No field holds the view, so later calls never reach it.
	 */
	public ConnectionPresenterImpl(ConnectionView view) {
		view.setPresenter(this);
	}

	public void connectWithToken(CarActivity carContext, String token) {
		ConnectionUtils.connect(carContext, token);
	}

	public void disconnectWithToken(CarActivity carContext, String token) {
		ConnectionUtils.disconnect(carContext, token);
	}
	
	public void startConnection(Context context) {
		ConnectionUtils.startConnection(context);
	}

	public void sendConnectionMessage(Context context, String message) {
		ConnectionUtils.sendMessage(context, message);
	}

	public void bindConnectionService(Context context, ServiceConnection connection) {
		ConnectionUtils.bindService(context, connection);
	}


}
