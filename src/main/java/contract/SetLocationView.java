package contract;

import com.ralvivia.common.constants.AppConstants;

/**
 * The set-home-location screen as its presenter sees it.
 */
public interface SetLocationView {
    void setPresenter(Object presenter);

    void onLocationSetSuccess();

    void onLocationSetFailure();

    void showNoNetworkAlert(String message);

    void onError(String message, AppConstants.ErrorCode error, String messageCode);
}
