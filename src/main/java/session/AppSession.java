package session;

import com.ralvivia.common.app.datamanager.model.VmVehicleModel;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app holds in memory while it runs: the account's vehicles and the state that one
 * screen leaves for the next.
 */
public final class AppSession {
    private static final AppSession INSTANCE = new AppSession();

    private final VehicleData vehicleData = new VehicleData();
    private final VehicleDetails vehicleDetails = new VehicleDetails();
    private final UserSession userSession = new UserSession();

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

    /** The account's vehicles; the first one is the vehicle the app works on. */
    public static final class VehicleData {
        private List<VmVehicleModel> vehicleModelList = new ArrayList<>();

        public List<VmVehicleModel> getVehicleModelList() {
            return vehicleModelList;
        }

        public void setVehicleModelList(List<VmVehicleModel> vehicleModelList) {
            this.vehicleModelList = vehicleModelList;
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
}
