/*
 * Reacts to two password callbacks from the device-admin framework by writing one preference flag.
 * The flag stays true from an expiry warning until the next password change.
 */
package com.evvalio.byod.portal.modellib.receiver;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvalio.byod.portal.util.PreferenceHelper;

/**
 * The portal's device-admin receiver: the component the policy code enforces passwords and
 * restrictions through. It keeps the "password expiring" flag that the policy screens check: set
 * when the system says the lock-screen password is about to expire, cleared when it is changed.
 */
public class ReceiverAdmin extends DeviceAdminReceiver {

    @Override
    public void onPasswordExpiring(Context context, Intent intent) {
        super.onPasswordExpiring(context, intent);
        // Runs after the superclass handler. Repeated warnings just set the flag to true again,
        // and it stays set until onPasswordChanged clears it.
        PreferenceHelper.SetPasswordExpiring(context, true);
    }

    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        super.onPasswordChanged(context, intent);
        // Any password change clears the flag, whether or not an expiry warning came first.
        PreferenceHelper.SetPasswordExpiring(context, false);
    }
}
