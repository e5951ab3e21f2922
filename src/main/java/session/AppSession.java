package session;

import android.location.Location;

import com.ralvivia.common.app.datamanager.model.VmDealerInfoResponse;
import com.ralvivia.common.app.datamanager.model.VmFindMyCar;
import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.app.datamanager.model.VmUserInfoModel;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * What the app holds in memory while it runs: the account's vehicles and the state that one
 * screen leaves for the next.
 */
public final class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    private final VehicleData vehicleData = new VehicleData();
    private final VehicleDetails vehicleDetails = new VehicleDetails();
    private final UserSession userSession = new UserSession();
    private final Subscription subscription = new Subscription();
    private final UserProfileData userProfileData = new UserProfileData();
    private final FilterSettings filterSettings = new FilterSettings();
    private final MapState mapState = new MapState();
    private final DealerData dealerData = new DealerData();
    private final Profile profile = new Profile();
    private final GeofenceData geofenceData = new GeofenceData();
    private final VinStatus vinStatus = new VinStatus();
    private final SessionState sessionState = new SessionState();
    private String vin;
    private boolean vehicleEnrolled;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return INSTANCE;
    }

    public VehicleData getVehicleData() {
        return vehicleData;
    }

    public VehicleDetails getVehicleDetails() {
        return vehicleDetails;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    /** The charging station filter of the map. */
    public FilterSettings getFilterSettings() {
        return filterSettings;
    }

    public MapState getMapState() {
        return mapState;
    }

    public DealerData getDealerData() {
        return dealerData;
    }

    public Profile getProfile() {
        return profile;
    }

    /** The vehicle's geofences and the week days being picked for one. */
    public GeofenceData getGeofenceData() {
        return geofenceData;
    }

    /** The vehicle whose status the charge screens show, as the backend last reported it. */
    public VinStatus getVinStatus() {
        return vinStatus;
    }

    public SessionState getSessionState() {
        return sessionState;
    }

    public UserProfileData getUserProfileData() {
        return userProfileData;
    }

    /** What the vehicle the app works on last reported. */
    public DashboardData getDashboardData() {
        return new DashboardData(vehicleData.vehicleModelList.isEmpty() ? null : vehicleData.vehicleModelList.get(0));
    }

    /** The account's vehicles as the garage screens see them. */
    public VehicleState getVehicle() {
        return new VehicleState(vehicleData.vehicleModelList);
    }

    public Subscription getSubscription() {
        return subscription;
    }

    /** Whether news of an enrollment is still to be shown. */
    public void setVehicleEnrolled(boolean vehicleEnrolled) {
        this.vehicleEnrolled = vehicleEnrolled;
    }

    /** The vehicle in the enrollment flow. */
    public void setVin(String vin) {
        this.vin = vin;
    }

    /** The account's vehicles; the first one is the vehicle the app works on. */
    public static final class VehicleData {
        private List<VmVehicleModel> vehicleModelList = new ArrayList<>();
        private VmFindMyCar vmFindMyCar;
        private Location vehicleLocation;

        public List<VmVehicleModel> getVehicleModelList() {
            return vehicleModelList;
        }

        public void setVehicleModelList(List<VmVehicleModel> vehicleModelList) {
            this.vehicleModelList = vehicleModelList;
        }

        /** Where the vehicle last reported itself, from the backend; null until loaded. */
        public VmFindMyCar getVmFindMyCar() {
            return vmFindMyCar;
        }

        public void setVmFindMyCar(VmFindMyCar vmFindMyCar) {
            this.vmFindMyCar = vmFindMyCar;
        }

        /** The vehicle's position that the locate screen last showed. */
        public Location getVehicleLocation() {
            return vehicleLocation;
        }

        public void setVehicleLocation(Location vehicleLocation) {
            this.vehicleLocation = vehicleLocation;
        }
    }

    /** A vehicle's VIN and its dashboard status. */
    public static final class VinStatus {
        private String vin;
        private VmRemoteDashBoardResponse vmRemoteDashBoardResponse;

        public String getVin() {
            return vin;
        }

        public VmRemoteDashBoardResponse getVmRemoteDashBoardResponse() {
            return vmRemoteDashBoardResponse;
        }

        public void setStatus(String vin, VmRemoteDashBoardResponse response) {
            this.vin = vin;
            this.vmRemoteDashBoardResponse = response;
        }
    }

    /** What the app is doing: a remote command to the vehicle is under way. */
    public static final class SessionState {
        private boolean remoteCommandExecuting;

        public boolean isRemoteCommandExecuting() {
            return remoteCommandExecuting;
        }

        public void setRemoteCommandExecuting(boolean remoteCommandExecuting) {
            this.remoteCommandExecuting = remoteCommandExecuting;
        }
    }

    /** Details of the vehicle in the enrollment flow. */
    public static final class VehicleDetails {
        private String isSxmOrClarityOrPg;

        public String getIsSxmOrClarityOrPg() {
            return isSxmOrClarityOrPg;
        }
    }

    /** The PIN update that the manage-features screens started. */
    public static final class UserSession {
        private String vinForSecurityPinUpdate;
        private boolean securityPinUpdateFromManageFeatures;

        public String getVinForSecurityPinUpdate() {
            return vinForSecurityPinUpdate;
        }

        public void setVinForSecurityPinUpdate(String vin) {
            this.vinForSecurityPinUpdate = vin;
        }

        public boolean isSecurityPinUpdateFromManageFeatures() {
            return securityPinUpdateFromManageFeatures;
        }

        public void setSecurityPinUpdateFromManageFeatures(boolean fromManageFeatures) {
            this.securityPinUpdateFromManageFeatures = fromManageFeatures;
        }
    }

    /** Which charging stations the map shows. */
    public static final class FilterSettings {
        private boolean showAvailable;
        private boolean dcCombo;
        private boolean level2;
        private boolean nacs;
        private boolean restrictedAccess;
        private ArrayList<String> includeNetworkList = new ArrayList<>();
        private ArrayList<String> excludeNetworkList = new ArrayList<>();
        private ArrayList<String> networks = new ArrayList<>();
        private boolean calendarDealerDetails;

        public void setShowAvailable(boolean showAvailable) {
            this.showAvailable = showAvailable;
        }

        public void setDcCombo(boolean dcCombo) {
            this.dcCombo = dcCombo;
        }

        public void setLevel2(boolean level2) {
            this.level2 = level2;
        }

        public void setNacs(boolean nacs) {
            this.nacs = nacs;
        }

        public void setRestrictedAccess(boolean restrictedAccess) {
            this.restrictedAccess = restrictedAccess;
        }

        public void setIncludeNetworkList(ArrayList<String> includeNetworkList) {
            this.includeNetworkList = includeNetworkList;
        }

        public void setExcludeNetworkList(ArrayList<String> excludeNetworkList) {
            this.excludeNetworkList = excludeNetworkList;
        }

        public void setNetworks(ArrayList<String> networks) {
            this.networks = networks;
        }

        /** The map was opened for a dealer's details from the service calendar. */
        public boolean isCalendarDealerDetails() {
            return calendarDealerDetails;
        }
    }

    /** The vehicle that the map is about, and the owner's favourite places. */
    public static final class MapState {
        private String selectedVinForMap;
        private final Set<String> favourites = new HashSet<>();

        /** The ids of the favourite places, as the backend last gave them. */
        public Set<String> getFavourites() {
            return favourites;
        }

        public String getSelectedVinForMap() {
            return selectedVinForMap;
        }

        public void setSelectedVinForMap(String vin) {
            this.selectedVinForMap = vin;
        }
    }

    /** The owner's servicing dealer, from the backend. */
    public static final class DealerData {
        private VmDealerInfoResponse vmDealerInfoResponse;

        public VmDealerInfoResponse getVmDealerInfoResponse() {
            return vmDealerInfoResponse;
        }

        public void setVmDealerInfoResponse(VmDealerInfoResponse response) {
            this.vmDealerInfoResponse = response;
        }
    }

    /** What the owner's screens leave for the dashboard. */
    public static final class Profile {
        private boolean refreshFromManageFeature;
        private boolean vavCompletedForLinkFeature;

        /** The dashboard is reloading because the owner left the manage-features screen. */
        public boolean isRefreshFromManageFeature() {
            return refreshFromManageFeature;
        }

        public void setRefreshFromManageFeature(boolean refreshFromManageFeature) {
            this.refreshFromManageFeature = refreshFromManageFeature;
        }

        /** The owner has activated the link features (their trial), so the screen loads the active subscription. */
        public boolean isVAVCompletedForLinkFeature() {
            return vavCompletedForLinkFeature;
        }

        public void setVAVCompletedForLinkFeature(boolean completed) {
            this.vavCompletedForLinkFeature = completed;
        }
    }

    /** The signed-in owner, from the backend's account. */
    public static final class UserProfileData {
        private VmUserInfoModel vmUserInfoModel = new VmUserInfoModel();

        public VmUserInfoModel getVmUserInfoModel() {
            return vmUserInfoModel;
        }

        public void setVmUserInfoModel(VmUserInfoModel vmUserInfoModel) {
            this.vmUserInfoModel = vmUserInfoModel;
        }
    }

    /** The dashboard of a vehicle: what it last reported. */
    public static final class DashboardData {
        private final VmVehicleModel vehicle;

        DashboardData(VmVehicleModel vehicle) {
            this.vehicle = vehicle;
        }

        /** Null when the account has no vehicle. */
        public VmRemoteDashBoardResponse getVmRemoteDashBoardResponse() {
            return vehicle == null ? null : vehicle.getRemoteDashboard();
        }
    }

    /** The account's vehicles, for the vehicle with the garage door opener. */
    public static final class VehicleState {
        private final List<VmVehicleModel> vehicles;

        VehicleState(List<VmVehicleModel> vehicles) {
            this.vehicles = vehicles;
        }

        /** The VIN of the first vehicle that a garage door opener is paired with; null when none. */
        public String getGdoVin() {
            for (VmVehicleModel vehicle : vehicles) {
                if (vehicle.hasGdo()) {
                    return vehicle.getVIN();
                }
            }
            return null;
        }
    }

    /** What the enrollment screens collect: the owner's ZIP and e-mail, the PIN and its re-entry. */
    public static final class Subscription {
        private String zipCode;
        private String email;
        private String subscriptionPinNumber;
        private String subscriptionConfirmedPinNumber;
        private String rdrStatus;

        public String getZipCode() {
            return zipCode;
        }

        public void setZipCode(String zipCode) {
            this.zipCode = zipCode;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getSubscriptionPinNumber() {
            return subscriptionPinNumber;
        }

        public void setSubscriptionPinNumber(String pin) {
            this.subscriptionPinNumber = pin;
        }

        public String getSubscriptionConfirmedPinNumber() {
            return subscriptionConfirmedPinNumber;
        }

        public void setSubscriptionConfirmedPinNumber(String pin) {
            this.subscriptionConfirmedPinNumber = pin;
        }

        /** How the backend found the vehicle's sales record at the last enrollment check. */
        public String getRdrStatus() {
            return rdrStatus;
        }

        public void setRdrStatus(String rdrStatus) {
            this.rdrStatus = rdrStatus;
        }
    }

    /** The vehicle's geofences as the backend last gave them, and the week-day screen's pick. */
    public static final class GeofenceData {
        private List<VmGeoFenceResponse> vmGeoFenceResponseList = new ArrayList<>();
        private ArrayList<String> selectedDays;
        private boolean fromWeekDayActivity;

        public List<VmGeoFenceResponse> getVmGeoFenceResponseList() {
            return vmGeoFenceResponseList;
        }

        public void setVmGeoFenceResponseList(List<VmGeoFenceResponse> list) {
            this.vmGeoFenceResponseList = list;
        }

        public ArrayList<String> getSelectedDays() {
            return selectedDays;
        }

        /** The days picked on the week-day screen; marks that the pick came from there. */
        public void setSelectedDays(ArrayList<String> selectedDays) {
            this.selectedDays = selectedDays;
            this.fromWeekDayActivity = true;
        }

        public boolean isFromWeekDayActivity() {
            return fromWeekDayActivity;
        }

        /** A new geofence form starts with no week-day pick. */
        public void clearSelectedDays() {
            selectedDays = null;
            fromWeekDayActivity = false;
        }
    }
}
