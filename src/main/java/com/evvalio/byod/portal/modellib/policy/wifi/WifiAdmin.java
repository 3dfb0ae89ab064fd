/*
 * Installs a list of Wi-Fi profiles into the system WifiManager. If the constructor finds Wi-Fi
 * already on, it installs them at once. Otherwise a one-shot broadcast receiver waits for Wi-Fi to
 * turn on, installs them, and then unregisters itself. addNetWorks routes each WifiCfg by its
 * encryption type: WifiProfileManager builds enterprise WEP and WPA entries from the CA and
 * PKCS#12 payload lists, and createWifiInfo builds personal and open entries locally. Every add
 * goes through addNetwork, which first turns off the hotspot through WifiApAdmin and enables the
 * new network only when auto-join is set.
 */
package com.evvalio.byod.portal.modellib.policy.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.evvalio.byod.portal.modellib.policy.StringUtil;
import com.evvalio.byod.portal.modellib.policy.model.Constant;
import com.evvalio.byod.portal.modellib.policy.model.Payload;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;

import java.util.List;

public class WifiAdmin {
    private WifiManager mWifiManager = null;
    private WifiInfo mWifiInfo = null;
    private Context mContext = null;
    /**
     * The three lists are kept by reference and read only when addNetWorks runs, which may be in
     * the constructor or later inside the receiver.
     */
    private List<WifiCfg> wifiList;
    private List<Payload> caList;
    private List<Payload> p12List;
    private static final String TAG = "WifiAdmin";
    /**
     * Distinct tags understood by createWifiInfo. TYPE_ANY has no branch there, so it yields a
     * config with only the SSID set.
     */
    public final static int TYPE_NO_PASSWD = 0x11;
    public final static int TYPE_WEP = 0x12;
    public final static int TYPE_WPA = 0x13;
    public final static int TYPE_ANY = 0x14;

    public WifiAdmin(Context context, List<WifiCfg> wifiList, List<Payload> caList, List<Payload> p12List) {
        // The application context is kept because register and unRegister both use mContext, and
        // unregisterReceiver must get the same context that registered the receiver.
        mContext = context.getApplicationContext();
        this.wifiList = wifiList;
        this.caList = caList;
        this.p12List = p12List;
        mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Connection info is read once here and only used by the log line below.
        mWifiInfo = mWifiManager.getConnectionInfo();
        // Nothing here turns Wi-Fi on (that is openWifi's job). When Wi-Fi is off, the profiles
        // wait for WIFI_STATE_ENABLED.
        if (mWifiManager.isWifiEnabled()) {
            addNetWorks();
        } else {
            register(mContext);
        }
        Log.v(TAG, "getIpAddress = " + mWifiInfo.getIpAddress());
    }


    public void openWifi() {
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
    }


    public void closeWifi() {
        if (mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(false);
        }
    }


    /**
     * Entries with an empty SSID are skipped. A null or unrecognized encryption type is installed
     * as an open network. WEP and WPA personal entries without a password are skipped silently,
     * and enterprise entries are dropped when parseWifiConfigJson returns null. Example: {SSID
     * "Lab", type "WPA", non-enterprise, password "pw"} becomes createWifiInfo("Lab", "pw",
     * TYPE_WPA).
     */
    public void addNetWorks() {
        if (wifiList != null && wifiList.size() > 0) {
            for (WifiCfg conf : wifiList) {
                if (StringUtil.isEmpty(conf.getSSID_STR())) {
                    continue;
                }
                String encryptionType = conf.getEncryptionType();
                if (encryptionType != null) {
                    // Only the WEP and WPA branches read this value, and they require it to be
                    // non-null because equals is called on it.
                    Integer enterPrise = conf.getEnterprise();
                    if (encryptionType.equals("WEP")) {
                        if (enterPrise.equals(Constant.ENTERPRISE)) {
                            //企业级wifi
                            WifiConfiguration config = WifiProfileManager.parseWifiConfigJson(mContext, conf, caList, p12List);
                            if (config != null) {
                                addNetwork(config, conf.isAutoJoin());
                            }
                        } else {
                            if (!StringUtil.isEmpty(conf.getPassword())) {
                                addNetwork(createWifiInfo(conf.getSSID_STR(), conf.getPassword(), TYPE_WEP), conf.isAutoJoin());
                            }
                        }
                    } else if (encryptionType.equals("WPA")) {
                        if (enterPrise.equals(Constant.ENTERPRISE)) {
                            //企业级wifi
                            WifiConfiguration config = WifiProfileManager.parseWifiConfigJson(mContext, conf, caList, p12List);
                            if (config != null) {
                                addNetwork(config, conf.isAutoJoin());
                            }
                        } else {
                            if (!StringUtil.isEmpty(conf.getPassword())) {
                                addNetwork(createWifiInfo(conf.getSSID_STR(), conf.getPassword(), TYPE_WPA), conf.isAutoJoin());
                            }
                        }
                    } else if (encryptionType.equals("Any")) {
                        // "Any" networks are not added
                    } else {
                        addNetwork(createWifiInfo(conf.getSSID_STR(), null, TYPE_NO_PASSWD), conf.isAutoJoin());
                    }
                } else {
                    addNetwork(createWifiInfo(conf.getSSID_STR(), null, TYPE_NO_PASSWD), conf.isAutoJoin());
                }

            }
        }
    }


