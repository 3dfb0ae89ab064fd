/*
 * Builds a WifiConfiguration for an 802.1X enterprise network from a WifiCfg, which must be a
 * WifiCfgEnterprise. parseWifiConfigJson sets the SSID, the auto-join status and the hidden flag,
 * then hands off to parseEapWifiConfig, which adds EAP key management, ciphers and the enterprise
 * settings. On API 18 and later it fills a WifiEnterpriseConfig, loading the CA certificate and,
 * for TLS, the client key from matching payloads. On older releases it writes the same strings by
 * reflection, either straight into String fields or through an EnterpriseField's setValue. A null
 * return tells WifiAdmin to skip the network.
 */
package com.evvalio.byod.portal.modellib.policy.wifi;

import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.evvalio.byod.portal.modellib.policy.CertificateUtil;
import com.evvalio.byod.portal.modellib.policy.StringUtil;
import com.evvalio.byod.portal.modellib.policy.model.Payload;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgEnterprise;
import com.evvalio.byod.portal.modellib.receiver.ReceiverAdmin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;

public class WifiProfileManager {

    /**
     * These names are matched exactly against WifiConfiguration's public nested classes and
     * fields, and they are used only on the reflective path below API 18.
     */
    private static final String INT_ENTERPRISEFIELD_NAME = "android.net.wifi.WifiConfiguration$EnterpriseField";
    private static final String INT_EAP = "eap";
    private static final String INT_PHASE2 = "phase2";
    private static final String INT_PASSWORD = "password";
    private static final String INT_IDENTITY = "identity";
    private static final String INT_ANONYMOUS_IDENTITY = "anonymous_identity";
    private static final String INT_CLIENT_CERT = "client_cert";
    private static final String INT_PRIVATE_KEY = "private_key";
    private static final String INT_CA_CERT = "ca_cert";
    private static final String INT_KEY_ID = "key_id";


    /**
     * The result is null when the enterprise part cannot be built. The cast in parseEapWifiConfig
     * throws ClassCastException if WifiConf is not a WifiCfgEnterprise.
     */
    public static WifiConfiguration parseWifiConfigJson(Context context, WifiCfg WifiConf, List<Payload> caList, List<Payload> p12List) {
        WifiConfiguration mWifiConfig = new WifiConfiguration();
        mWifiConfig.allowedAuthAlgorithms.clear();
        mWifiConfig.allowedGroupCiphers.clear();
        mWifiConfig.allowedKeyManagement.clear();
        mWifiConfig.allowedPairwiseCiphers.clear();
        mWifiConfig.allowedProtocols.clear();
        mWifiConfig.SSID = "\"" + WifiConf.getSSID_STR() + "\"";
        //AutoJoin
        mWifiConfig.status = WifiConf.isAutoJoin() ? WifiConfiguration.Status.ENABLED : WifiConfiguration.Status.DISABLED;
        //HIDDEN_NETWORK
        mWifiConfig.hiddenSSID = WifiConf.isHIDDEN_NETWORK();
        //业务分支
        mWifiConfig = parseEapWifiConfig(context, mWifiConfig, WifiConf, caList, p12List);
        return mWifiConfig;
    }


    /**
     * Fills and returns the same mWifiConfig object. It returns null on API 18 and later when a
     * matching CA payload fails to parse, and below API 18 whenever any certificate is configured.
     */
    @SuppressLint("NewApi")
    private static WifiConfiguration parseEapWifiConfig(Context context, WifiConfiguration mWifiConfig, WifiCfg EguipJsonWifiConfig, List<Payload> caList, List<Payload> p12List) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName cn = new ComponentName(context, ReceiverAdmin.class);
        dpm.isAdminActive(cn);
        // set Enterprise config
        mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
        // Both IEEE8021X and WPA_EAP are set, along with every pairwise and group cipher and both
        // WPA and RSN, so the profile is not tied to one key-management or cipher choice.
        mWifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        mWifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
        mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        mWifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        mWifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

        WifiCfgEnterprise enterPrise = (WifiCfgEnterprise) EguipJsonWifiConfig;
        enterPrise.getPayloadCertificateAnchorUUID();

