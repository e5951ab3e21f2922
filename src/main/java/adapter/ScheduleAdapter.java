/*
 * Shows charge schedules grouped into rows, each group a list of schedules stored as a map value.
 * updateData copies the map into a TreeMap, so rows follow the keys' natural string order, and
 * keeps only the value lists. A row shows the first schedule's time and details, every schedule's
 * day, and a switch that is on only when the whole group is enabled. Flipping the switch sets
 * every schedule in the group and hands the group to the listener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvivia.common.model.dashboard.response.remotedashboard.bev.VmBevCommuteScheduleEnabled;
import com.ralvivia.hondalink.connect.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The charge schedules, one row per group of schedules that differ only in their day, earliest
 * departure first: the departure time, the target charge and cabin setting, the days and a switch.
 * A tap on the row or its switch turns the group's schedules on or off and tells the listener.
 */
public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ScheduleHolder> {

    /** Told of the schedules whose switch the user changed. */
    public interface ScheduleAdapterListener {
        /**
         * count is the group's size, and schedules is the group itself with its enabled flags
         * already changed.
         */
        void onSchedulesChanged(int count, List schedules);
    }

    private final Context context;
    private final ScheduleAdapterListener listener;
    private final List<List<VmBevCommuteScheduleEnabled>> groups = new ArrayList<>();

    public ScheduleAdapter(Map groups, Context context, ScheduleAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        updateData(groups);
    }

    @SuppressWarnings("unchecked")
    public void updateData(Map groups) {
        // A null map leaves the adapter empty. Keys are sorted as Strings, so keys "b" and "a" put
        // the "a" group first.
        this.groups.clear();
        if (groups != null) {
            this.groups.addAll(new TreeMap<String, List<VmBevCommuteScheduleEnabled>>(groups).values());
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ScheduleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ScheduleHolder(LayoutInflater.from(context).inflate(R.layout.item_charge_schedule, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ScheduleHolder holder, int position) {
        List<VmBevCommuteScheduleEnabled> group = groups.get(position);
        // Each group must hold at least one schedule; its first one supplies the time, the charge
        // level and the cabin setting for the row.
        VmBevCommuteScheduleEnabled first = group.get(0);
        List<String> days = new ArrayList<>();
        boolean enabled = true;
        for (VmBevCommuteScheduleEnabled schedule : group) {
            days.add(schedule.getDay());
            // The switch is on only when every schedule is enabled, so a single disabled day turns
            // it off.
            enabled &= schedule.isEnabled();
        }
        holder.time.setText(first.getDepartTime());
        holder.details.setText(context.getString(R.string.txt_schedule_details, first.getTargetChargeLevel(),
                first.getCabinPreconditioningSetting()));
        holder.days.setText(String.join(", ", days));
        // The old listener is cleared before setChecked, so showing the bound state on a recycled
        // row doesn't fire onToggled for that row's previous group.
        holder.toggle.setOnCheckedChangeListener(null);
        holder.toggle.setChecked(enabled);
        holder.toggle.setOnCheckedChangeListener((button, checked) -> onToggled(group, checked));
        // A row tap toggles the switch, which fires the switch's listener, so a row tap and a
        // switch tap both reach onToggled once.
        holder.itemView.setOnClickListener(v -> holder.toggle.toggle());
    }

    private void onToggled(List<VmBevCommuteScheduleEnabled> group, boolean checked) {
        for (VmBevCommuteScheduleEnabled schedule : group) {
            schedule.setEnabled(checked);
        }
        // The listener is called on every change, including when a partly enabled group is
        // switched on and all of its schedules become enabled.
        listener.onSchedulesChanged(group.size(), group);
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    static class ScheduleHolder extends RecyclerView.ViewHolder {
        final TextView time, details, days;
        final SwitchCompat toggle;

        ScheduleHolder(View view) {
            super(view);
            time = view.findViewById(R.id.tv_schedule_time);
            details = view.findViewById(R.id.tv_schedule_details);
            days = view.findViewById(R.id.tv_schedule_days);
            toggle = view.findViewById(R.id.sw_schedule);
        }
    }
}
