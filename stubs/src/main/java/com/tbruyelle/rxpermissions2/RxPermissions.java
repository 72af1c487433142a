package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Stand-in for RxPermissions (not on Maven Central): request(...) emits whether every named
 * permission is granted to the app now; permissions not yet granted are asked for through
 * ActivityCompat.requestPermissions, and their answer (the state then) comes on a later turn of the
 * main looper, as the library answers after the request comes back.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 42;
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public RxPermissions(Fragment fragment) {
        this(fragment.getActivity());
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            if (isGranted(permissions)) {
                return Observable.just(true);
            }
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
            // as the library, the answer comes once the request is back: on a later main looper turn
            return Observable.fromCallable(() -> isGranted(permissions)).subscribeOn(AndroidSchedulers.mainThread());
        });
    }

    public boolean isGranted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
