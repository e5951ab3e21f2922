/*
 * Chains two backend calls. The favourites list is fetched and copied into the session's map
 * state, then the place search runs. Both run on an IO thread and the callbacks on the main
 * thread, and every subscription joins one composite so cancel drops any search still running.
 */
package interactor;

import android.location.Location;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.app.datamanager.model.vmmap.VmPOusModel;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import presenter.MapSearchPresenter;
import session.AppSession;

/**
 * The map search's backend: the places around a point, and the owner's favourites.
 */
public class MapSearchInteractor {
    private final CompositeDisposable requests = new CompositeDisposable();

    public MapSearchInteractor(MapSearchPresenter presenter) {
        presenter.setInteractor(this);
    }

    /** The places of the type nearest the centre; with the favourites read first. */
    public void searchPlaces(String type, Location centre, String keyword,
                             Consumer<List<VmPOusModel>> onPlaces, Consumer<Throwable> onFailure) {
        requests.add(HondaApplication.getInstance().getApiService().getFavourites()
                .doOnNext(ids -> {
                    // Clearing before adding replaces the stored favourites rather than merging
                    // them, so ids removed on the backend drop out too.
                    AppSession.getInstance().getMapState().getFavourites().clear();
                    AppSession.getInstance().getMapState().getFavourites().addAll(ids);
                })
                .flatMap(ids -> HondaApplication.getInstance().getApiService()
                        .searchPlaces(type, centre.getLatitude(), centre.getLongitude(), keyword))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onPlaces, onFailure));
    }

    /**
     * Unlike dispose, clear leaves the composite usable, so searches started after a cancel still
     * run.
     */
    public void cancel() {
        requests.clear();
    }
}
