package com.ralvivia.common.module.microserver.modules.vinreceiver;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import reporting.ErrorReporter;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.VmVehicleModel;
import com.ralvivia.common.model.vehiclelist.VehicleInfo;
import com.ralvivia.common.model.vehiclelist.VehicleListResponse;
import com.dalvavan.microserver.HttpRequestInfo;
import com.dalvavan.microserver.MicroServer;
import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.modulekit.MSHTTPRequest;
import com.dalvavan.microserver.modulekit.MSHTTPResponder;
import com.dalvavan.microserver.modulekit.MSModuleDelegate;

import vehicleapi.VehicleApi;

import logging.HondaLogger;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import services.AppServices;

import database.VehicleDatabase;

import cache.VehicleCacheEntry;

public class VinReceiverModule implements MSModuleDelegate{

    private static final String LOG_TAG = VinReceiverModule.class.getSimpleName();
    private static final String KVS_VIN_PATH = "/kvs/vin/";


    @Override
    public void dispatch(MSHTTPRequest request, MSHTTPResponder responder) {
        HttpRequestInfo requestInfo = request.getRequestInfo();

        String body = new String(request.getHttpBody());

        String path = (requestInfo.getRequestUri() == null) ? "" : requestInfo.getRequestUri();

        HondaLogger.getInstance().log(LOG_TAG, "VinReceiverModule : Request URI: " + path + "\n" + "body: " + body);

        Header[] headers = request.getHeaders();

        for (Header header : headers) {
            HondaLogger.getInstance().log(LOG_TAG, "VinReceiverModule : " + "HEADER NAME: " + header.getName() + " " + "HEADER VALUE: " + header.getValue());
        }

        if ('/' != path.charAt(0)) {
            String urlPath = "";
            try {
                URL url = new URL(path);
                urlPath = url.getPath();
                HondaLogger.getInstance().log(LOG_TAG, "VinReceiverModule : PATH: " + urlPath);
            } catch (MalformedURLException e) {
                ErrorReporter.report(e);
            }
            path = urlPath;
        }

        //let's add VIN in application level
        if (path.equals(KVS_VIN_PATH) && !TextUtils.isEmpty(body)) {
            body = body.toUpperCase(Locale.UK);
            addVinToApp(body);
        }

        HondaLogger.getInstance().log(LOG_TAG, String.format("VinReceiverModule : RequestInfo: %s\n\nBody: %s\nPath: %s\nVin: %s", requestInfo.toString(),
                body, path, body));

        //Send response:200
        responder.startResponse(200, new Header[]{
                new BasicHeader("Connection", "close"),
                new BasicHeader("Cache-Control", "no-cache"),
                new BasicHeader("Content-Length", "0")
        });

        responder.closeResponse();
    }

    /**
     * Stores the VIN into the local cache
     *
     * @param vin received VIN
     */
    private void addVinInLocalCache( String vin){

        HondaLogger.getInstance().log("HondaApp", "VinReceiverModule : Current thread: " + Thread.currentThread().getName());
        Handler mainHandler = new Handler(Looper.getMainLooper());

        mainHandler.post(new Runnable() {
            @Override
            public void run() {

                VehicleCacheEntry vehicleCacheEntry = VehicleDatabase.getInstance().findByVin(vin);

                if (vehicleCacheEntry != null && !TextUtils.isEmpty(vehicleCacheEntry.getVin())) {
                    HondaLogger.getInstance().log("HondaApp", "VinReceiverModule : vehicle exist");
                    vehicleCacheEntry.setUserId(VehicleApi.getCurrentUserId());
                } else {
                    HondaLogger.getInstance().log("HondaApp", "VinReceiverModule : vehicle not exist");
                    vehicleCacheEntry = new VehicleCacheEntry();
                    vehicleCacheEntry.setVin(vin);
                    vehicleCacheEntry.setUserId(VehicleApi.getCurrentUserId());
                }

                VehicleDatabase.getInstance().save(vehicleCacheEntry);


            }
        });
    }


    /**
     * Broadcasts the received VIN to the app
     *
     * @param vecVin received VIN
     */
    public void addVinToApp(String vecVin) {
        HondaLogger.getInstance().log(LOG_TAG, "VinReceiverModule : " + "addVinToApp" + " : "+ vecVin);
        HondaLogger.getInstance().log("HondaApp", "VinReceiverModule : " + "VIN RECEIVED : " + vecVin);
        HondaLogger.getInstance().log("HondaApp", "MS_PERFORMANCE_CHECK - VIN RECEIVED"  + " - Timestamp: " + Calendar.getInstance().getTimeInMillis());
        HondaLogger.getInstance().log("HondaApp", "VinReceiverModule : " + "isAppInForeground : " + HondaApplication.getInstance().isAppInForeground());

        Intent vinIntent = new Intent();
        vinIntent.setAction("com.ralvivia.hondalink.connect.vehicle.VinReceiver.VIN_RECEIVED");
        vinIntent.putExtra("&VIN=", vecVin);
        MicroServer.getInstance().getContext().sendBroadcast(vinIntent);
    }

    /**
     * Adds the vehicle to the local vehicle list as unconfirmed
     *
     * @param vehicle Vehicle object to add
     */
    private void addVinToDB(final VmVehicleModel vehicle) {

        VehicleListResponse response = new VehicleListResponse();
        List<VehicleInfo> vehicleInfoList = new ArrayList<VehicleInfo>();

        vehicle.setRelationshipStatus("UNCONFIRMED");

        VehicleInfo vehicleInfo = VehicleApi.toVehicleInfo(vehicle);
        vehicleInfoList.add(vehicleInfo);
        response.setVehicleInfo(vehicleInfoList);

        Observer mVehicleListObserver = new Observer<List<VmVehicleModel>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(List<VmVehicleModel> vmVehicles) {
                HondaLogger.getInstance().log("HondaApp", "AddVin: " + "Add the Vin to Cache Success-> " + vehicle.getVIN());
                AppServices.getInstance().getVehicleRepository().saveVehicles(vmVehicles);
            }

            @Override
            public void onError(Throwable e) {
                HondaLogger.getInstance().log("HondaApp", "AddVin: " + "Add the Vin to Cache failure-> " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };

        VehicleApi.saveVehicleList(response, "").subscribe(mVehicleListObserver);
    }
}
