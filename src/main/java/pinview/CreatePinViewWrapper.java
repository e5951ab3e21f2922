package pinview;

import com.ralvivia.common.module.updatepin.createpin.view.fragment.CreatePinFragment;

import pincontract.CreatePinContract;
import pincontract.CreatePinPresenter;

/**
 * The first PIN step's view, as its presenter sees it.
 */
public class CreatePinViewWrapper {
    private final CreatePinContract view;

    public CreatePinViewWrapper(CreatePinFragment fragment) {
        this.view = fragment;
    }

    public void bind(CreatePinPresenter presenter) {
        view.setPresenter(presenter);
    }
}