        // The loop stops at the first supported type. If none is found, enterpriseEap ends as the
        // last listed value, or -1 for a null or empty list. Example: [4, 25, 13] gives 25 (PEAP),
        // while [4, 18] gives 18, which the switch below maps to no method.
        List<Integer> acceptEAPTypeList = enterPrise.getAcceptEAPTypes();
        String EapType = "";
        int enterpriseEap;
        enterpriseEap = -1;
        if (acceptEAPTypeList != null && acceptEAPTypeList.size() >= 1) {
            for (Integer EapTypeJson : acceptEAPTypeList) {
                enterpriseEap = EapTypeJson;
                //只支持802.1X的三种认证方式：13--TLS; 21--TTLS; 25--PEAP
                if (enterpriseEap == 13 || enterpriseEap == 21 || enterpriseEap == 25) {
                    break;
                }
            }
        }


        // Null strings become empty here, so the equals checks and isEmpty checks below never see
        // null.
        String InnerEap;
        if (enterPrise.getTTLSInnerAuthentication() != null) {
            InnerEap = enterPrise.getTTLSInnerAuthentication();
        } else {
            InnerEap = "";
        }
        String Identity;
        if (enterPrise.getUserName() != null) {
            Identity = enterPrise.getUserName();
        } else {
            Identity = "";
        }
        String Password;
        if (enterPrise.getUserPassword() != null) {
            Password = enterPrise.getUserPassword();
        } else {
            Password = "";
        }

        // An unsupported value leaves EapType empty, which also stops the reflective EAP write
        // below.
        int enterpriseEapMethod = 0;
        switch (enterpriseEap) {
            case 13:
                EapType = "TLS";
                enterpriseEapMethod = WifiEnterpriseConfig.Eap.TLS;
                break;
            case 21:
                EapType = "TTLS";
                enterpriseEapMethod = WifiEnterpriseConfig.Eap.TTLS;
                break;
            case 25:
                EapType = "PEAP";
                enterpriseEapMethod = WifiEnterpriseConfig.Eap.PEAP;
                break;
            default:
                break;
        }
        Log.d("WifiConfig", " enterpriseEap Type is: " + EapType);
        // Matching is case-sensitive. "CHAP" and any unlisted value leave innerAuth at 0
        // (Phase2.NONE) and InnerAuthentication empty. "MSCHAPv2" is rewritten as the upper-case
        // "MSCHAPV2" used on the reflective path.
        int innerAuth = 0;
        String InnerAuthentication = "";
        if (InnerEap.equals("PAP")) {
            InnerAuthentication = "PAP";
            innerAuth = WifiEnterpriseConfig.Phase2.PAP;
        } else if (InnerEap.equals("CHAP")) {
            //Android 没支持Phase2CHAP 属性？
        } else if (InnerEap.equals("MSCHAP")) {
            //ssl 增加MSCHAP认证方式
            InnerAuthentication = "MSCHAP";
            innerAuth = WifiEnterpriseConfig.Phase2.MSCHAP;
        } else if (InnerEap.equals("MSCHAPv2")) {
            InnerAuthentication = "MSCHAPV2";
            innerAuth = WifiEnterpriseConfig.Phase2.MSCHAPV2;
        } else if (InnerEap.equals("GTC")) {
            InnerAuthentication = "GTC";
            innerAuth = WifiEnterpriseConfig.Phase2.GTC;
        }

