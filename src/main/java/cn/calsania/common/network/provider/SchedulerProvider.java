/*
 * A shared, stateless instance whose transformer is applied with compose, so the work runs on the
 * io pool and the subscriber's callbacks run on the Android main thread.
 */
package cn.calsania.common.network.provider;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs the work on the io scheduler and delivers its results on the main thread.
 */
public class SchedulerProvider {

    private static final SchedulerProvider instance = new SchedulerProvider();

    public static SchedulerProvider getInstance() {
        return instance;
    }

    public <T> ObservableTransformer<T, T> applySchedulers() {
        return new ObservableTransformer<T, T>() {
            @Override
            public ObservableSource<T> apply(Observable<T> upstream) {
                // subscribeOn chooses where the upstream work, such as a Retrofit call, is
                // subscribed; observeOn moves items, errors and completion to the main thread for
                // UI code.
                return upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
