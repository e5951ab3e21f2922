package com.ralvivia.common.network;

import com.ralvivia.common.app.datamanager.model.VmDealerInfoResponse;
import com.ralvivia.common.app.datamanager.model.VmFindMyCar;
import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.model.chargeschedule.preferredchargetimes.SetPreferredChargeTimesRequest;
import com.ralvivia.common.app.datamanager.model.VmUserInfoModel;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;
import com.ralvivia.common.app.datamanager.model.safetyandsecurity.geofence.VmGeoFenceResponse;
import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;
import com.ralvivia.common.model.mappoi.mapsearch.Result;
import com.ralvivia.common.model.notificationsettings.response.notificationsettingresponse.customerpreference.CustomerPreferenceResponse;

import command.CommandRequest;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The app's backend.
 */
public interface ApiService {

    @GET("vehicles")
    Observable<List<VmVehicleModel>> getVehicles();

    /** The signed-in owner. */
    @GET("account")
    Observable<VmUserInfoModel> getAccount();

    /** Marks the account for deletion. */
    @POST("account/delete")
    Observable<ResponseBody> deleteAccount();

    /** The owner's servicing dealer. */
    @GET("dealer")
    Observable<VmDealerInfoResponse> getDealerInfo();

    /** Places of a type (DEALER, HYDROGEN) nearest the point first; the keyword filters by name. */
    @GET("poi")
    Observable<List<VmPOusModel>> searchPlaces(@Query("type") String type, @Query("lat") double latitude,
                                               @Query("lng") double longitude, @Query("q") String keyword);

    /** The ids of the owner's favourite places. */
    @GET("favourites")
    Observable<List<String>> getFavourites();

    /** Makes the place ("poiId") a favourite, or no longer one; answers "favourited". */
    @POST("favourites/toggle")
    Observable<Map<String, Boolean>> toggleFavourite(@Body Map<String, String> place);

    /** Sends the place ("poiId") to the vehicle ("vin") as a destination. */
    @POST("poi/send")
    Observable<ResponseBody> sendToCar(@Body Map<String, String> destination);

    /** The garage doors and gates paired with the vehicle's garage door opener. */
    @GET("garage/devices")
    Observable<List<GarageDevice>> getGarageDevices(@Query("vin") String vin);

    @POST("pin")
    Observable<PinResponse> createPin(@Body PinRequest request);

    @PUT("pin")
    Observable<PinResponse> updatePin(@Body PinRequest request);

    @GET("subscriptions/terms")
    Observable<SubscriptionTerms> getSubscriptionTerms(@Query("vin") String vin, @Query("program") String program);

    @POST("subscriptions/opt")
    Observable<ResponseBody> changeSubscription(@Body SubscriptionChangeRequest request);

    /** What a dealer's or the vehicle's enrollment link stands for. */
    @GET("enrollment/links/{token}")
    Observable<EnrollmentLink> getEnrollmentLink(@Path("token") String token);

    /**
     * step: accept, decline, verify (e-mail and ZIP), activate (with the PIN), ota (start the
     * software update), dealer (the postal code that confirms a dealer's enrollment link) or
     * dealer-accept (the owner's accept that completes a dealer's enrollment).
     */
    @POST("enrollment/{step}")
    Observable<EnrollmentResponse> enroll(@Path("step") String step, @Body EnrollmentRequest request);

    /** step: accept (the terms, for an authorization code) or pin (with that code). */
    @POST("takeover/{step}")
    Observable<TakeOverResponse> takeOver(@Path("step") String step, @Body TakeOverRequest request);

    /** The vehicle's data-sharing consent: "vin" and "consent". */
    @GET("consent/data-sharing")
    Observable<DataSharingConsent> getDataSharingConsent(@Query("vin") String vin);

    /** Saves the vehicle's data-sharing consent; answers the consent on file. */
    @POST("consent/data-sharing")
    Observable<DataSharingConsent> saveDataSharingConsent(@Body DataSharingConsent consent);

    /** The vehicle's subscription packages with their status, enrollment end date and features. */
    @GET("profile/packages")
    Observable<List<VmProfilePackage>> getProfilePackages(@Query("vin") String vin);

