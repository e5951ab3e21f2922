/*
 * Lists geofences for deletion, each row with a check box. The picked state lives on each geofence
 * object, not in the adapter, so it survives rebinding and is what the caller reads back. Binding
 * chooses each row's label, and a row tap flips that geofence's selected flag, updates the box,
 * and reports whether any geofence in the whole list is now picked.
 */
package adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.hondalink.connect.R;

import java.util.List;

/**
 * The geofences with a check box each; a tap picks or unpicks one and tells the listener whether
 * any is picked. Boundary alerts show their nickname, other geofences their address.
 */
public class GeoFenceDeleteAdapter extends RecyclerView.Adapter<GeoFenceDeleteAdapter.Holder> {
    /**
     * Called after every tap with true when at least one geofence in the list is picked, and false
     * when none is.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean anySelected);
    }

    private final List<VmGeoFenceResponse> geofences;
    private final Activity activity;
    private final SelectionListener listener;
    private final boolean showNickname;

    /**
     * The list is taken as a raw List and read as geofence responses. The listener may be null, in
     * which case a tap only updates the check box.
     */
    public GeoFenceDeleteAdapter(List geofences, Activity activity, SelectionListener listener, boolean showNickname) {
        this.geofences = geofences;
        this.activity = activity;
        this.listener = listener;
        this.showNickname = showNickname;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_geofence_delete, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VmGeoFenceResponse geofence = geofences.get(position);
        // The nickname is used only when asked for and the first schedule exists and has a name.
        // For example, showNickname true with an empty schedule list falls back to the address of
        // the circle's centre.
        boolean named = showNickname && geofence.getSchedules() != null && !geofence.getSchedules().isEmpty()
                && geofence.getSchedules().get(0).getName() != null;
        holder.name.setText(named ? geofence.getSchedules().get(0).getName() : geofence.getCircle().getCenter().getAddress());
        holder.check.setChecked(geofence.isSelected());
        // The click listener is set anew on each bind and captures this geofence, so a recycled
        // row always acts on the item it now shows.
        holder.itemView.setOnClickListener(v -> {
            geofence.setSelected(!geofence.isSelected());
            holder.check.setChecked(geofence.isSelected());
            if (listener != null) {
                listener.onSelectionChanged(anySelected());
            }
        });
    }

    /**
     * Scans the list and stops at the first picked geofence; an empty list gives false.
     */
    private boolean anySelected() {
        for (VmGeoFenceResponse geofence : geofences) {
            if (geofence.isSelected()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return geofences == null ? 0 : geofences.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_geofence_name);
            check = itemView.findViewById(R.id.cb_geofence);
        }
    }
}
