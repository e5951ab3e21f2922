package termspresentermodule;

import android.app.Activity;
import android.content.Intent;


import base.BackendPresenter;
import module.subscription.pinverification.view.activity.PinVerificationActivity;
import module.subscription.termsandconditions.view.fragment.SubscriptionTermsAndConditionsFragment;
import termsmodule.TermsModule;

/**
 * Loads a subscription program's terms and, once they are accepted, asks for the PIN that
 * confirms the change.
 */
public class TermsPresenterModule extends BackendPresenter {
    private final SubscriptionTermsAndConditionsFragment view;

    public TermsPresenterModule(TermsModule module) {
        this.view = module.getView();
        view.setPresenter(this);
    }

    public void loadTerms(String vin, String program) {
        send(api().getSubscriptionTerms(vin, program),
                terms -> view.showTerms(terms.getTitle(), terms.getContent()), error -> view.showLoadError());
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
