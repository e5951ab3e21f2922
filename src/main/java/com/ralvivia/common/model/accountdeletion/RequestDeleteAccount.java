/*
 * Groups the three parts of a web form's mobile_info: the phone, the owner and the vehicle.
 * FeedbackRequestDeleteAccount carries it as its request. Any part whose setter is never called
 * stays null.
 */
package com.ralvivia.common.model.accountdeletion;

import com.ralvivia.common.model.custfeedback.DeviceInfo;
import com.ralvivia.common.model.custfeedback.VehicleInfo;

/**
 * The device, owner and vehicle of a web form's mobile_info.
 */
public class RequestDeleteAccount {
    private DeviceInfo deviceInfo;
    private CustomerInfoDeleteAccount customerInfo;
    private VehicleInfo vehicleInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setCustomerInfo(CustomerInfoDeleteAccount customerInfo) {
        this.customerInfo = customerInfo;
    }

    public void setVehicleInfo(VehicleInfo vehicleInfo) {
        this.vehicleInfo = vehicleInfo;
    }
}
