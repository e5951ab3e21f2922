/*
 * Shows charging networks as check box rows and keeps the ticked names in its own set, which tick
 * rebuilds from the selected and excluded lists. updateSelections stores those lists and the
 * enabled flag, then rebuilds the set without select-all; subclasses can call tick(true) instead.
 * A row tap, honoured only while enabled, flips one name in the set and reports it as selected or
 * excluded, leaving the selected and excluded lists untouched.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.hondalink.connect.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The charging networks, one checkbox row each: a tap ticks or un-ticks a network and tells the
 * listener; the rows can be tapped only while the list is enabled.
 */
public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.NetworkHolder> {

    /** Told of each network that the user ticks or un-ticks. */
    public interface NetworkSelectionListener {
        void onNetworkSelected(String name);

        void onNetworkExcluded(String name);
    }

    private final List<String> networks;
    private final NetworkSelectionListener listener;
    /**
     * Holds the names currently ticked; as a set, a network listed twice is ticked or un-ticked as
     * one.
     */
    private final Set<String> checked = new HashSet<>();
    private List<String> selected;
    private List<String> excluded;
    private boolean enabled;

    public NetworkAdapter(boolean enabled, List<String> networks, NetworkSelectionListener listener,
                          List<String> selected, List<String> excluded) {
        this.networks = networks;
        this.listener = listener;
        // Construction goes through updateSelections, so the first ticks follow the same rules as
        // later updates; networks must be assigned first because tick iterates it.
        updateSelections(selected, excluded, enabled);
    }

    /** Shows the selected networks ticked. */
    public void updateSelections(List<String> selected, List<String> excluded, boolean enabled) {
        this.selected = selected;
        this.excluded = excluded;
        this.enabled = enabled;
        tick(false);
    }

    /**
     * Ticks the selected networks and, with allSelected, every network that is not excluded.
     */
    protected void tick(boolean allSelected) {
        checked.clear();
        for (String name : networks) {
            // && binds tighter than ||, so a name is ticked when it is selected, or when
            // allSelected is true and it is not excluded. For example, selected [A], excluded [B]
            // and allSelected true tick A and C but not B.
            if (selected.contains(name) || allSelected && !excluded.contains(name)) {
                checked.add(name);
            }
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public NetworkHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NetworkHolder holder = new NetworkHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_network, parent, false));
        // The click handler is attached once per holder and reads the holder's current adapter
        // position, so it still finds the right network after rebinding.
        holder.itemView.setOnClickListener(v -> {
            if (!enabled) {
                return;
            }
            String name = networks.get(holder.getAdapterPosition());
            // Set.add returns false when the name is already present, which marks an un-tick; the
            // name is then removed.
            boolean tick = checked.add(name);
            if (!tick) {
                checked.remove(name);
            }
            holder.checkBox.setChecked(tick);
            if (tick) {
                listener.onNetworkSelected(name);
            } else {
                listener.onNetworkExcluded(name);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull NetworkHolder holder, int position) {
        String name = networks.get(position);
        holder.name.setText(name);
        holder.checkBox.setChecked(checked.contains(name));
        // Enabled is applied to both the row and the box so neither responds while disabled; the
        // click handler also checks the flag.
        holder.itemView.setEnabled(enabled);
        holder.checkBox.setEnabled(enabled);
    }

    @Override
    public int getItemCount() {
        return networks.size();
    }

    static class NetworkHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox checkBox;

        NetworkHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_network_name);
            checkBox = view.findViewById(R.id.cb_network);
        }
    }
}
