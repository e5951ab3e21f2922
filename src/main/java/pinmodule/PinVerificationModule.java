package pinmodule;

import module.subscription.pinverification.view.fragment.PinVerificationFragment;
import pincontract.PinVerificationView;

/**
 * The PIN verification screen, as its presenter sees it.
 */
public class PinVerificationModule {
    private final PinVerificationView view;

    public PinVerificationModule(PinVerificationFragment fragment) {
        this.view = fragment;
    }

    public PinVerificationView getView() {
        return view;
    }
}
