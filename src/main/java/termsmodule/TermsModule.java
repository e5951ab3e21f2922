package termsmodule;

import module.subscription.termsandconditions.view.fragment.SubscriptionTermsAndConditionsFragment;

/**
 * The subscription terms screen, as its presenter sees it.
 */
public class TermsModule {
    private final SubscriptionTermsAndConditionsFragment view;

    public TermsModule(SubscriptionTermsAndConditionsFragment fragment) {
        this.view = fragment;
    }

    public SubscriptionTermsAndConditionsFragment getView() {
        return view;
    }
}
