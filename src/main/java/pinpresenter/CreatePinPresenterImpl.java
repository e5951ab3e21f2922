/*
 * Opens the re-enter step once the first PIN is typed. Nothing is fetched, so start and stop are
 * empty.
 */
package pinpresenter;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ralvivia.common.module.updatepin.createpin.view.fragment.ReEnterPinFragment;
import com.ralvivia.common.utils.FragmentUtils;
import com.ralvivia.hondalink.connect.R;

import pincontract.CreatePinPresenter;
import pinview.CreatePinViewWrapper;

/**
 * Takes the new PIN on to the re-enter step, on the back stack above the first step.
 */
public class CreatePinPresenterImpl implements CreatePinPresenter {

    public CreatePinPresenterImpl(CreatePinViewWrapper view) {
        // The presenter attaches itself to the view as soon as it is built.
        view.bind(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void createPin(Activity activity, String pin, String pageCallType, String vin) {
        ReEnterPinFragment reEnterPinFragment = ReEnterPinFragment.newInstance(pin, pageCallType, vin);
        // This instance is not stored here; its constructor hands it to the fragment through
        // setPresenter.
        new PinPresenterImpl(reEnterPinFragment, vin);
        // The activity must be a FragmentActivity for this cast to succeed. The tag is the
        // fragment's simple class name.
        FragmentUtils.addFragment(((FragmentActivity) activity).getSupportFragmentManager(), reEnterPinFragment,
                R.id.contentFrameCreatePin, ReEnterPinFragment.class.getSimpleName());
    }
}
