/*
 * Binds the five views of the link-package features layout once, at construction, by looking each
 * one up by id. Every data-binding hook is a no-op, so nothing is re-bound, observed or set after
 * that.
 */
package binding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.hondalink.connect.R;

/**
 * The binding of layout fragment_link_package_features, written by hand in place of the one that
 * Android's data-binding compiler generates (there is none here): its views, no variables.
 */
public class FragmentLinkPackageFeaturesBinding extends ViewDataBinding {
    public final TextView footerText;
    public final TextView activateText;
    public final View dataSharingGuide;
    public final View activateTrialButton;
    public final RecyclerView featureList;

    public FragmentLinkPackageFeaturesBinding(DataBindingComponent component, View root) {
        // The 0 is the count of observable local fields; with no variables there is nothing to
        // watch.
        super(component, root, 0);
        // Each lookup gives null if the id is missing from root, so root must be inflated from
        // this layout.
        footerText = root.findViewById(R.id.footer_text);
        activateText = root.findViewById(R.id.activate_text);
        dataSharingGuide = root.findViewById(R.id.enable_vehicle_data_sharing_guide);
        activateTrialButton = root.findViewById(R.id.btn_activate_trial);
        featureList = root.findViewById(R.id.feature_list);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing ever queues a binding, so there is never one pending.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any variable id is refused with false, since the layout declares no variables.
        return false;
    }
}
