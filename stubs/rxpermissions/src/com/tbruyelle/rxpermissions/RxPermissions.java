// Stand-in for RxPermissions (RxJava 1): asks for permissions and emits one Permission per name,
// using the platform's own permission check and, for what is not yet granted, its request dialog.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsFragment";

    private final Context context;

    private RxPermissions(Context context) {
        this.context = context;
    }

    public static RxPermissions getInstance(Context context) {
        return new RxPermissions(context);
    }

    /** One Permission per name, in the order given; the ones to ask for come once the user answers. */
    public Observable<Permission> requestEach(String... permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        Map<String, PublishSubject<Permission>> toAsk = new LinkedHashMap<>();
        for (String name : permissions) {
            // Context.checkSelfPermission exists only from Android 6.0, while RxPermissions
            // reports every permission granted on older versions without checking.
            if (context.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                results.add(Observable.just(new Permission(true, false)));
            } else if (!(context instanceof Activity)) {
                // nothing to show a request from: it stays denied
                results.add(Observable.just(new Permission(false, false)));
            } else {
                PublishSubject<Permission> subject = toAsk.get(name);
                if (subject == null) {
                    subject = PublishSubject.create();
                    toAsk.put(name, subject);
                }
                results.add(subject);
            }
        }
        Observable<Permission> all = Observable.concat(Observable.from(results));
        if (toAsk.isEmpty()) {
            return all;
        }
        // cache keeps the answers for a subscriber that comes after them
        Observable<Permission> cached = all.cache();
        cached.subscribe();
        fragment((Activity) context).request(toAsk.keySet().toArray(new String[0]), toAsk);
        return cached;
    }

    private static RxPermissionsFragment fragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}
