package com.obvaza.android.app.voice_call.utils;

import android.os.Handler;
import android.os.Looper;

import com.obvaza.android.app.utils.Logger;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * runOnUi posts the action to the main looper; aSyncTask runs the work on RxJava's io scheduler.
 */
public class RxScheduler {
    public static void runOnUi(Action1<Object> action) {
        new Handler(Looper.getMainLooper()).post(() -> action.call(Boolean.TRUE));
    }

    public static void aSyncTask(Observable.OnSubscribe<Object> onSubscribe) {
        Observable.create(onSubscribe).subscribeOn(Schedulers.io())
                .subscribe(o -> { }, e -> Logger.e("RxScheduler", "aSyncTask: " + e));
    }
}
