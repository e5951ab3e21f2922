package termspresentermodule;

import android.app.Activity;
import android.content.Intent;

import com.ralvivia.common.app.HondaApplication;

import base.LifecyclePresenter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import module.subscription.pinverification.view.activity.PinVerificationActivity;
import module.subscription.termsandconditions.view.fragment.SubscriptionTermsAndConditionsFragment;
import termsmodule.TermsModule;

/**
 * Loads a subscription program's terms and, once they are accepted, asks for the PIN that
 * confirms the change.
 */
public class TermsPresenterModule implements LifecyclePresenter {
    private final SubscriptionTermsAndConditionsFragment view;
    private final CompositeDisposable requests = new CompositeDisposable();

    public TermsPresenterModule(TermsModule module) {
        this.view = module.getView();
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        requests.clear();
    }

    public void loadTerms(String vin, String program) {
        requests.add(HondaApplication.getInstance().getApiService().getSubscriptionTerms(vin, program)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(terms -> view.showTerms(terms.getTitle(), terms.getContent()),
                        error -> view.showLoadError()));
    }

    /** Opens the PIN verification with the same vehicle, status and program. */
    public void acceptTerms(Activity activity, String vin, String status, String program) {
        Intent intent = new Intent(activity, PinVerificationActivity.class);
        intent.putExtra("vin_number", vin);
        intent.putExtra("key_intent_opt_aubscription_status", status);
        intent.putExtra("key_intent_program_name", program);
        activity.startActivity(intent);
    }
}
