/*
 * Reads a configuration-profile property list into a generic map and turns its payload
 * dictionaries into typed model objects: certificates, the profile header, passcode policy,
 * restrictions, Wi-Fi and several VPN kinds. It can also delete a payload by UUID and write the
 * profile back. The state is two fields: plistMap holds the top-level dictionary and commonList
 * holds its PayloadContent list. After a load both refer to one list object, so a removal through
 * commonList also changes plistMap. init or a loadConfig overload must run first, because the
 * getConfig methods, isWIFICert, removeCofig and saveConfig all read plistMap and fail on a null
 * map. Most getters require the top-level PayloadType to be "Configuration", pick payloads by
 * their own PayloadType and hand each to a private builder; the VPN builders finish in
 * getVpnConfig.
 */
package com.evvalio.byod.portal.modellib.policy;

import com.evvalio.byod.portal.modellib.policy.model.ArubavzaVpn;
import com.evvalio.byod.portal.modellib.policy.model.CiscoVpn;
import com.evvalio.byod.portal.modellib.policy.model.CommonCfg;
import com.evvalio.byod.portal.modellib.policy.model.Constant;
import com.evvalio.byod.portal.modellib.policy.model.F5SSLVpn;
import com.evvalio.byod.portal.modellib.policy.model.IPsecVpn;
import com.evvalio.byod.portal.modellib.policy.model.L2TPVpn;
import com.evvalio.byod.portal.modellib.policy.model.PPTPVpn;
import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.evvalio.byod.portal.modellib.policy.model.Payload;
import com.evvalio.byod.portal.modellib.policy.model.ProxyAuto;
import com.evvalio.byod.portal.modellib.policy.model.ProxyManual;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;
import com.evvalio.byod.portal.modellib.policy.model.VPNCfg;
import com.evvalio.byod.portal.modellib.policy.model.VpnProxyAuto;
import com.evvalio.byod.portal.modellib.policy.model.VpnProxyManual;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgAny;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgAnyEnterprise;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgEnterprise;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWEP;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWEPEnterprise;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWPA2;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWPA2Enterprise;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import xmlwise.Plist;
import xmlwise.XmlParseException;

public class MobileConfigGenerator {

    /**
     * Profile path used by saveConfig. Only the String overload of loadConfig sets it, and
     * saveConfig throws while StringUtil.isEmpty reports it empty. A profile loaded through the
     * File overload can therefore be saved only if the String overload stored a path earlier on
     * this instance.
     */
    private String configPath;
    /**
     * Top-level dictionary as returned by Plist.load, or an empty map. It is null until init or
     * loadConfig runs.
     */
    private Map<String, Object> plistMap;
    /**
     * Payload dictionaries that most getters and removeCofig iterate. loadConfig replaces it with
     * the list stored under PayloadContent, so the two fields then share one list. saveConfig puts
     * it back under that key only when it is non-empty.
     */
    private ArrayList<Map<String, Object>> commonList = new ArrayList<Map<String, Object>>();

    /**
     * Prepares the instance for a profile built from scratch. It reuses plistMap if one exists, or
     * creates it so that later containsKey calls do not throw. It then empties commonList, which
     * after a load is the same list object the old map held under PayloadContent.
     */
    public void init() {
        if (plistMap != null) {
            plistMap.clear();
        } else {
            plistMap = new HashMap<String, Object>();
        }
        commonList.clear();
    }

    /**
     * Loads the profile at the given path and stores the path for saveConfig. A missing path or a
     * directory gives an empty plistMap instead of an error, and commonList is left as it was.
     * Parse errors surface as XmlParseException and read errors as IOException.
     */
    @SuppressWarnings("unchecked")
    public void loadConfig(String configPath) throws XmlParseException, IOException {
        this.configPath = configPath;
        File xmlFile = new File(configPath);
        if (xmlFile.exists() && !xmlFile.isDirectory()) {
            // The cast assumes the plist root is a dictionary; a root of any other plist type
            // throws ClassCastException here.
            plistMap = (Map<String, Object>) Plist.load(xmlFile);
            // commonList is replaced only when PayloadContent is present and non-null. Otherwise
            // it keeps its previous contents, even though the new map has no payloads.
            if (plistMap.containsKey("PayloadContent")) {
                if (plistMap.get("PayloadContent") != null) {
                    // The reference itself is kept, not a copy, so removeCofig edits the very list
                    // inside plistMap. The cast assumes the parser returns an ArrayList for plist
                    // arrays.
                    commonList = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
                }
            }
        } else {
            // An empty map makes the Configuration-gated getters return empty lists or null, and
            // makes saveConfig throw because PayloadType is missing.
            plistMap = new HashMap<String, Object>();
        }
    }

    /**
     * Same loading steps as the String overload, but configPath is not touched. saveConfig then
     * writes to a path stored by an earlier String load, or throws if none was ever stored.
     */
    @SuppressWarnings("unchecked")
    public void loadConfig(File xmlFile) throws XmlParseException, IOException {
        if (xmlFile.exists() && !xmlFile.isDirectory()) {
            plistMap = (Map<String, Object>) Plist.load(xmlFile);
            if (plistMap.containsKey("PayloadContent")) {
                if (plistMap.get("PayloadContent") != null) {
                    commonList = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
                }
            }
        } else {
            plistMap = new HashMap<String, Object>();
        }
    }

    /**
     * Collects payloads whose PayloadType is "com.apple.security.root" as Payload objects. Unlike
     * most getters, it reads PayloadContent straight from plistMap rather than commonList and does
     * not check the top-level PayloadType. The certificate bytes come from the payload's own
     * PayloadContent entry, cast to byte[], so that entry must be plist data. PayloadDisplayName
     * and PayloadUUID are read through toString, so each matching payload needs both keys.
     */
    @SuppressWarnings("unchecked")
    public List<Payload> getConfigCA() {
        List<Payload> list = new ArrayList<Payload>();
        // A profile without PayloadContent yields an empty list rather than null.
        if (plistMap.containsKey("PayloadContent")) {
            ArrayList<Map<String, Object>> contentList = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
            for (Map<String, Object> map : contentList) {
                // containsKey is tested first so that equals is not called on the result of
                // looking up an absent key.
                if (map.containsKey("PayloadType") && map.get("PayloadType").equals("com.apple.security.root")) {
                    Payload payload = new Payload();
                    payload.setPayloadType("com.apple.security.root");
                    payload.setPayloadDisplayName(map.get("PayloadDisplayName").toString());
                    payload.setPayloadUUID(map.get("PayloadUUID").toString());
                    payload.setData((byte[]) map.get("PayloadContent"));
                    list.add(payload);
                }
            }
        }
        return list;
    }

    /**
     * Same scan as getConfigCA for payloads of type "com.apple.security.pkcs12". It also copies
     * the payload's Password entry through toString, so such payloads must carry Password,
     * PayloadDisplayName and PayloadUUID.
     */
    @SuppressWarnings("unchecked")
    public List<Payload> getConfigP12() {
        List<Payload> list = new ArrayList<Payload>();
        if (plistMap.containsKey("PayloadContent")) {
            ArrayList<Map<String, Object>> contentList = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
            for (Map<String, Object> map : contentList) {
                if (map.containsKey("PayloadType") && map.get("PayloadType").equals("com.apple.security.pkcs12")) {
                    Payload payload = new Payload();
                    payload.setPayloadType("com.apple.security.root");
                    payload.setPayloadDisplayName(map.get("PayloadDisplayName").toString());
                    payload.setPayloadUUID(map.get("PayloadUUID").toString());
                    payload.setData((byte[]) map.get("PayloadContent"));
                    payload.setPassword(map.get("Password").toString());
                    list.add(payload);
                }
            }
        }
        return list;
    }

    /**
     * Writes the profile back to configPath only when the top-level PayloadType is
     * "Configuration". It throws ConfigException when that key is absent, when the type differs,
     * or when configPath is empty. Every check runs before Plist.store, so a call that throws
     * leaves the file on disk as it was.
     */
    public void saveConfig() throws ConfigException, IOException {
        if (plistMap.containsKey("PayloadType")) {
            //类型检查
            if ("Configuration".equals(plistMap.get("PayloadType"))) {
                // Checked only after the type test, so a profile with the wrong type reports the
                // type problem even when no path is set.
                if (StringUtil.isEmpty(configPath)) {
                    throw new ConfigException("configPath is null");
                }
                // PayloadContent is left as it is when commonList is empty. A map that never had
                // the key therefore still has none, instead of getting an empty array.
                if (commonList.size() > 0) {
                    plistMap.put("PayloadContent", commonList);
                }
                // The whole map is serialized to the path, overwriting the file. Write failures
                // surface as IOException.
                Plist.store(plistMap, configPath);
            } else {
                throw new ConfigException("PayloadType is not Configuration");
            }
        } else {
            throw new ConfigException("PayloadType is null");
        }

    }

