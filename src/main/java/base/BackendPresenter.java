package base;

import com.ralvivia.common.app.HondaApplication;
import com.ralvivia.common.network.ApiService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * A presenter that asks the backend: each answer or failure comes back on the main thread, and
 * the requests still out are dropped when its screen stops.
 */
public abstract class BackendPresenter implements LifecyclePresenter {
    private final CompositeDisposable requests = new CompositeDisposable();

    protected static ApiService api() {
        return HondaApplication.getInstance().getApiService();
    }

    protected <T> void send(Observable<T> request, Consumer<T> onAnswer, Consumer<Throwable> onFailure) {
        requests.add(request.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onAnswer, onFailure));
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
        requests.clear();
    }
}
