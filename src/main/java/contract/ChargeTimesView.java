package contract;

import com.ralvivia.common.model.chargeschedule.preferredchargetimes.SetPreferredChargeTimesRequest;

/**
 * The preferred charge times screen as its presenter sees it.
 */
public interface ChargeTimesView {
    void setPresenter(Object presenter);

    void onPreferredTimesSaved(SetPreferredChargeTimesRequest request);

    void onStartAfterEnd();

    void onStartEqualsEnd();
}
