// Stand-in for RxPermissions' headless fragment: asks the platform for permissions on behalf of its
// activity and hands each answer to the subject waiting for it.
package com.tbruyelle.rxpermissions;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import rx.subjects.PublishSubject;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private final Map<String, PublishSubject<Permission>> waiting = new HashMap<>();

    void request(String[] permissions, Map<String, PublishSubject<Permission>> subjects) {
        waiting.putAll(subjects);
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            PublishSubject<Permission> subject = waiting.remove(permissions[i]);
            // A permission with no waiting subject is skipped here and the rest of the answer is
            // still handed on, whereas RxPermissions logs an error and returns at that permission.
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(granted,
                    !granted && getActivity() != null && getActivity().shouldShowRequestPermissionRationale(permissions[i])));
            subject.onCompleted();
        }
    }
}
