// Stand-in for the Baidu location client (com.baidu.location.LocationClient): fixes come from the
// platform's LocationManager (network provider, and GPS when the option allows it) and go to the
// registered listeners as BDLocation on the main thread. Needs the location permission.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager mManager;
    private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
            if (mOption.mScanSpan <= 0) {
                stop();
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        mManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public synchronized void start() {
        if (mStarted || mManager == null) {
            return;
        }
        mStarted = true;
        try {
            for (String provider : providers()) {
                mManager.requestLocationUpdates(provider, Math.max(mOption.mScanSpan, 0), 0,
                        mPlatformListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            mStarted = false;
        }
    }

    public synchronized void stop() {
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mManager.removeUpdates(mPlatformListener);
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<String>();
        if (mManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        if (mOption.mOpenGps && mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        return providers;
    }

    private void deliver(Location location) {
        BDLocation fix = new BDLocation(location);
        List<BDLocationListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<BDLocationListener>(mListeners);
        }
        for (BDLocationListener listener : listeners) {
            listener.onReceiveLocation(fix);
        }
    }
}
