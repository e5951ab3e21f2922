/*
 * Shows feature names in a RecyclerView, one text row per feature. The inflater is taken once from
 * the activity at construction and reused for every row. The list is held as given in a final
 * field and has no setter, so it can't be replaced later.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.module.dtcu.complimentrytrial.model.ComplimentaryTrialPackage.FeatureListItem;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

/**
 * The link features of the complimentary trial packages, one row with its name each.
 */
public class LinkFeatureAdapter extends RecyclerView.Adapter<LinkFeatureAdapter.FeatureHolder> {
    private final List<FeatureListItem> features;
    private final LayoutInflater inflater;

    public LinkFeatureAdapter(List<FeatureListItem> features, Activity activity) {
        this.features = features;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public FeatureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FeatureHolder(inflater.inflate(R.layout.item_link_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureHolder holder, int position) {
        // Only the name is bound, and the position indexes straight into the list given at
        // construction.
        holder.name.setText(features.get(position).getName());
    }

    @Override
    public int getItemCount() {
        // The count follows the list's current size, so after the caller changes that list the
        // adapter must be notified.
        return features.size();
    }

    static final class FeatureHolder extends RecyclerView.ViewHolder {
        final TextView name;

        FeatureHolder(View row) {
            super(row);
            name = row.findViewById(R.id.tv_feature_name);
        }
    }
}
