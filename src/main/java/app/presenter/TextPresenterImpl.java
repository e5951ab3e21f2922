/*
 * Presenter that sends text encoding, decoding and context saving to an interactor and displays
 * text through the view. attachView must run before encodeText, decodeText or saveContext, because
 * those calls use the interactor without a null check.
 */
package app.presenter;

import android.content.Context;

import app.presenter.contract.TextInteractor;
import app.presenter.contract.TextPresenter;
import app.presenter.contract.TextView2;

public class TextPresenterImpl implements TextPresenter {
	
	private final TextView2 view;
	private TextInteractor interactor;

	public TextPresenterImpl(TextView2 view) {
		this.view = view;
		view.setPresenter(this);
	}

	@Override
	public String encodeText(String text) {
		// The result comes straight from the interactor.
		return interactor.encodeText(text);
	}

	@Override
	public String decodeText(String text) {
		return interactor.decodeText(text);
	}

	public void setInteractor(TextInteractor interactor) {
		this.interactor = interactor;		
	}

	@Override
	public void attachView(Object view) {
		// The argument is cast to TextInteractor; anything else throws ClassCastException.
		setInteractor((TextInteractor) view);		
	}

	@Override
	public void showText(String translatedText, String vinId) {
		view.showText(translatedText, vinId);		
	}

	@Override
	public void saveContext(Context context) {
		interactor.saveContext(context);		
	}

}
