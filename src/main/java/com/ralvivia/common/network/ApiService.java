package com.ralvivia.common.network;

import com.ralvivia.common.app.datamanager.model.VmDealerInfoResponse;
import com.ralvivia.common.app.datamanager.model.VmFindMyCar;
import com.ralvivia.common.app.datamanager.model.VmRemoteDashBoardResponse;
import com.ralvivia.common.model.chargeschedule.preferredchargetimes.SetPreferredChargeTimesRequest;
import com.ralvivia.common.app.datamanager.model.VmUserInfoModel;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.app.datamanager.model.myprofile.VmProfilePackage;
import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;

import command.CommandRequest;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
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

    /** step: accept, decline, verify (e-mail and ZIP), activate (with the PIN) or ota (start the software update). */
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
