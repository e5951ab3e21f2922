package grouping;

import com.ralvivia.common.model.dashboard.response.remotedashboard.bev.VmBevCommuteScheduleEnabled;
import com.ralvivia.common.module.dtcu.chargeschedule.view.fragment.CommuteScheduleFragment;

import java.util.function.Function;

/**
 * Groups charge schedules that differ only in their day: same departure time, target charge and
 * cabin setting.
 */
public class ScheduleKeyMapper implements Function<VmBevCommuteScheduleEnabled, String> {
    @Override
    public String apply(VmBevCommuteScheduleEnabled schedule) {
        return CommuteScheduleFragment.scheduleKey(schedule);
    }
}
