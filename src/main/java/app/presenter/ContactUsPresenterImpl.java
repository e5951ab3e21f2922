/*
 * Presenter for a contact screen that forwards start, stop, translation and contact data to an
 * interactor set through attachView. It also rewrites text before passing it to
 * ConnectionUtils.showText. None of the interactor calls check for null, so attachView must run
 * before start.
 */
package app.presenter;

import com.google.android.apps.auto.sdk.CarActivity;
import com.ralvivia.common.model.vehiclesupport.contactus.ContactUsOld;
import com.ralvivia.hondalink.connect.R;

import app.broadcast.ConnectionUtils;

import app.presenter.contract.ContactUsInteractor;
import app.presenter.contract.ContactUsPresenter;
import app.presenter.contract.ContactUsView;

public class ContactUsPresenterImpl implements ContactUsPresenter {
	
	private ContactUsInteractor interactor;
	private ContactUsView view;

	public ContactUsPresenterImpl(ContactUsView view) {
		this.view = view;
		view.setPresenter(this);		
	}

	@Override
	public void start() {
		// Throws if called before an interactor is attached.
		interactor.start();
	}

	@Override
	public void stop() {
		interactor.stop();		
	}

	public void setInteractor(ContactUsInteractor interactor) {
		this.interactor = interactor;		
	}

	@Override
	public String translate(String value) {
		return interactor.translate(value);
	}

	@Override
	public ContactUsOld getContactUs() {
		return interactor.getContactUs();
	}

	@Override
	public void attachView(Object view) {
		// The argument is cast to ContactUsInteractor; anything else throws ClassCastException.
		setInteractor((ContactUsInteractor) view);		
	}

	@Override
	public void showLocalizedText(CarActivity carContext, String text) {
		// replaceAll reads the resource string as a regular expression and the replacement as a
		// pattern where $ and backslash are special, then replaces every match.
		String newText = text.contains(carContext.getString(R.string.mynsx))
				? text.replaceAll(carContext.getString(R.string.mynsx), carContext.getString(R.string.mynsx_replacement_value))
				: text;
		ConnectionUtils.showText(carContext, newText);
	}
}