        // WifiEnterpriseConfig exists only from API 18, so earlier releases need the reflective
        // branch.
        if (Build.VERSION.SDK_INT >= 18) {
            Log.d("WifiConfig", "set eap config >=18");
            WifiEnterpriseConfig enterpriseConfig = new WifiEnterpriseConfig();
            enterpriseConfig.setEapMethod(enterpriseEapMethod);
            enterpriseConfig.setIdentity(Identity);
            enterpriseConfig.setPassword(Password);
            enterpriseConfig.setPhase2Method(innerAuth);
            //设置CA 证书
            if (enterPrise.getPayloadCertificateAnchorUUID() != null && caList != null) {
                for (String caUUID : enterPrise.getPayloadCertificateAnchorUUID()) {
                    for (Payload payLoad : caList) {
                        if (payLoad.getPayloadUUID().equals(caUUID)) {
                            try {
                                X509Certificate caCertificate = CertificateUtil.getX509ByData(payLoad.getData());
                                enterpriseConfig.setCaCertificate(caCertificate);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        }
                    }
                }
            }
            //设置用户证书
            if (enterPrise.getPayloadCertificateUUID() != null && p12List != null && enterpriseEap == 13) {
                for (Payload payLoad : p12List) {
                    if (payLoad.getPayloadUUID().equals(enterPrise.getPayloadCertificateUUID())) {
                        try {
                            PrivateKey privateKey = CertificateUtil.getPrivateKeyByP12(payLoad.getData(), payLoad.getPassword());
                            X509Certificate x509 = CertificateUtil.getX509ByP12(payLoad.getData(), payLoad.getPassword());
                            enterpriseConfig.setClientKeyEntry(privateKey, x509);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            mWifiConfig.enterpriseConfig = enterpriseConfig;
        } else {
            try {
                //4.3以下版本通过反射设置Enterprise config
                Class[] wifiConfigClasses = WifiConfiguration.class.getClasses();
                boolean isPreJB2 = true;
                Class enterpriseFieldClass = null;
                for (Class wifiConfigClass : wifiConfigClasses) {
                    if (wifiConfigClass.getName().equals(
                            INT_ENTERPRISEFIELD_NAME)) {
                        enterpriseFieldClass = wifiConfigClass;
                        isPreJB2 = false;
                        break;
                    }
                }

                Field EAP = null;
                Field PHASE2 = null;
                Field PASSWORD = null;
                Field IDENTITY = null;
                Field ANONYMOUS_IDENTITY = null;
                Field CLIENT_CERT = null;
                Field PRIVATE_KEY = null;
                Field CA_CERT = null;
                Field KEY_ID = null;


                // Public fields are matched by exact name, and any name not found leaves its Field
                // variable null.
                Field[] wifiConfigFields = WifiConfiguration.class.getFields();
                for (Field wifiConfigField : wifiConfigFields) {
                    if (wifiConfigField.getName().equals(
                            INT_ANONYMOUS_IDENTITY)) {
                        ANONYMOUS_IDENTITY = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_CA_CERT)) {
                        CA_CERT = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_CLIENT_CERT)) {
                        CLIENT_CERT = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_EAP)) {
                        EAP = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_IDENTITY)) {
                        IDENTITY = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_PASSWORD)) {
                        PASSWORD = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_PHASE2)) {
                        PHASE2 = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_PRIVATE_KEY)) {
                        PRIVATE_KEY = wifiConfigField;
                    } else if (wifiConfigField.getName().equals(
                            INT_KEY_ID)) {
                        KEY_ID = wifiConfigField;
                    }
                }

                // If EnterpriseField has several methods named setValue, the last one listed is
                // used.
                Method ets = null;
                if (!isPreJB2) {
                    Method[] fieldsMethods = enterpriseFieldClass.getMethods();
                    for (Method method : fieldsMethods) {
                        String methodName = method.getName();
                        if (methodName.trim().equals("setValue")) {
                            ets = method;
                        }
                    }
                }

                // SET EAP
                if (isPreJB2) {
                    if (!TextUtils.isEmpty(EapType)) {
                        EAP.set(mWifiConfig, EapType);
                    }
                } else {
                    if (!TextUtils.isEmpty(EapType)) {
                        ets.invoke(EAP.get(mWifiConfig), EapType);
                    }
                }
                // SET PHASE2
                if (isPreJB2) {
                    if (!TextUtils.isEmpty(InnerAuthentication)) {
                        PHASE2.set(mWifiConfig, InnerAuthentication);
                    }
                } else {
                    if (!TextUtils.isEmpty(InnerAuthentication)) {
                        ets.invoke(PHASE2.get(mWifiConfig),
                                InnerAuthentication);
                    }
                }
                // SET IDENTITY

                if (isPreJB2) {
                    if (!TextUtils.isEmpty(Identity)) {
                        IDENTITY.set(mWifiConfig, Identity);
                    }
                } else {
                    if (!TextUtils.isEmpty(Identity)) {
                        ets.invoke(IDENTITY.get(mWifiConfig), Identity);
                    }
                }

                // SET PASSWORD
                if (isPreJB2) {
                    if (!TextUtils.isEmpty(Password)) {
                        PASSWORD.set(mWifiConfig, Password);
                    }
                } else {
                    if (!TextUtils.isEmpty(Password)) {
                        ets.invoke(PASSWORD.get(mWifiConfig), Password);
                    }
                }

                // This path never installs certificates, so any CA anchor or client certificate in
                // the profile makes it return null. Example: an anchor list of ["x"] returns null
                // even after the EAP fields were written.
                if (enterPrise.getPayloadCertificateAnchorUUID() != null && enterPrise.getPayloadCertificateAnchorUUID().size() > 0) {
                    return null;
                }
                if (!StringUtil.isEmpty(enterPrise.getPayloadCertificateUUID())) {
                    return null;
                }

            } catch (Exception ex) {
                // Any reflective failure is logged here, and the partly filled config is still
                // returned below.
                ex.printStackTrace();
                Log.e("WifiConfig", "parseEapWifiConfig catch error: " + ex.getMessage());
            }
        }
        return mWifiConfig;
    }


}
