/*
 * Shows a vehicle's subscription packages in a RecyclerView, one row each, with the package name
 * and a localized active or inactive label. Rows are inflated with the activity's inflater. The
 * adapter holds the caller's list by reference, and setItems swaps it whole and redraws every row.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel.SubscriptionPackage;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;

/**
 * The subscription packages of a vehicle, each with its status.
 */
public class EnrollmentAdapter extends RecyclerView.Adapter<EnrollmentAdapter.PackageHolder> {
    private final Activity activity;
    private ArrayList<SubscriptionPackage> items;

    public EnrollmentAdapter(ArrayList<SubscriptionPackage> items, Activity activity, String vin) {
        this.items = items;
        this.activity = activity;
    }

    /**
     * The new list is kept as given, so later changes made to it only show once the adapter is
     * notified again.
     */
    public void setItems(ArrayList<SubscriptionPackage> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PackageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent so its layout params apply, with attachToRoot
        // false because RecyclerView attaches the row itself.
        return new PackageHolder(LayoutInflater.from(activity).inflate(R.layout.item_subscription_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PackageHolder holder, int position) {
        SubscriptionPackage item = items.get(position);
        holder.name.setText(item.getName());
        // The status is compared without case, so "active" also gets the active label, while a
        // null or any other status gets the inactive one.
        holder.status.setText("ACTIVE".equalsIgnoreCase(item.getStatus()) ? R.string.package_active : R.string.package_inactive);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class PackageHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView status;

        PackageHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_package_name);
            status = view.findViewById(R.id.tv_package_status);
        }
    }
}
