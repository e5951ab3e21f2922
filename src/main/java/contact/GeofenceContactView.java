package contact;

/**
 * The geofence contact's phone number screen as its presenter sees it.
 */
public interface GeofenceContactView {
    void setPresenter(Object presenter);

    void showError(String errorCode, String errorMessage);

    void showProgress();

    void hideProgress();
}