    /** The vehicle's complimentary trial packages of the link features, with its data-sharing and feature state. */
    @GET("link/packages")
    Observable<LinkPackageState> getLinkPackages(@Query("vin") String vin);

    /** The vehicle's link features subscription, with its data-sharing and feature state. */
    @GET("link/subscription")
    Observable<LinkPackageState> getLinkSubscription(@Query("vin") String vin);

    /** Activates the vehicle's ("vin") complimentary trial; answers as link/subscription. */
    @POST("link/trial")
    Observable<LinkPackageState> activateLinkTrial(@Body Map<String, String> vehicle);

    /** Records the owner's acceptance of the link package terms for the vehicle ("vin"). */
    @POST("link/terms/accept")
    Observable<ResponseBody> acceptLinkTerms(@Body Map<String, String> vehicle);

    /** Checks the PIN on file for the vehicle ("vin", "pin"). */
    @POST("pin/verify")
    Observable<ResponseBody> verifyPin(@Body Map<String, String> vinAndPin);

    /** The vehicle's geofences. */
    @GET("geofences")
    Observable<List<VmGeoFenceResponse>> getGeofences(@Query("vin") String vin);

    /** Saves a geofence to the vehicle with the PIN (a new one, or the one of "serviceRequestId"); answers its id. */
    @POST("geofences")
    Observable<Map<String, String>> saveGeofence(@Body Map<String, Object> geofence);

    /** Deletes the geofence from the vehicle with the PIN. */
    @DELETE("geofences/{id}")
    Observable<ResponseBody> deleteGeofence(@Path("id") String serviceRequestId, @Query("vin") String vin, @Query("pin") String pin);

    /** Changes the geofence contact ("vin", "mode", "contactId", "name", "phone"). */
    @PUT("geofences/contact")
    Observable<ResponseBody> updateGeofenceContact(@Body Map<String, String> contact);

    /** Addresses matching the text, within the radius (metres) of the point when one is given. */
    @GET("geocode/search")
    Observable<List<Result>> searchAddress(@Query("q") String text, @Query("lat") Double latitude,
                                           @Query("lng") Double longitude, @Query("radius") double radiusMeters);

    /** The known address nearest the point, if one is near; else none. */
    @GET("geocode/reverse")
    Observable<List<Result>> reverseGeocode(@Query("lat") double latitude, @Query("lng") double longitude);

    /** The owner's notification preferences for the vehicle. */
    @GET("notifications/preferences")
    Observable<CustomerPreferenceResponse> getNotificationPreferences(@Query("vin") String vin);

    /** Changes them ("vin", "muteAllNotification"); answers the preferences on file. */
    @PUT("notifications/preferences")
    Observable<CustomerPreferenceResponse> updateNotificationPreferences(@Body Map<String, Object> change);

    /** The vehicle's status as it last reported it: charge schedules, cord limit, battery preconditioning. */
    @GET("vehicles/status")
    Observable<VmRemoteDashBoardResponse> getVehicleStatus(@Query("vin") String vin);

    /** Where the vehicle last reported itself. */
    @GET("vehicles/location")
    Observable<VmFindMyCar> getVehicleLocation(@Query("vin") String vin);

    /** A remote command with the owner's PIN; "cfl" (locate) answers the vehicle's position. */
    @POST("remote/command")
    Observable<VmFindMyCar> sendCommand(@Body CommandRequest request);

    /**
     * A charge setting sent to the vehicle ("vin" and the setting's fields); answers the vehicle's
     * status after it. setting: schedules-enabled ("enabled"), schedules ("schedules"), cord
     * ("reason"), home ("latitude", "longitude"), home-delete, preconditioning ("command" 0 start, 1 stop).
     */
    @POST("charge/{setting}")
    Observable<VmRemoteDashBoardResponse> changeCharging(@Path("setting") String setting, @Body Map<String, Object> change);

    /** Saves the vehicle's preferred charge times; answers them as saved. */
    @POST("charge/preferred-times")
    Observable<SetPreferredChargeTimesRequest> savePreferredChargeTimes(@Body SetPreferredChargeTimesRequest request);
}