    /**
     * WifiManager.addNetwork returns the id of the stored profile. enableNetwork is called with
     * true only when autoJoin is set, which asks the framework to connect to this network rather
     * than to the others.
     */
    public void addNetwork(WifiConfiguration wcg, boolean autoJoin) {
        WifiApAdmin.closeWifiAp(mContext);
        int id = mWifiManager.addNetwork(wcg);
        if (autoJoin) {
            mWifiManager.enableNetwork(id, autoJoin);
        }
    }

    /**
     * Gets an id by storing wcg as a new profile, then removes the profile with that id.
     */
    public void removeNetwork(WifiConfiguration wcg, boolean autoJoin) {
        WifiApAdmin.closeWifiAp(mContext);
        int id = mWifiManager.addNetwork(wcg);
        mWifiManager.removeNetwork(id);
    }

    /**
     * A null SSID or password, or an empty SSID, returns before anything is stored, so open
     * networks go through this overload only with a non-null password. An unknown type is only
     * logged and still passed on, and createWifiInfo then sets just the SSID.
     */
    public void addNetwork(String ssid, String password, int type, boolean autoJoin) {
        if (ssid == null || password == null || ssid.equals("")) {
            Log.e(TAG, "addNetwork() ## nullpointer error!");
            return;
        }
        if (type != TYPE_NO_PASSWD && type != TYPE_WEP && type != TYPE_WPA) {
            Log.e(TAG, "addNetwork() ## unknown type = " + type);
        }
        WifiConfiguration wcg = createWifiInfo(ssid, password, type);
        addNetwork(wcg, autoJoin);
    }

    /**
     * Both register and unRegister are synchronized on this object, so the in-between states exist
     * only inside a call. The checks turn repeated register or unregister calls into no-ops.
     */
    private final int STATE_REGISTRING = 1;
    private final int STATE_REGISTERED = 2;
    private final int STATE_UNREGISTERING = 3;
    private final int STATE_UNREGISTERED = 4;
    private int mHaveRegister = STATE_UNREGISTERED;

    private synchronized void register(Context c) {
        if (mHaveRegister != STATE_REGISTRING && mHaveRegister != STATE_REGISTERED) {
            mHaveRegister = STATE_REGISTRING;
            IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
            c.registerReceiver(wifiChangeReceiver, filter);
            mHaveRegister = STATE_REGISTERED;
        }
    }

    private synchronized void unRegister(Context c) {
        Log.v(TAG, "unRegister() ##mHaveRegister = " + mHaveRegister);
        if (mHaveRegister != STATE_UNREGISTERED && mHaveRegister != STATE_UNREGISTERING) {
            mHaveRegister = STATE_UNREGISTERING;
            c.unregisterReceiver(wifiChangeReceiver);
            mHaveRegister = STATE_UNREGISTERED;
        }
    }

    private BroadcastReceiver wifiChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only WIFI_STATE_ENABLED acts: it installs the profiles and then unregisters, so the
            // work runs once. Disabled and other states leave the receiver registered and waiting.
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        addNetWorks();
                        unRegister(mContext);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        break;
                    default:
                        break;
                }
            }
        }
    };


    /**
     * The SSID is wrapped in double quotes, as WifiConfiguration expects for a plain-text SSID,
     * and the password is masked in the log. All bitsets are cleared first so only the bits set
     * below apply.
     */
    public WifiConfiguration createWifiInfo(String SSID, String passWord, int type) {
        Log.v(TAG, "SSID = " + SSID + "## Password = " + (passWord == null ? null : "***") + "## Type = " + type);
        WifiConfiguration target = new WifiConfiguration();
        target.allowedAuthAlgorithms.clear();
        target.allowedGroupCiphers.clear();
        target.allowedKeyManagement.clear();
        target.allowedPairwiseCiphers.clear();
        target.allowedProtocols.clear();
        target.SSID = "\"" + SSID + "\"";
        if (type == TYPE_NO_PASSWD) {
            target.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == TYPE_WEP) {
            // WEP and WPA profiles are marked hidden, so the supplicant probes for the SSID
            // directly instead of waiting to see it in a scan.
            target.hiddenSSID = true;
            // A raw hex key goes in unquoted and anything else is quoted as an ASCII key. For
            // example, "0A1B2C3D4E" stays as is, while "secret" becomes "\"secret\"".
            target.wepKeys[0] = isHexWepKey(passWord) ? passWord : "\"" + passWord + "\"";
            target.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            target.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            target.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            target.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            target.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            target.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            target.wepTxKeyIndex = 0;
        } else if (type == TYPE_WPA) {
            target.preSharedKey = "\"" + passWord + "\"";
            target.hiddenSSID = true;
            target.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            target.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            target.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            target.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            target.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            target.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            target.status = WifiConfiguration.Status.ENABLED;
        }
        return target;
    }

    /**
     * Ten or twenty-six hex digits are the raw key lengths for 40-bit and 104-bit WEP. Any other
     * length, or any non-hex character, returns false.
     */
    private static boolean isHexWepKey(String key) {
        if (key == null) {
            return false;
        }
        int len = key.length();
        return (len == 10 || len == 26) && key.matches("[0-9A-Fa-f]+");
    }

    /**
     * The network is disabled before the disconnect so the framework does not reconnect to it
     * right away.
     */
    public void disconnectWifi(int netId) {
        mWifiManager.disableNetwork(netId);
        mWifiManager.disconnect();
    }

}