    /**
     * 获取配置文件基本信息
     *
     * @return CommonCfg
     */
    @SuppressWarnings("unchecked")
    public CommonCfg getConfigCommon() {
        // Returns null when the top-level PayloadType is not "Configuration". Otherwise it returns
        // a CommonCfg whose string fields are copied only when present and not empty by
        // StringUtil.isEmpty, so empty values leave CommonCfg's own defaults.
        CommonCfg commonCfg = null;
        //类型检查
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            commonCfg = new CommonCfg();
            if (plistMap.containsKey("PayloadDisplayName")) {
                // The value is cast to String without a catch, so a non-string value throws
                // ClassCastException out of the method.
                String display_name = (String) plistMap.get("PayloadDisplayName");
                if (!StringUtil.isEmpty(display_name)) {
                    commonCfg.setPayloadDisplayName(display_name);
                }
            }
            if (plistMap.containsKey("PayloadIdentifier")) {
                String identifier = (String) plistMap.get("PayloadIdentifier");
                if (!StringUtil.isEmpty(identifier)) {
                    commonCfg.setPayloadIdentifier(identifier);
                }
            }
            if (plistMap.containsKey("PayloadUUID")) {
                String uuid = (String) plistMap.get("PayloadUUID");
                if (!StringUtil.isEmpty(uuid)) {
                    commonCfg.setPayloadUUID(uuid);
                }
            }

            // The flag defaults to false. A non-Boolean value makes the cast throw
            // ClassCastException, which is caught and printed, so the false default stays.
            boolean removal_disallowed = false;
            if (plistMap.containsKey("PayloadRemovalDisallowed")) {
                try {
                    if (plistMap.get("PayloadRemovalDisallowed") != null) {
                        removal_disallowed = (Boolean) plistMap.get("PayloadRemovalDisallowed");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            commonCfg.setPayloadRemovalDisallowed(removal_disallowed);

            if (plistMap.containsKey("PayloadVersion")) {
                // PayloadVersion is cast to Integer without a catch, so a value of another plist
                // type throws ClassCastException. An absent or null version leaves CommonCfg's own
                // default.
                Integer version = (Integer) plistMap.get("PayloadVersion");
                if (version != null) {
                    commonCfg.setPayloadVersion(version);
                }
            }
            if (plistMap.containsKey("PayloadDescription")) {
                String description = (String) plistMap.get("PayloadDescription");
                if (!StringUtil.isEmpty(description)) {
                    commonCfg.setPayloadDescription(description);
                }
            }
            if (plistMap.containsKey("PayloadOrganization")) {
                String organization = (String) plistMap.get("PayloadOrganization");
                if (!StringUtil.isEmpty(organization)) {
                    commonCfg.setPayloadOrganization(organization);
                }
            }
        }
        return commonCfg;
    }

    /**
     * Returns PayloadVersion exactly as stored, or null when the profile is not a Configuration or
     * has no version key. A non-Integer value throws ClassCastException.
     */
    public Integer getConfigVersion() {
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            if (plistMap.containsKey("PayloadVersion")) {
                return (Integer) plistMap.get("PayloadVersion");
            }
        }
        return null;
    }

    /**
     * 获取密码配置
     */
    public PasswordCfg getConfigPassword() {
        // Returns null for a non-Configuration profile. Otherwise it always returns a PasswordCfg,
        // which is a freshly constructed one with its own defaults when no passcode payload
        // exists.
        PasswordCfg passwordCfg = null;
        //类型检查
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            passwordCfg = new PasswordCfg();
            // Only the first payload of type "com.apple.mobiledevice.passwordpolicy" is read; the
            // break at the end of the branch stops the scan, so later duplicates are ignored.
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.mobiledevice.passwordpolicy".equals(map.get("PayloadType"))) {
                    if (map.containsKey("PayloadUUID")) {
                        String uuid = (String) map.get("PayloadUUID");
                        if (!StringUtil.isEmpty(uuid)) {
                            passwordCfg.setPayloadUUID(uuid);
                        }
                    }
                    // Both flags, allowSimple and requireAlphanumeric, default to false when
                    // missing, null or not a Boolean; cast failures are caught and printed.
                    boolean allow_simple = false;
                    if (map.containsKey("allowSimple")) {
                        try {
                            if (map.get("allowSimple") != null) {
                                allow_simple = (Boolean) map.get("allowSimple");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    passwordCfg.setAllowSimple(allow_simple);

                    boolean requireAlphanumeric = false;
                    if (map.containsKey("requireAlphanumeric")) {
                        try {
                            if (map.get("requireAlphanumeric") != null) {
                                requireAlphanumeric = (Boolean) map.get("requireAlphanumeric");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    passwordCfg.setRequireAlphanumeric(requireAlphanumeric);
                    // Each integer limit is set only when present and non-null, so absent keys
                    // keep PasswordCfg's defaults. None of these casts is caught: a value of
                    // another plist type, such as a string "6" for minLength, throws
                    // ClassCastException.
                    if (map.containsKey("maxFailedAttempts")) {
                        Integer maxFailedAttempts = (Integer) map.get("maxFailedAttempts");
                        if (maxFailedAttempts != null) {
                            passwordCfg.setMaxFailedAttempts(maxFailedAttempts);
                        }
                    }

                    if (map.containsKey("maxGracePeriod")) {
                        Integer maxGracePeriod = (Integer) map.get("maxGracePeriod");
                        if (maxGracePeriod != null) {
                            passwordCfg.setMaxGracePeriod(maxGracePeriod);
                        }
                    }
                    if (map.containsKey("maxInactivity")) {
                        Integer maxInactivity = (Integer) map.get("maxInactivity");
                        if (maxInactivity != null) {
                            passwordCfg.setMaxInactivity(maxInactivity);
                        }
                    }
                    if (map.containsKey("maxPINAgeInDays")) {
                        Integer maxPINAgeInDays = (Integer) map.get("maxPINAgeInDays");
                        if (maxPINAgeInDays != null) {
                            passwordCfg.setMaxPINAgeInDays(maxPINAgeInDays);
                        }
                    }
                    if (map.containsKey("minComplexChars")) {
                        Integer minComplexChars = (Integer) map.get("minComplexChars");
                        if (minComplexChars != null) {
                            passwordCfg.setMinComplexChars(minComplexChars);
                        }
                    }
                    if (map.containsKey("minLength")) {
                        Integer minLength = (Integer) map.get("minLength");
                        if (minLength != null) {
                            passwordCfg.setMinLength(minLength);
                        }
                    }
                    if (map.containsKey("pinHistory")) {
                        Integer pinHistory = (Integer) map.get("pinHistory");
                        if (pinHistory != null) {
                            passwordCfg.setPinHistory(pinHistory);
                        }
                    }
                    break;
                }
            }
        }
        return passwordCfg;
    }

    /**
     * 获取功能限制
     */
    public RestrictionCfg getConfigRestriction() {
        // Same shape as getConfigPassword. It returns null unless the profile is a Configuration;
        // otherwise it returns a RestrictionCfg filled from the first
        // "com.apple.applicationaccess" payload only, or left at its defaults when there is none.
        RestrictionCfg restrictionCfg = null;
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            restrictionCfg = new RestrictionCfg();
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.applicationaccess".equals(map.get("PayloadType"))) {

                    if (map.containsKey("PayloadUUID")) {
                        String uuid = (String) map.get("PayloadUUID");
                        if (!StringUtil.isEmpty(uuid)) {
                            restrictionCfg.setPayloadUUID(uuid);
                        }
                    }

                    // Every flag goes through getBoolean, so an absent, null or non-Boolean value
                    // is stored as false rather than being left unset. A restriction key left out
                    // of the payload therefore reads back as false here.
                    restrictionCfg.setAllowAppInstallation(getBoolean("allowAppInstallation", map));
                    restrictionCfg.setAllowCamera(getBoolean("allowCamera", map));
                    restrictionCfg.setAllowVideoConferencing(getBoolean("allowVideoConferencing", map));
                    restrictionCfg.setAllowScreenShot(getBoolean("allowScreenShot", map));
                    restrictionCfg.setAllowGlobalBackgroundFetchWhenRoaming(getBoolean("allowGlobalBackgroundFetchWhenRoaming", map));
                    restrictionCfg.setAllowAssistant(getBoolean("allowAssistant", map));
                    restrictionCfg.setAllowAssistantWhileLocked(getBoolean("allowAssistantWhileLocked", map));
                    restrictionCfg.setAllowVoiceDialing(getBoolean("allowVoiceDialing", map));
                    restrictionCfg.setAllowInAppPurchases(getBoolean("allowInAppPurchases", map));
                    restrictionCfg.setForceITunesStorePasswordEntry(getBoolean("forceITunesStorePasswordEntry", map));
                    restrictionCfg.setAllowMultiplayerGaming(getBoolean("allowMultiplayerGaming", map));
                    restrictionCfg.setAllowAddingGameCenterFriends(getBoolean("allowAddingGameCenterFriends", map));
                    restrictionCfg.setAllowYouTube(getBoolean("allowYouTube", map));
                    restrictionCfg.setAllowiTunes(getBoolean("allowiTunes", map));
                    restrictionCfg.setAllowSafari(getBoolean("allowSafari", map));
                    restrictionCfg.setSafariAllowAutoFill(getBoolean("safariAllowAutoFill", map));
                    restrictionCfg.setSafariForceFraudWarning(getBoolean("safariForceFraudWarning", map));
                    restrictionCfg.setSafariAllowJavaScript(getBoolean("safariAllowJavaScript", map));
                    restrictionCfg.setSafariAllowPopups(getBoolean("safariAllowPopups", map));


                    // The only numeric restriction. It is copied only when present and non-null,
                    // and a non-Integer value throws ClassCastException.
                    if (map.containsKey("safariAcceptCookies")) {
                        Integer safariAcceptCookies = (Integer) map.get("safariAcceptCookies");
                        if (safariAcceptCookies != null) {
                            restrictionCfg.setSafariAcceptCookies(safariAcceptCookies);
                        }
                    }
                    restrictionCfg.setAllowCloudBackup(getBoolean("allowCloudBackup", map));
                    restrictionCfg.setAllowCloudDocumentSync(getBoolean("allowCloudDocumentSync", map));
                    restrictionCfg.setAllowPhotoStream(getBoolean("allowPhotoStream", map));
                    restrictionCfg.setAllowDiagnosticSubmission(getBoolean("allowDiagnosticSubmission", map));
                    restrictionCfg.setAllowUntrustedTLSPrompt(getBoolean("allowUntrustedTLSPrompt", map));
                    restrictionCfg.setForceEncryptedBackup(getBoolean("forceEncryptedBackup", map));
                    restrictionCfg.setAllowExplicitContent(getBoolean("allowExplicitContent", map));

                    break;
                }
            }
        }
        return restrictionCfg;
    }

    /**
     * 获取WIFI配置
     */
    @SuppressWarnings("unchecked")
    public List<WifiCfg> getConfigWIFI() {
        // Builds one WifiCfg per "com.apple.wifi.managed" payload in list order, and an empty list
        // for a non-Configuration profile. The subclass comes from EncryptionType and from which
        // keys exist. For example, "WPA" with EAPClientConfiguration gives WifiCfgWPA2Enterprise,
        // and "WPA" with only Password gives WifiCfgWPA2. "WPA" with neither key, or an unlisted
        // type such as "None", falls back to plain WifiCfg.
        List<WifiCfg> wifiCfg = new ArrayList<WifiCfg>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.wifi.managed".equals(map.get("PayloadType"))) {
                    WifiCfg wifiCfg4w = null;
                    // Password and the enterprise settings are read only inside this block. A
                    // payload without an EncryptionType key never has its Password copied, even
                    // when one is present.
                    if (map.containsKey("EncryptionType")) {
                        String encryptionType = (String) map.get("EncryptionType");
                        if (!StringUtil.isEmpty(encryptionType)) {
                            if (encryptionType.equals("WEP")) {
                                if (map.containsKey("EAPClientConfiguration")) {
                                    wifiCfg4w = new WifiCfgWEPEnterprise();
                                } else if (!map.containsKey("EAPClientConfiguration") && map.containsKey("Password")) {
                                    wifiCfg4w = new WifiCfgWEP();
                                }
                            }
                            // The three tests are independent, but one string can equal at most
                            // one of "WEP", "WPA" and "Any", so at most one of them sets
                            // wifiCfg4w.
                            if (encryptionType.equals("WPA")) {
                                if (map.containsKey("EAPClientConfiguration")) {
                                    wifiCfg4w = new WifiCfgWPA2Enterprise();
                                } else if (!map.containsKey("EAPClientConfiguration") && map.containsKey("Password")) {
                                    wifiCfg4w = new WifiCfgWPA2();
                                }
                            }
                            if (encryptionType.equals("Any")) {
                                if (map.containsKey("EAPClientConfiguration")) {
                                    wifiCfg4w = new WifiCfgAnyEnterprise();
                                } else if (!map.containsKey("EAPClientConfiguration") && map.containsKey("Password")) {
                                    wifiCfg4w = new WifiCfgAny();
                                }
                            }
                        }
                        // Covers an empty EncryptionType and any combination no case matched, so
                        // the setters below always have an object to work on.
                        if (wifiCfg4w == null) {
                            wifiCfg4w = new WifiCfg();
                        }
                        // Enterprise fields are read only when the chosen object is a
                        // WifiCfgEnterprise and EAPClientConfiguration holds a non-null
                        // dictionary. The three EAP-FAST flags and OneTimeUserPassword go through
                        // getBoolean, so they default to false.
                        if (wifiCfg4w instanceof WifiCfgEnterprise) {
                            if (map.containsKey("EAPClientConfiguration") && map.get("EAPClientConfiguration") != null) {
                                Map<String, Object> mapClientConfig = (Map<String, Object>) map.get("EAPClientConfiguration");
                                //EAPFASTUsePAC
                                boolean EAPFASTUsePAC = getBoolean("EAPFASTUsePAC", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setEAPFASTUsePAC(EAPFASTUsePAC);

                                //EAPFASTProvisionPAC
                                boolean EAPFASTProvisionPAC = getBoolean("EAPFASTProvisionPAC", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setEAPFASTProvisionPAC(EAPFASTProvisionPAC);

                                //EAPFASTProvisionPACAnonymously
                                boolean EAPFASTProvisionPACAnonymously = getBoolean("EAPFASTProvisionPACAnonymously", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setEAPFASTProvisionPACAnonymously(EAPFASTProvisionPACAnonymously);

                                // AcceptEAPTypes
                                List<Integer> acceptEAPTypes = new ArrayList<Integer>();
                                // AcceptEAPTypes, PayloadCertificateAnchorUUID and
                                // TLSTrustedServerNames each fall back to a new empty list when
                                // the key is missing. Otherwise the parsed list object itself is
                                // cast to ArrayList and passed on, so the model and plistMap refer
                                // to the same list.
                                if (mapClientConfig.containsKey("AcceptEAPTypes")) {
                                    acceptEAPTypes = (ArrayList<Integer>) mapClientConfig.get("AcceptEAPTypes");
                                }
                                ((WifiCfgEnterprise) wifiCfg4w).setAcceptEAPTypes(acceptEAPTypes);

                                //TTLSInnerAuthentication
                                if (mapClientConfig.containsKey("TTLSInnerAuthentication")) {
                                    // TTLSInnerAuthentication, OuterIdentity, UserPassword and
                                    // UserName are copied only when present and not empty; each is
                                    // cast to String without a catch.
                                    String ttlsInnerAuthentication = (String) mapClientConfig.get("TTLSInnerAuthentication");
                                    if (!StringUtil.isEmpty(ttlsInnerAuthentication)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setTTLSInnerAuthentication(ttlsInnerAuthentication);
                                    }
                                }

                                //OuterIdentity
                                if (mapClientConfig.containsKey("OuterIdentity")) {
                                    String outerIdentity = (String) mapClientConfig.get("OuterIdentity");
                                    if (!StringUtil.isEmpty(outerIdentity)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setOuterIdentity(outerIdentity);
                                    }
                                }

                                //OneTimeUserPassword
                                boolean oneTimeUserPassword = getBoolean("OneTimeUserPassword", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setOneTimeUserPassword(oneTimeUserPassword);

                                //UserPassword
                                if (mapClientConfig.containsKey("UserPassword")) {
                                    String userPassword = (String) mapClientConfig.get("UserPassword");
                                    if (!StringUtil.isEmpty(userPassword)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setUserPassword(userPassword);
                                    }
                                }

                                //UserName
                                if (mapClientConfig.containsKey("UserName")) {
                                    String userName = (String) mapClientConfig.get("UserName");
                                    if (!StringUtil.isEmpty(userName)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setUserName(userName);
                                    }
                                }

                                //PayloadCertificateAnchorUUID
                                List<String> payloadCertificateAnchorUUIDs = new ArrayList<String>();
                                if (mapClientConfig.containsKey("PayloadCertificateAnchorUUID")) {
                                    payloadCertificateAnchorUUIDs = (ArrayList<String>) mapClientConfig.get("PayloadCertificateAnchorUUID");
                                }
                                ((WifiCfgEnterprise) wifiCfg4w).setPayloadCertificateAnchorUUID(payloadCertificateAnchorUUIDs);

                                //TLSTrustedServerNames
                                List<String> tlsTrustedServerNames = new ArrayList<String>();
                                if (mapClientConfig.containsKey("TLSTrustedServerNames")) {
                                    tlsTrustedServerNames = (ArrayList<String>) mapClientConfig.get("TLSTrustedServerNames");
                                }
                                ((WifiCfgEnterprise) wifiCfg4w).setTLSTrustedServerNames(tlsTrustedServerNames);
                            }
                        }
                        // Password is copied for whichever subclass was chosen, enterprise ones
                        // included, when it is not empty.
                        if (map.containsKey("Password")) {
                            String password = (String) map.get("Password");
                            if (!StringUtil.isEmpty(password)) {
                                wifiCfg4w.setPassword(password);
                            }
                        }
                    }
                    // Reached when EncryptionType is absent, so such payloads still produce a
                    // plain WifiCfg carrying the common fields below.
                    if (wifiCfg4w == null) {
                        wifiCfg4w = new WifiCfg();
                    }

                    if (map.containsKey("PayloadUUID")) {
                        String payloadUUID = (String) map.get("PayloadUUID");
                        if (!StringUtil.isEmpty(payloadUUID)) {
                            wifiCfg4w.setPayloadUUID(payloadUUID);
                        }
                    }

                    if (map.containsKey("PayloadCertificateUUID")) {
                        String payloadCertificateUUID = (String) map.get("PayloadCertificateUUID");
                        if (!StringUtil.isEmpty(payloadCertificateUUID)) {
                            wifiCfg4w.setPayloadCertificateUUID(payloadCertificateUUID);
                        }
                    }

                    if (map.containsKey("PayloadIdentifier")) {
                        String identifier = (String) map.get("PayloadIdentifier");
                        if (!StringUtil.isEmpty(identifier)) {
                            wifiCfg4w.setPayloadIdentifier(identifier);
                        }
                    }
                    // The network name is copied only when not empty, so a payload without
                    // SSID_STR yields an object whose SSID keeps WifiCfg's default.
                    if (map.containsKey("SSID_STR")) {
                        String ssidStr = (String) map.get("SSID_STR");
                        if (!StringUtil.isEmpty(ssidStr)) {
                            wifiCfg4w.setSSID_STR(ssidStr);
                        }
                    }

                    //AutoJoin
                    boolean autoJoin = getBoolean("AutoJoin", map);
                    // AutoJoin and HIDDEN_NETWORK go through getBoolean, so an absent key is
                    // stored as false.
                    wifiCfg4w.setAutoJoin(autoJoin);

                    //HIDDEN_NETWORK
                    boolean hiddenNetwork = getBoolean("HIDDEN_NETWORK", map);
                    wifiCfg4w.setHIDDEN_NETWORK(hiddenNetwork);

                    // Proxy handling depends on ProxyType. "Auto" attaches a ProxyAuto only when
                    // ProxyPACURL is present; an empty URL still attaches an empty ProxyAuto.
                    // "Manual" always attaches a ProxyManual filled from whichever server, port,
                    // user and password keys exist. "None" records only the type, and any other
                    // value sets nothing.
                    if (map.containsKey("ProxyType")) {
                        String proxyType = (String) map.get("ProxyType");
                        if (!StringUtil.isEmpty(proxyType)) {
                            if (proxyType.equals("Auto")) {
                                wifiCfg4w.setProxyType("Auto");
                                if (map.containsKey("ProxyPACURL")) {
                                    String proxyPACURL = (String) map.get("ProxyPACURL");
                                    ProxyAuto proxyAuto = new ProxyAuto();
                                    if (!StringUtil.isEmpty(proxyPACURL)) {
                                        proxyAuto.setProxyPACURL(proxyPACURL);
                                    }
                                    wifiCfg4w.setProxyAuto(proxyAuto);
                                }
                            } else if (proxyType.equals("Manual")) {
                                wifiCfg4w.setProxyType("Manual");
                                ProxyManual proxyManual = new ProxyManual();
                                if (map.containsKey("ProxyServer")) {
                                    String proxyServer = (String) map.get("ProxyServer");
                                    if (!StringUtil.isEmpty(proxyServer)) {
                                        proxyManual.setProxyServer(proxyServer);
                                    }
                                }
                                if (map.containsKey("ProxyServerPort")) {
                                    // ProxyServerPort must be a plist integer, because the cast
                                    // has no catch.
                                    Integer proxyServerPort = (Integer) map.get("ProxyServerPort");
                                    if (proxyServerPort != null) {
                                        proxyManual.setProxyServerPort(proxyServerPort);
                                    }
                                }
                                if (map.containsKey("ProxyUsername")) {
                                    String proxyUsername = (String) map.get("ProxyUsername");
                                    if (!StringUtil.isEmpty(proxyUsername)) {
                                        proxyManual.setProxyUsername(proxyUsername);
                                    }
                                }
                                if (map.containsKey("ProxyPassword")) {
                                    String proxyPassword = (String) map.get("ProxyPassword");
                                    if (!StringUtil.isEmpty(proxyPassword)) {
                                        proxyManual.setProxyPassword(proxyPassword);
                                    }
                                }
                                wifiCfg4w.setProxyManual(proxyManual);
                            } else if (proxyType.equals("None")) {
                                wifiCfg4w.setProxyType("None");
                            }
                        }
                    }
                    wifiCfg.add(wifiCfg4w);
                }
            }
        }
        return wifiCfg;
    }

    /**
     * 是否有证书的WIFI
     */
    @SuppressWarnings("unchecked")
    public boolean isWIFICert() {
        // Reports whether any Wi-Fi payload refers to a certificate. The result is true when a
        // payload has a non-empty PayloadCertificateUUID, or when an enterprise payload's
        // EAPClientConfiguration lists at least one PayloadCertificateAnchorUUID. A WPA payload
        // with only a Password and no certificate UUID leaves it false. The loop runs over every
        // payload rather than stopping at the first hit, repeating the construction and casts of
        // getConfigWIFI, and only the flag is returned.
        boolean isWifiCert = false;
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.wifi.managed".equals(map.get("PayloadType"))) {
                    WifiCfg wifiCfg4w = null;
                    if (map.containsKey("EncryptionType")) {
                        String encryptionType = (String) map.get("EncryptionType");
                        if (!StringUtil.isEmpty(encryptionType)) {
                            if (encryptionType.equals("WEP")) {
                                if (map.containsKey("EAPClientConfiguration")) {
                                    wifiCfg4w = new WifiCfgWEPEnterprise();
                                } else if (!map.containsKey("EAPClientConfiguration") && map.containsKey("Password")) {
                                    wifiCfg4w = new WifiCfgWEP();
                                }
                            }
                            if (encryptionType.equals("WPA")) {
                                if (map.containsKey("EAPClientConfiguration")) {
                                    wifiCfg4w = new WifiCfgWPA2Enterprise();
                                } else if (!map.containsKey("EAPClientConfiguration") && map.containsKey("Password")) {
                                    wifiCfg4w = new WifiCfgWPA2();
                                }
                            }
                            if (encryptionType.equals("Any")) {
                                if (map.containsKey("EAPClientConfiguration")) {
                                    wifiCfg4w = new WifiCfgAnyEnterprise();
                                } else if (!map.containsKey("EAPClientConfiguration") && map.containsKey("Password")) {
                                    wifiCfg4w = new WifiCfgAny();
                                }
                            }
                        }
                        if (wifiCfg4w == null) {
                            wifiCfg4w = new WifiCfg();
                        }
                        if (wifiCfg4w instanceof WifiCfgEnterprise) {
                            if (map.containsKey("EAPClientConfiguration") && map.get("EAPClientConfiguration") != null) {
                                Map<String, Object> mapClientConfig = (Map<String, Object>) map.get("EAPClientConfiguration");
                                //EAPFASTUsePAC
                                boolean EAPFASTUsePAC = getBoolean("EAPFASTUsePAC", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setEAPFASTUsePAC(EAPFASTUsePAC);

                                //EAPFASTProvisionPAC
                                boolean EAPFASTProvisionPAC = getBoolean("EAPFASTProvisionPAC", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setEAPFASTProvisionPAC(EAPFASTProvisionPAC);

                                //EAPFASTProvisionPACAnonymously
                                boolean EAPFASTProvisionPACAnonymously = getBoolean("EAPFASTProvisionPACAnonymously", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setEAPFASTProvisionPACAnonymously(EAPFASTProvisionPACAnonymously);

                                // AcceptEAPTypes
                                List<Integer> acceptEAPTypes = new ArrayList<Integer>();
                                if (mapClientConfig.containsKey("AcceptEAPTypes")) {
                                    acceptEAPTypes = (ArrayList<Integer>) mapClientConfig.get("AcceptEAPTypes");
                                }
                                ((WifiCfgEnterprise) wifiCfg4w).setAcceptEAPTypes(acceptEAPTypes);

                                //TTLSInnerAuthentication
                                if (mapClientConfig.containsKey("TTLSInnerAuthentication")) {
                                    String ttlsInnerAuthentication = (String) mapClientConfig.get("TTLSInnerAuthentication");
                                    if (!StringUtil.isEmpty(ttlsInnerAuthentication)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setTTLSInnerAuthentication(ttlsInnerAuthentication);
                                    }
                                }

                                //OuterIdentity
                                if (mapClientConfig.containsKey("OuterIdentity")) {
                                    String outerIdentity = (String) mapClientConfig.get("OuterIdentity");
                                    if (!StringUtil.isEmpty(outerIdentity)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setOuterIdentity(outerIdentity);
                                    }
                                }

                                //OneTimeUserPassword
                                boolean oneTimeUserPassword = getBoolean("OneTimeUserPassword", mapClientConfig);
                                ((WifiCfgEnterprise) wifiCfg4w).setOneTimeUserPassword(oneTimeUserPassword);

                                //UserPassword
                                if (mapClientConfig.containsKey("UserPassword")) {
                                    String userPassword = (String) mapClientConfig.get("UserPassword");
                                    if (!StringUtil.isEmpty(userPassword)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setUserPassword(userPassword);
                                    }
                                }

                                //UserName
                                if (mapClientConfig.containsKey("UserName")) {
                                    String userName = (String) mapClientConfig.get("UserName");
                                    if (!StringUtil.isEmpty(userName)) {
                                        ((WifiCfgEnterprise) wifiCfg4w).setUserName(userName);
                                    }
                                }

                                //PayloadCertificateAnchorUUID
                                List<String> payloadCertificateAnchorUUIDs = new ArrayList<String>();
                                if (mapClientConfig.containsKey("PayloadCertificateAnchorUUID")) {
                                    payloadCertificateAnchorUUIDs = (ArrayList<String>) mapClientConfig.get("PayloadCertificateAnchorUUID");
                                    // The anchor list counts only on the enterprise path, which
                                    // needs a non-empty EncryptionType of "WEP", "WPA" or "Any"
                                    // together with a non-null EAPClientConfiguration.
                                    if (payloadCertificateAnchorUUIDs.size() > 0) {
                                        isWifiCert = true;
                                    }
                                }
                                ((WifiCfgEnterprise) wifiCfg4w).setPayloadCertificateAnchorUUID(payloadCertificateAnchorUUIDs);

                                //TLSTrustedServerNames
                                List<String> tlsTrustedServerNames = new ArrayList<String>();
                                if (mapClientConfig.containsKey("TLSTrustedServerNames")) {
                                    tlsTrustedServerNames = (ArrayList<String>) mapClientConfig.get("TLSTrustedServerNames");
                                }
                                ((WifiCfgEnterprise) wifiCfg4w).setTLSTrustedServerNames(tlsTrustedServerNames);
                            }
                        }
                        if (map.containsKey("Password")) {
                            String password = (String) map.get("Password");
                            if (!StringUtil.isEmpty(password)) {
                                wifiCfg4w.setPassword(password);
                            }
                        }
                    }
                    if (wifiCfg4w == null) {
                        wifiCfg4w = new WifiCfg();
                    }

                    if (map.containsKey("PayloadUUID")) {
                        String payloadUUID = (String) map.get("PayloadUUID");
                        if (!StringUtil.isEmpty(payloadUUID)) {
                            wifiCfg4w.setPayloadUUID(payloadUUID);
                        }
                    }

                    if (map.containsKey("PayloadCertificateUUID")) {
                        String payloadCertificateUUID = (String) map.get("PayloadCertificateUUID");
                        if (!StringUtil.isEmpty(payloadCertificateUUID)) {
                            wifiCfg4w.setPayloadCertificateUUID(payloadCertificateUUID);
                            // PayloadCertificateUUID is checked for every Wi-Fi payload, whatever
                            // its encryption type or subclass.
                            isWifiCert = true;
                        }
                    }
                }
            }
        }
        return isWifiCert;
    }

    /**
     * 获取VPN配置
     */
    public List<VPNCfg> getConfigVpnList() {
        // Gathers every "com.apple.vpn.managed" payload into one mixed list by dispatching on
        // VPNType, and for VPNType "VPN" also on VPNSubType. For example, "VPN" with subtype
        // "com.f5.F5-Edge-Client.vpnplugin" goes to getF5SSL. Payloads with any other type, or
        // with a subtype outside the three listed, are skipped without error. A non-Configuration
        // profile gives an empty list.
        List<VPNCfg> vpnCfgList = new ArrayList<VPNCfg>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType"))) {
                    // The literal is the receiver of equals, so a payload without VPNType simply
                    // matches no branch instead of throwing.
                    if ("L2TP".equals(map.get("VPNType"))) {
                        vpnCfgList.add(getL2TP(map));
                    } else if ("PPTP".equals(map.get("VPNType"))) {
                        vpnCfgList.add(getPptp(map));
                    } else if ("IPSec".equals(map.get("VPNType"))) {
                        vpnCfgList.add(getIPsec(map));
                    } else if ("VPN".equals(map.get("VPNType")) && "com.cisco.anyconnect.applevpn.plugin".equals(map.get("VPNSubType"))) {
                        vpnCfgList.add(getCisco(map));
                    } else if ("VPN".equals(map.get("VPNType")) && "com.f5.F5-Edge-Client.vpnplugin".equals(map.get("VPNSubType"))) {
                        vpnCfgList.add(getF5SSL(map));
                    } else if ("VPN".equals(map.get("VPNType")) && "com.arubanetworks.aruba-via.vpnplugin".equals(map.get("VPNSubType"))) {
                        vpnCfgList.add(getArubavza(map));
                    }
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * L2TP配置
     */
    public List<L2TPVpn> getConfigL2TPVpn() {
        // Each single-kind getter below uses the same matching as getConfigVpnList for one kind.
        // Every object it returns is therefore also produced, as a separately built instance, by
        // getConfigVpnList.
        List<L2TPVpn> vpnCfgList = new ArrayList<L2TPVpn>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType")) && "L2TP".equals(map.get("VPNType"))) {
                    vpnCfgList.add(getL2TP(map));
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * PPTP
     */
    public List<PPTPVpn> getConfigPPTPVpn() {
        List<PPTPVpn> vpnCfgList = new ArrayList<PPTPVpn>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType")) && "PPTP".equals(map.get("VPNType"))) {
                    vpnCfgList.add(getPptp(map));
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * IPsec
     */
    public List<IPsecVpn> getConfigIPsecVpn() {
        List<IPsecVpn> vpnCfgList = new ArrayList<IPsecVpn>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType")) && "IPSec".equals(map.get("VPNType"))) {
                    vpnCfgList.add(getIPsec(map));
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * 思科
     */
    public List<CiscoVpn> getConfigCiscoVpn() {
        // Three kinds share VPNType "VPN", so only the VPNSubType test keeps their payloads apart.
        List<CiscoVpn> vpnCfgList = new ArrayList<CiscoVpn>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType"))
                        && "VPN".equals(map.get("VPNType"))
                        && "com.cisco.anyconnect.applevpn.plugin".equals(map.get("VPNSubType"))) {
                    vpnCfgList.add(getCisco(map));
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * F5 SSL
     */
    public List<F5SSLVpn> getConfigF5SSLVpn() {
        List<F5SSLVpn> vpnCfgList = new ArrayList<F5SSLVpn>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType"))
                        && "VPN".equals(map.get("VPNType"))
                        && "com.f5.F5-Edge-Client.vpnplugin".equals(map.get("VPNSubType"))) {
                    vpnCfgList.add(getF5SSL(map));
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * Arubavza
     */
    public List<ArubavzaVpn> getConfigArubavzaVpn() {
        List<ArubavzaVpn> vpnCfgList = new ArrayList<ArubavzaVpn>();
        if (plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))) {
            for (Map<String, Object> map : commonList) {
                if (map.containsKey("PayloadType") && "com.apple.vpn.managed".equals(map.get("PayloadType"))
                        && "VPN".equals(map.get("VPNType"))
                        && "com.arubanetworks.aruba-via.vpnplugin".equals(map.get("VPNSubType"))) {
                    vpnCfgList.add(getArubavza(map));
                }
            }
        }
        return vpnCfgList;
    }

    /**
     * Deletes a payload from commonList by PayloadUUID, but only when plistMap has a
     * PayloadContent key. If several payloads share the UUID, only the last is removed: with UUIDs
     * [A, B, A], removing A drops index 2 and leaves [A, B]. No match leaves the list unchanged.
     * uuid must not be null, since equals is called on it. The change reaches the file only when
     * saveConfig runs.
     */
    public void removeCofig(String uuid) {
        if (plistMap.containsKey("PayloadContent")) {
            int index = -1;
            for (int i = 0; i < commonList.size(); i++) {
                Map<String, Object> map = commonList.get(i);
                if (map.containsKey("PayloadUUID") && uuid.equals(map.get("PayloadUUID"))) {
                    index = i;
                }
            }
            if (index != -1) {
                // index is an int, so this calls the remove-by-position overload rather than
                // remove-by-object.
                commonList.remove(index);
            }
        }
    }

    /**
     * L2TP
     */
    @SuppressWarnings("unchecked")
    private L2TPVpn getL2TP(Map<String, Object> map) {
        // Builds an L2TPVpn from the IPSec, IPv4 and PPP sub-dictionaries. Each is replaced by an
        // empty map when absent or null, so the lookups below need no null checks. The fields
        // shared by every VPN kind are filled afterwards through getVpnConfig.
        L2TPVpn l2tp = new L2TPVpn();
        Map<String, Object> dtoCfgInfoIPSec = new HashMap<String, Object>();
        if (map.containsKey("IPSec") && map.get("IPSec") != null) {
            dtoCfgInfoIPSec = (Map<String, Object>) map.get("IPSec");
        }

        byte[] sharedSecret = null;
        if (dtoCfgInfoIPSec.containsKey("SharedSecret")) {
            // SharedSecret is read as plist data (byte[]). The bytes are Base64-encoded with
            // commons-codec, that text is passed to StringUtil.getFromBASE64, and its result is
            // what gets stored.
            sharedSecret = (byte[]) dtoCfgInfoIPSec.get("SharedSecret");

            if (sharedSecret != null) {
                l2tp.setSharedSecret(StringUtil.getFromBASE64(new String(Base64.encodeBase64(sharedSecret))));
            }
        }


        // IPv4
        Map<String, Object> dtoCfgInfoIPv4 = new HashMap<String, Object>();
        if (map.containsKey("IPv4") && map.get("IPv4") != null) {
            dtoCfgInfoIPv4 = (Map<String, Object>) map.get("IPv4");
        }

        // OverridePrimary is an integer flag copied as is. A non-Integer value throws
        // ClassCastException.
        if (dtoCfgInfoIPv4.containsKey("OverridePrimary")) {
            Integer overridePrimary = (Integer) dtoCfgInfoIPv4.get("OverridePrimary");
            if (overridePrimary != null) {
                l2tp.setOverridePrimary(overridePrimary);
            }
        }

        // PPP
        Map<String, Object> dtoCfgInfoPPP = new HashMap<String, Object>();
        if (map.containsKey("PPP") && map.get("PPP") != null) {
            dtoCfgInfoPPP = (Map<String, Object>) map.get("PPP");
        }

        if (dtoCfgInfoPPP.containsKey("AuthName")) {
            String authName = (String) dtoCfgInfoPPP.get("AuthName");
            if (!StringUtil.isEmpty(authName)) {
                l2tp.setAuthName(authName);
            }
        }

        if (dtoCfgInfoPPP.containsKey("CommRemoteAddress")) {
            String commRemoteAddress = (String) dtoCfgInfoPPP.get("CommRemoteAddress");
            if (!StringUtil.isEmpty(commRemoteAddress)) {
                l2tp.setCommRemoteAddress(commRemoteAddress);
            }
        }

        // RSA is switched on when AuthEAPPlugins contains the exact string "EAP-RSA", and the scan
        // stops at the first hit. A missing, null or empty list leaves L2TPVpn's default.
        if (dtoCfgInfoPPP.containsKey("AuthEAPPlugins")) {
            ArrayList<String> eapplugins = (ArrayList<String>) dtoCfgInfoPPP.get("AuthEAPPlugins");
            if (eapplugins != null && eapplugins.size() > 0) {
                for (String s : eapplugins) {
                    if (s.equals("EAP-RSA")) {
                        l2tp.setRSA(true);
                        break;
                    }
                }
            }
        }


        // getVpnConfig sets only the identifier, user-defined name, proxy and UUID fields, none of
        // which are set above, so calling it last overwrites nothing.
        getVpnConfig(l2tp, map);

        return l2tp;
    }

    /**
     * PPTP
     */
    @SuppressWarnings("unchecked")
    private PPTPVpn getPptp(Map<String, Object> map) {
        // Same IPv4 and PPP reading as getL2TP without the IPSec part, plus a security level
        // derived from three PPP compression flags.
        PPTPVpn pptp = new PPTPVpn();

        //IPv4
        Map<String, Object> dtoCfgInfoIPv4 = new HashMap<String, Object>();
        if (map.containsKey("IPv4") && map.get("IPv4") != null) {
            dtoCfgInfoIPv4 = (Map<String, Object>) map.get("IPv4");
        }
        if (dtoCfgInfoIPv4.containsKey("OverridePrimary")) {
            Integer overridePrimary = (Integer) dtoCfgInfoIPv4.get("OverridePrimary");
            if (overridePrimary != null) {
                pptp.setOverridePrimary(overridePrimary);
            }
        }

        //PPP
        Map<String, Object> dtoCfgInfoPPP = new HashMap<String, Object>();
        if (map.containsKey("PPP") && map.get("PPP") != null) {
            dtoCfgInfoPPP = (Map<String, Object>) map.get("PPP");
        }
        if (dtoCfgInfoPPP.containsKey("AuthName")) {
            String authName = (String) dtoCfgInfoPPP.get("AuthName");
            if (!StringUtil.isEmpty(authName)) {
                pptp.setAuthName(authName);
            }
        }
        if (dtoCfgInfoPPP.containsKey("CommRemoteAddress")) {
            String commRemoteAddress = (String) dtoCfgInfoPPP.get("CommRemoteAddress");
            if (!StringUtil.isEmpty(commRemoteAddress)) {
                pptp.setCommRemoteAddress(commRemoteAddress);
            }
        }

        if (dtoCfgInfoPPP.containsKey("AuthEAPPlugins")) {
            ArrayList<String> eapplugins = (ArrayList<String>) dtoCfgInfoPPP.get("AuthEAPPlugins");
            if (eapplugins != null && eapplugins.size() > 0) {
                for (String s : eapplugins) {
                    if (s.equals("EAP-RSA")) {
                        pptp.setRSA(true);
                        break;
                    }
                }
            }
        }

        // The three flags default to 0 when absent or null, so a PPP dictionary without them lands
        // in the NONE branch.
        Integer ccpenabled = 0;
        Integer ccpmppe128 = 0;
        Integer ccpmppe40 = 0;

        if (dtoCfgInfoPPP.containsKey("CCPEnabled")) {
            Integer ccpenabled_tmp = (Integer) dtoCfgInfoPPP.get("CCPEnabled");
            if (ccpenabled_tmp != null) {
                ccpenabled = ccpenabled_tmp;
            }
        }
        if (dtoCfgInfoPPP.containsKey("CCPMPPE128Enabled")) {
            Integer ccpmppe128_tmp = (Integer) dtoCfgInfoPPP.get("CCPMPPE128Enabled");
            if (ccpmppe128_tmp != null) {
                ccpmppe128 = ccpmppe128_tmp;
            }
        }
        if (dtoCfgInfoPPP.containsKey("CCPMPPE40Enabled")) {
            Integer ccpmppe40_tmp = (Integer) dtoCfgInfoPPP.get("CCPMPPE40Enabled");
            if (ccpmppe40_tmp != null) {
                ccpmppe40 = ccpmppe40_tmp;
            }
        }
        // The Integer values are unboxed for ==, so values are compared, not references.
        // CCPEnabled, CCPMPPE128Enabled and CCPMPPE40Enabled of 1,1,1 give SECURITY_LEVEL_AUTO and
        // 1,1,0 gives SECURITY_LEVEL_MAX. Every other mix, for example 1,0,1 or 0,1,1, gives
        // SECURITY_LEVEL_NONE.
        if (ccpenabled == 1 && ccpmppe128 == 1 && ccpmppe40 == 1) {
            pptp.setSecurityLevel(Constant.SECURITY_LEVEL_AUTO);
        } else if (ccpenabled == 1 && ccpmppe128 == 1 && ccpmppe40 == 0) {
            pptp.setSecurityLevel(Constant.SECURITY_LEVEL_MAX);
        } else {
            pptp.setSecurityLevel(Constant.SECURITY_LEVEL_NONE);
        }

        //VPN公共
        getVpnConfig(pptp, map);
        return pptp;
    }

    /**
     * IPsec
     */
    @SuppressWarnings("unchecked")
    private IPsecVpn getIPsec(Map<String, Object> map) {
        // Reads only the IPSec sub-dictionary. XAuthName and RemoteAddress are copied whatever the
        // authentication method; AuthenticationMethod then picks the certificate branch or the
        // shared-secret branch.
        IPsecVpn ipsec = new IPsecVpn();
        Map<String, Object> dtoCfgInfoIPSec = new HashMap<String, Object>();
        if (map.containsKey("IPSec") && map.get("IPSec") != null) {
            dtoCfgInfoIPSec = (Map<String, Object>) map.get("IPSec");
        }
        if (dtoCfgInfoIPSec.containsKey("XAuthName")) {
            String xAuthName = (String) dtoCfgInfoIPSec.get("XAuthName");
            if (!StringUtil.isEmpty(xAuthName)) {
                ipsec.setxAuthName(xAuthName);
            }
        }

        if (dtoCfgInfoIPSec.containsKey("RemoteAddress")) {
            String remoteAddress = (String) dtoCfgInfoIPSec.get("RemoteAddress");
            if (!StringUtil.isEmpty(remoteAddress)) {
                ipsec.setRemoteAddress(remoteAddress);
            }
        }

        // Starts as an empty string so the equals calls below cannot meet null. An absent or empty
        // AuthenticationMethod, or any value other than "Certificate" and "SharedSecret", matches
        // neither branch and leaves the encryption type unset.
        String authenticationMethod = "";
        if (dtoCfgInfoIPSec.containsKey("AuthenticationMethod")) {
            String authenticationMethod_tmp = (String) dtoCfgInfoIPSec.get("AuthenticationMethod");
            if (!StringUtil.isEmpty(authenticationMethod_tmp)) {
                authenticationMethod = authenticationMethod_tmp;
            }
        }
        if (authenticationMethod.equals("Certificate")) {
            //证书认证
            ipsec.setEncryptionType(Constant.ENCRYPTION_CERT);
            if (dtoCfgInfoIPSec.containsKey("PayloadCertificateUUID")) {
                String payloadCertificateUUID = (String) dtoCfgInfoIPSec.get("PayloadCertificateUUID");
                if (!StringUtil.isEmpty(payloadCertificateUUID)) {
                    ipsec.setPayloadCertificateUUID(payloadCertificateUUID);
                }
            }

            // OnDemandEnabled defaults to 0, and only the value 1 enables on-demand. When enabled,
            // the three domain lists are loaded, each an empty list when its key is missing.
            Integer onDemandEnabled = 0;
            if (dtoCfgInfoIPSec.containsKey("OnDemandEnabled")) {
                Integer onDemandEnabled_temp = (Integer) dtoCfgInfoIPSec.get("OnDemandEnabled");
                if (onDemandEnabled_temp != null) {
                    onDemandEnabled = onDemandEnabled_temp;
                }
            }

            if (onDemandEnabled == 1) {
                ipsec.setOnDemandEnabled(true);

                List<String> onDemandMatchDomainsAlways = new ArrayList<String>();
                if (dtoCfgInfoIPSec.containsKey("OnDemandMatchDomainsAlways")) {
                    onDemandMatchDomainsAlways = (ArrayList<String>) dtoCfgInfoIPSec.get("OnDemandMatchDomainsAlways");
                }
                ipsec.setOnDemandMatchDomainsAlways(onDemandMatchDomainsAlways);

                List<String> onDemandMatchDomainsNever = new ArrayList<String>();
                if (dtoCfgInfoIPSec.containsKey("OnDemandMatchDomainsNever")) {
                    onDemandMatchDomainsNever = (ArrayList<String>) dtoCfgInfoIPSec.get("OnDemandMatchDomainsNever");
                }
                ipsec.setOnDemandMatchDomainsNevers(onDemandMatchDomainsNever);

                List<String> onDemandMatchDomainsOnRetry = new ArrayList<String>();
                if (dtoCfgInfoIPSec.containsKey("OnDemandMatchDomainsOnRetry")) {
                    onDemandMatchDomainsOnRetry = (ArrayList<String>) dtoCfgInfoIPSec.get("OnDemandMatchDomainsOnRetry");
                }
                ipsec.setOnDemandMatchDomainsOnRetrys(onDemandMatchDomainsOnRetry);
            } else {
                ipsec.setOnDemandEnabled(false);
            }
            //PromptForVPNPIN
            boolean promptForVPNPIN = getBoolean("PromptForVPNPIN", dtoCfgInfoIPSec);
            // PromptForVPNPIN is read only for certificate authentication and defaults to false
            // through getBoolean.
            ipsec.setPromptForVPNPIN(promptForVPNPIN);

        } else if (authenticationMethod.equals("SharedSecret")) {
            //共享秘钥
            ipsec.setEncryptionType(Constant.ENCRYPTION_SHARE);
            if (dtoCfgInfoIPSec.containsKey("SharedSecret")) {
                byte[] sharedSecret = (byte[]) dtoCfgInfoIPSec.get("SharedSecret");
                if (sharedSecret != null) {
                    // Same Base64 step as in getL2TP: the raw bytes are encoded and passed to
                    // StringUtil.getFromBASE64.
                    ipsec.setSharedSecret(StringUtil.getFromBASE64(new String(Base64.encodeBase64(sharedSecret))));
                }
            }

            if (dtoCfgInfoIPSec.containsKey("LocalIdentifier")) {
                String localIdentifier = (String) dtoCfgInfoIPSec.get("LocalIdentifier");
                if (!StringUtil.isEmpty(localIdentifier)) {
                    // A LocalIdentifier ending in "[hybrid]" marks hybrid mode, and the group
                    // marker is the text before the last "[hybrid]". So "sales[hybrid]" gives
                    // hybrid true and marker "sales", while "sales" gives hybrid false and marker
                    // "sales". Because endsWith has matched, lastIndexOf points at that final
                    // suffix.
                    if (localIdentifier.endsWith("[hybrid]")) {
                        ipsec.setHybrid(true);
                        ipsec.setGroupMarker(localIdentifier.substring(0, localIdentifier.lastIndexOf("[hybrid]")));
                    } else {
                        ipsec.setHybrid(false);
                        ipsec.setGroupMarker(localIdentifier);
                    }
                }
            }

            if (dtoCfgInfoIPSec.containsKey("XAuthPasswordEncryption")) {
                String xAuthPasswordEncryption = (String) dtoCfgInfoIPSec.get("XAuthPasswordEncryption");
                // setPrompt is called only with true, and only for the exact value "Prompt"; any
                // other value leaves IPsecVpn's default.
                if (!StringUtil.isEmpty(xAuthPasswordEncryption) && "Prompt".equals((String) dtoCfgInfoIPSec.get("XAuthPasswordEncryption"))) {
                    ipsec.setPrompt(true);
                }
            }
        }

        //VPN公共
        getVpnConfig(ipsec, map);

        return ipsec;
    }

    /**
     * 思科
     */
    @SuppressWarnings("unchecked")
    private CiscoVpn getCisco(Map<String, Object> map) {
        // Reads the VPN and VendorConfig sub-dictionaries, each an empty map when absent or null.
        // String fields are copied only when present and not empty; each is cast to String before
        // the emptiness test, so a non-string value throws ClassCastException.
        CiscoVpn cisco = new CiscoVpn();
        Map<String, Object> dtoCfgInfoVPN = new HashMap<String, Object>();
        if (map.containsKey("VPN") && map.get("VPN") != null) {
            dtoCfgInfoVPN = (Map<String, Object>) map.get("VPN");
        }
        if (dtoCfgInfoVPN.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthenticationMethod"))) {
            cisco.setAuthenticationMethod((String) dtoCfgInfoVPN.get("AuthenticationMethod"));
        }
        if (dtoCfgInfoVPN.containsKey("AuthName") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthName"))) {
            cisco.setAuthName((String) dtoCfgInfoVPN.get("AuthName"));
        }
        if (dtoCfgInfoVPN.containsKey("AuthPassword") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthPassword"))) {
            cisco.setAuthPassword((String) dtoCfgInfoVPN.get("AuthPassword"));
        }
        if (dtoCfgInfoVPN.containsKey("OnDemandEnabled")) {
            // OnDemandEnabled is cast and unboxed for the comparison, so it must be an Integer.
            // The value 1 enables on-demand and loads the three domain lists, using empty lists
            // for missing keys. Any other value, or an absent key, sets on-demand to false
            // explicitly.
            if ((Integer) dtoCfgInfoVPN.get("OnDemandEnabled") == 1) {
                cisco.setOnDemandEnabled(true);
                List<String> onDemandMatchDomainsAlways = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsAlways")) {
                    onDemandMatchDomainsAlways = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsAlways");
                }
                cisco.setOnDemandMatchDomainsAlways(onDemandMatchDomainsAlways);

                List<String> onDemandMatchDomainsNever = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsNever")) {
                    onDemandMatchDomainsNever = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsNever");
                }
                cisco.setOnDemandMatchDomainsNevers(onDemandMatchDomainsNever);

                List<String> onDemandMatchDomainsOnRetry = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsOnRetry")) {
                    onDemandMatchDomainsOnRetry = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsOnRetry");
                }
                cisco.setOnDemandMatchDomainsOnRetrys(onDemandMatchDomainsOnRetry);
            } else {
                cisco.setOnDemandEnabled(false);
            }
        } else {
            cisco.setOnDemandEnabled(false);
        }
        if (dtoCfgInfoVPN.containsKey("RemoteAddress") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("RemoteAddress"))) {
            cisco.setRemoteAddress((String) dtoCfgInfoVPN.get("RemoteAddress"));
        }
        if (dtoCfgInfoVPN.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("PayloadCertificateUUID"))) {
            cisco.setPayloadCertificateUUID((String) dtoCfgInfoVPN.get("PayloadCertificateUUID"));
        }

        Map<String, Object> dtoCfgInfoVendorConfig = new HashMap<String, Object>();
        if (map.containsKey("VendorConfig") && map.get("VendorConfig") != null) {
            dtoCfgInfoVendorConfig = (Map<String, Object>) map.get("VendorConfig");
        }

        // Only the Group entry of VendorConfig reaches the model, as its vendor config value.
        if (dtoCfgInfoVendorConfig.containsKey("Group") && !StringUtil.isEmpty((String) dtoCfgInfoVendorConfig.get("Group"))) {
            cisco.setVendorConfig((String) dtoCfgInfoVendorConfig.get("Group"));
        }

        //VPN公共
        getVpnConfig(cisco, map);

        return cisco;
    }

    /**
     * F5 SSL
     */
    @SuppressWarnings("unchecked")
    private F5SSLVpn getF5SSL(Map<String, Object> map) {
        // Reads the VPN sub-dictionary the same way getCisco does, including the rule that only
        // OnDemandEnabled equal to 1 enables on-demand, and then fills the shared fields through
        // getVpnConfig.
        F5SSLVpn f5SSL = new F5SSLVpn();
        Map<String, Object> dtoCfgInfoVPN = new HashMap<String, Object>();
        if (map.containsKey("VPN") && map.get("VPN") != null) {
            dtoCfgInfoVPN = (Map<String, Object>) map.get("VPN");
        }
        if (dtoCfgInfoVPN.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthenticationMethod"))) {
            f5SSL.setAuthenticationMethod((String) dtoCfgInfoVPN.get("AuthenticationMethod"));
        }
        if (dtoCfgInfoVPN.containsKey("AuthName") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthName"))) {
            f5SSL.setAuthName((String) dtoCfgInfoVPN.get("AuthName"));
        }
        if (dtoCfgInfoVPN.containsKey("AuthPassword") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthPassword"))) {
            f5SSL.setAuthPassword((String) dtoCfgInfoVPN.get("AuthPassword"));
        }
        if (dtoCfgInfoVPN.containsKey("OnDemandEnabled")) {
            if ((Integer) dtoCfgInfoVPN.get("OnDemandEnabled") == 1) {
                f5SSL.setOnDemandEnabled(true);
                List<String> onDemandMatchDomainsAlways = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsAlways")) {
                    onDemandMatchDomainsAlways = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsAlways");
                }
                f5SSL.setOnDemandMatchDomainsAlways(onDemandMatchDomainsAlways);

                List<String> onDemandMatchDomainsNever = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsNever")) {
                    onDemandMatchDomainsNever = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsNever");
                }
                f5SSL.setOnDemandMatchDomainsNevers(onDemandMatchDomainsNever);

                List<String> onDemandMatchDomainsOnRetry = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsOnRetry")) {
                    onDemandMatchDomainsOnRetry = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsOnRetry");
                }
                f5SSL.setOnDemandMatchDomainsOnRetrys(onDemandMatchDomainsOnRetry);
            } else {
                f5SSL.setOnDemandEnabled(false);
            }
        } else {
            f5SSL.setOnDemandEnabled(false);
        }
        if (dtoCfgInfoVPN.containsKey("RemoteAddress") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("RemoteAddress"))) {
            f5SSL.setRemoteAddress((String) dtoCfgInfoVPN.get("RemoteAddress"));
        }
        if (dtoCfgInfoVPN.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("PayloadCertificateUUID"))) {
            f5SSL.setPayloadCertificateUUID((String) dtoCfgInfoVPN.get("PayloadCertificateUUID"));
        }

        Map<String, Object> dtoCfgInfoVendorConfig = new HashMap<String, Object>();
        if (map.containsKey("VendorConfig") && map.get("VendorConfig") != null) {
            dtoCfgInfoVendorConfig = (Map<String, Object>) map.get("VendorConfig");
        }

        //VPN公共
        getVpnConfig(f5SSL, map);

        return f5SSL;
    }

    /**
     * Arubavza
     */
    @SuppressWarnings("unchecked")
    private ArubavzaVpn getArubavza(Map<String, Object> map) {
        // Same VPN sub-dictionary handling as getF5SSL for the Aruba plugin subtype, ending in
        // getVpnConfig.
        ArubavzaVpn arubavzaVpn = new ArubavzaVpn();
        Map<String, Object> dtoCfgInfoVPN = new HashMap<String, Object>();
        if (map.containsKey("VPN") && map.get("VPN") != null) {
            dtoCfgInfoVPN = (Map<String, Object>) map.get("VPN");
        }
        if (dtoCfgInfoVPN.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthenticationMethod"))) {
            arubavzaVpn.setAuthenticationMethod((String) dtoCfgInfoVPN.get("AuthenticationMethod"));
        }
        if (dtoCfgInfoVPN.containsKey("AuthName") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthName"))) {
            arubavzaVpn.setAuthName((String) dtoCfgInfoVPN.get("AuthName"));
        }
        if (dtoCfgInfoVPN.containsKey("AuthPassword") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("AuthPassword"))) {
            arubavzaVpn.setAuthPassword((String) dtoCfgInfoVPN.get("AuthPassword"));
        }
        if (dtoCfgInfoVPN.containsKey("OnDemandEnabled")) {
            if ((Integer) dtoCfgInfoVPN.get("OnDemandEnabled") == 1) {
                arubavzaVpn.setOnDemandEnabled(true);
                List<String> onDemandMatchDomainsAlways = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsAlways")) {
                    onDemandMatchDomainsAlways = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsAlways");
                }
                arubavzaVpn.setOnDemandMatchDomainsAlways(onDemandMatchDomainsAlways);

                List<String> onDemandMatchDomainsNever = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsNever")) {
                    onDemandMatchDomainsNever = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsNever");
                }
                arubavzaVpn.setOnDemandMatchDomainsNevers(onDemandMatchDomainsNever);

                List<String> onDemandMatchDomainsOnRetry = new ArrayList<String>();
                if (dtoCfgInfoVPN.containsKey("OnDemandMatchDomainsOnRetry")) {
                    onDemandMatchDomainsOnRetry = (ArrayList<String>) dtoCfgInfoVPN.get("OnDemandMatchDomainsOnRetry");
                }
                arubavzaVpn.setOnDemandMatchDomainsOnRetrys(onDemandMatchDomainsOnRetry);
            } else {
                arubavzaVpn.setOnDemandEnabled(false);
            }
        } else {
            arubavzaVpn.setOnDemandEnabled(false);
        }
        if (dtoCfgInfoVPN.containsKey("RemoteAddress") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("RemoteAddress"))) {
            arubavzaVpn.setRemoteAddress((String) dtoCfgInfoVPN.get("RemoteAddress"));
        }
        if (dtoCfgInfoVPN.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String) dtoCfgInfoVPN.get("PayloadCertificateUUID"))) {
            arubavzaVpn.setPayloadCertificateUUID((String) dtoCfgInfoVPN.get("PayloadCertificateUUID"));
        }

        Map<String, Object> dtoCfgInfoVendorConfig = new HashMap<String, Object>();
        if (map.containsKey("VendorConfig") && map.get("VendorConfig") != null) {
            dtoCfgInfoVendorConfig = (Map<String, Object>) map.get("VendorConfig");
        }

        //VPN公共
        getVpnConfig(arubavzaVpn, map);

        return arubavzaVpn;
    }

    /**
     * Returns true only when the key holds Boolean true. Absent keys, null values and non-Boolean
     * values all give false; for the last, the ClassCastException is caught and its stack trace
     * printed. A string value such as "true" also yields false.
     */
    public boolean getBoolean(String key, Map<String, Object> map) {
        if (map.containsKey(key) && map.get(key) != null) {
            try {
                return (Boolean) map.get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 获取VPN公共配置
     *
     * @param dto 要填充的VPN配置
     * @param map VPN配置项
     */
    @SuppressWarnings("unchecked")
    public void getVpnConfig(VPNCfg dto, Map<String, Object> map) {
        // Fills the fields every VPN kind shares and is called last by each private builder. Proxy
        // settings come from the Proxies sub-dictionary, which is an empty map when absent or
        // null.
        if (map.containsKey("PayloadIdentifier")) {
            String identifier = (String) map.get("PayloadIdentifier");
            if (!StringUtil.isEmpty(identifier)) {
                dto.setPayloadIdentifier(identifier);
            }
        }
        if (map.containsKey("UserDefinedName")) {
            String userDefinedName = (String) map.get("UserDefinedName");
            if (!StringUtil.isEmpty(userDefinedName)) {
                dto.setUserDefinedName(userDefinedName);
            }
        }

        Map<String, Object> dtoCfgInfoProxies = new HashMap<String, Object>();
        if (map.containsKey("Proxies") && map.get("Proxies") != null) {
            dtoCfgInfoProxies = (Map<String, Object>) map.get("Proxies");
        }
        // A VpnProxyManual and a VpnProxyAuto are passed to dto every time, even when no proxy key
        // exists. Their own fields are set only for present, non-empty values.
        VpnProxyManual vpnProxyManual = new VpnProxyManual();
        // HTTPPort must be an Integer, because the cast happens before the null test and has no
        // catch.
        if (dtoCfgInfoProxies.containsKey("HTTPPort") && (Integer) dtoCfgInfoProxies.get("HTTPPort") != null) {
            vpnProxyManual.setPort((Integer) dtoCfgInfoProxies.get("HTTPPort"));
        }
        if (dtoCfgInfoProxies.containsKey("HTTPProxy") && !StringUtil.isEmpty((String) dtoCfgInfoProxies.get("HTTPProxy"))) {
            vpnProxyManual.setProxyAddress((String) dtoCfgInfoProxies.get("HTTPProxy"));
        }
        if (dtoCfgInfoProxies.containsKey("HTTPProxyUsername") && !StringUtil.isEmpty((String) dtoCfgInfoProxies.get("HTTPProxyUsername"))) {
            vpnProxyManual.setHTTPProxyUsername((String) dtoCfgInfoProxies.get("HTTPProxyUsername"));
        }
        if (dtoCfgInfoProxies.containsKey("HTTPProxyPassword") && !StringUtil.isEmpty((String) dtoCfgInfoProxies.get("HTTPProxyPassword"))) {
            vpnProxyManual.setHTTPProxyPassword((String) dtoCfgInfoProxies.get("HTTPProxyPassword"));
        }
        dto.setVpnProxyManual(vpnProxyManual);

        VpnProxyAuto vpnProxyAuto = new VpnProxyAuto();
        if (dtoCfgInfoProxies.containsKey("ProxyAutoConfigURLString") && !StringUtil.isEmpty((String) dtoCfgInfoProxies.get("ProxyAutoConfigURLString"))) {
            vpnProxyAuto.setProxyAutoConfigURLString((String) dtoCfgInfoProxies.get("ProxyAutoConfigURLString"));
        }
        dto.setVpnProxyAuto(vpnProxyAuto);

        // ProxyAutoDiscoveryEnable equal to 1 selects PROXY_AUTO. Otherwise, the presence of any
        // HTTPProxy, HTTPPort, HTTPProxyUsername or HTTPProxyPassword key, even with an empty
        // value, selects PROXY_MANUAL; with neither, no proxy type is set. For example, Proxies
        // holding only ProxyAutoConfigURLString sets no proxy type, although vpnProxyAuto carries
        // the URL.
        if (dtoCfgInfoProxies.containsKey("ProxyAutoDiscoveryEnable") && (Integer) dtoCfgInfoProxies.get("ProxyAutoDiscoveryEnable") == 1) {
            //1 表示开启代理自动发现
            dto.setProxyType(Constant.PROXY_AUTO);
        } else if (dtoCfgInfoProxies.containsKey("HTTPProxy") || dtoCfgInfoProxies.containsKey("HTTPPort") || dtoCfgInfoProxies.containsKey("HTTPProxyUsername") || dtoCfgInfoProxies.containsKey("HTTPProxyPassword")) {
            dto.setProxyType(Constant.PROXY_MANUAL);
        }

        // PayloadUUID is copied only when not empty. Removal by UUID through removeCofig relies on
        // the same key in the raw payload.
        if (map.containsKey("PayloadUUID")) {
            String uuid = (String) map.get("PayloadUUID");
            if (!StringUtil.isEmpty(uuid)) {
                dto.setPayloadUUID(uuid);
            }
        }
    }
}
