/*
 * Fetches the UBI state list for a bucket and stores it in the HPP session, builds and validates
 * the address and state data entered for enrollment, and passes sticky state-selection events to
 * the view. Other presenters read the stored list from the session: HppDevicePresenter for
 * availability checks and UbiStatePresenter for name-to-code lookups. start and stop manage the
 * EventBus registration that state selection relies on. The view's onFetchComplete is called once
 * the fetch either succeeds or fails.
 */
package app.hpp;

import android.text.TextUtils;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.callbacks.events.UbiStateEvent;
import com.ralvivia.common.database.repository.HppRepository;
import com.ralvivia.common.model.hpp.UbiState;
import com.ralvivia.common.model.hpp.UbiStates;
import com.ralvivia.common.model.hpp.VmHppViewModel;
import com.ralvivia.common.model.hpp.VmUbiState;
import com.ralvivia.common.model.hpp.VmUbiStates;
import com.ralvivia.common.utils.CommonUtils;

import contract.HppUbiDiscountsContract;
import contract.HppUbiDiscountsView;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import logging.AppLogger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.HttpException;

import session.AppSession;

/**
 * Presenter class for the HPP UBI discounts view.
 */
public class HppUbiDiscountsPresenter implements HppUbiDiscountsContract {

    private HppUbiDiscountsView view;

    public HppUbiDiscountsPresenter(HppUbiDiscountsView view) {
        this.view = view;
        this.view.attachPresenter(this);
    }

    /**
     * Copies the name, availability flag and code of each service item into a new view-model item,
     * keeping the service order.
     */
    private VmUbiStates convertUbiStates(UbiStates ubiStates) {
        VmUbiStates vmUbiStates = new VmUbiStates();
        ArrayList<VmUbiState> vmUbiStateList = new ArrayList<>();
        for (UbiState ubiState : ubiStates.getUbiState()) {
            VmUbiState vmUbiState = new VmUbiState();
            vmUbiState.setName(ubiState.getName());
            vmUbiState.setAvailable(ubiState.getAvailable());
            vmUbiState.setCode(ubiState.getCode());
            vmUbiStateList.add(vmUbiState);
        }
        vmUbiStates.setUbiState(vmUbiStateList);
        return vmUbiStates;
    }

    private void fetchUbiStates(String bucket) {
        HondaApplication.getInstance().getUbiService().getUbiStates(bucket).subscribe(new Observer<UbiStates>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(UbiStates ubiStates) {
                //Save ubi states data
                VmUbiStates vmUbiStates = convertUbiStates(ubiStates);
                // The new list replaces whatever the session held, and the view is told only after
                // the session is updated, so it can read the list right away.
                AppSession.getInstance().getHppSession().setVmUbiStates(vmUbiStates);
                view.onFetchComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                try {
                    // Only an HTTP 400 is logged; other failures pass without a log, and the try
                    // keeps the logging from throwing out of onError.
                    if (throwable instanceof HttpException) {
                        if (((HttpException) throwable).code() == 400) {
                            AppLogger.getInstance().info("CompanionApp", "UBI states error " + throwable.getMessage());
                        }
                    }
                } catch (Exception e) {
                    CommonUtils.logException(e);
                }
                // The view is told the fetch finished on error as well, so its completion handling
                // runs whether or not a new list was stored; on error the session keeps its
                // previous list.
                view.onFetchComplete();
            }

            @Override
            public void onComplete() {

            }
        });
    }


    @Override
    public VmHppViewModel getHppViewModel(String key) {
        return HppRepository.getInstance().getViewModel(key);
    }

    @Override
    public void saveHppViewModel(String key, VmHppViewModel vmHppViewModel) {
        HppRepository.getInstance().saveViewModel(vmHppViewModel);
    }

    @Override
    public VmHppViewModel createHppViewModel(String street,
                                             String opAddressLine,
                                             String city,
                                             String state,
                                             String stateCode,
                                             String zipcode,
                                             String vin) {
        // Builds a fresh model from the entered fields only; nothing is stored until
        // saveHppViewModel is called with it.
        VmHppViewModel vmHppViewModel = new VmHppViewModel();
        vmHppViewModel.setStreet(street);
        vmHppViewModel.setOptionalAddressLine(opAddressLine);
        vmHppViewModel.setCity(city);
        vmHppViewModel.setState(state);
        vmHppViewModel.setStateCode(stateCode);
        vmHppViewModel.setZip(zipcode);
        vmHppViewModel.setVin(vin);
        return vmHppViewModel;
    }

    @Override
    public boolean validateHppFields(String street,
                                     String opAddressLine,
                                     String city,
                                     String ubiState,
                                     boolean isTnCSelected) {
        // The optional address line is not checked and terms acceptance is required, so a
        // non-empty street, city and state with the terms box unticked still give false.
        return !TextUtils.isEmpty(street)
                && !TextUtils.isEmpty(city)
                && !TextUtils.isEmpty(ubiState)
                && isTnCSelected;
    }

    @Override
    public boolean isValidZipCode(String zipCode) {
        // Only the length is checked: "12345" and "abcde" both pass, while "1234" fails.
        return zipCode.length() == 5;
    }

    @Override
    public void fetchUbiDiscounts(String bucket) {
        // Only the states request is made; the result reaches the view through onFetchComplete and
        // the session, not through a return value.
        fetchUbiStates(bucket);
    }

    @Override
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void stop() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onUbiStateEvent(UbiStateEvent ubiStateEvent) {
        // An event with an empty state code is neither forwarded nor removed, so it stays sticky.
        if (ubiStateEvent != null && !TextUtils.isEmpty(ubiStateEvent.getStateCode())) {
            view.onUbiStateSelected(ubiStateEvent.getStateCode());
            //Remove sticky Ubi state event.
            EventBus.getDefault().removeStickyEvent(ubiStateEvent);
        }
    }
}
