/*
 * Keeps the portal's persistent client state (login identity, credentials, server addresses,
 * feature switches, cached app and message lists) in one private SharedPreferences file, through
 * static getter and setter pairs. Each pair opens that file, reads one key with a fixed default,
 * or writes one key and commits synchronously. The session id is the only value held in a static
 * field rather than in the file. The SID is passed through Crypto on the way in and out, and
 * setting the watermark colour also updates MarkConst. The erase methods remove groups of keys in
 * one commit; erase and eraseLogout first disconnect and log out of RongIMClient.
 */
package com.evvalio.byod.portal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvalio.apps.tools.crypto.Crypto;
import com.cn.watermark.MarkConst;

import io.rong.imlib.RongIMClient;

import java.util.HashSet;
import java.util.Set;

/**
 * All members are static, so callers use the class directly. The string values of the key
 * constants below are the names actually written into the preference file, so changing a
 * constant's value leaves data already stored under the old name unread.
 */
public class PreferenceHelper {

	/**
	 * Name of the one preference file that every file-backed method here opens with MODE_PRIVATE.
	 * Within one process the platform returns the same cached SharedPreferences object for a given
	 * name, so a getter sees what any setter here has committed.
	 */
	private static final String PORTAL_PREFERENCE = "byod_portal_preference";

	/**
	 * The stored key string differs from the constant name. getInfo reads this key with an
	 * empty-string default rather than null, and neither erase nor eraseLogout removes it.
	 */
	private static final String USER_INFO = "infomation";
	
	private static final String UID = "uid";
	/**
	 * No method here writes this key; the shown code only deletes it. getPasswordEncrypt removes
	 * it on every read, and erase, eraseLogout and erasePwd remove it together with
	 * PASSWORD_ENCRYPT.
	 */
	private static final String PASSWORD = "password";
	private static final String PASSWORD_ENCRYPT = "password_encrypt";
	private static final String HUAWEIPUSHTOKEN = "huaweiToken";
	private static final String ENABLEHMS = "enableHMS";
	private static final String DOMAIN = "domain";
	private static final String DEVICE_ID = "device_id";
	/**
	 * The value under this key is whatever Crypto.encrypt returned in setSid, not the sid as
	 * passed in, so read it only through getSid. Neither erase nor eraseLogout removes it.
	 */
	private static final String SID = "sid";
	private static final String FLAG_FIRST = "first_use";
	private static final String LOCAL_APPS = "local_apps";
	private static final String DOWNLOADING_APPS = "downloading_apps";
	private static final String INSTALLED_APPS = "installed_apps";
	private static final String BACKGROUND = "background";
	private static final String RONGIM_TOKEN = "rongim_token";
	private static final String RONGIMAPPKEY = "rongImAppKey";
	private static final String JPUSH_USER = "jpush_user";
	private static final String BANNERURL = "bannerUrl";
	private static final String BANNERLINK = "bannerLink";
	private static final String BANNERCONFIG = "bannerConfig";
	private static final String NAVISERVER="naviServer";
	private static final String FILESERVER="fileServer";
	private static final String HOMECONFIG="homeConfig";
	private static final String CATEGORIES="categories";
	private static final String LATESTAPPPUBLISHTIME="latestAppPublishTime";
	private static final String LATESTREADAPPLIST="latestReadApplist";
	private static final String CANNEWAPPALERT="canNewAppAlert";
	private static final String ALLOWUNREGISTER="allowUnregister";
	private static final String SPELLORDER = "spellOrder";
	private static final String WATERMARK="watermark";
	private static final String WATERCOLOR="watermarkColor";
	private static final String NOTIFY="notify";
	private static final String VPNENABLE="vpnenable";
	private static final String VPNADDRESS="vpnaddress";
	private static final String VPNUSERNAME="vpnusername";
	private static final String VPNPWD="vpnpwd";
	private static final String WORKTAB="workTab";
	private static final String SYSMESSAGESHOW="sysMessageShow";
	/**
	 * The constant is named WEB but the key written to the file is "cookie"; setWebCookie and
	 * getWebCookie use it.
	 */
	private static final String WEB = "cookie";
	private static final String WPSAPPKEY="wpsAppKey";
	private static final String RECOMMENTAPP="recommendApp";
	private static final String STARTPROCESSURL="startProcessUrl";
	private static final String MUTIPLEORG="mutipleOrg";
	private static final String NFC = "nfcEnabled";
	private static  final String HOMEINDEX="homeIndex";
	private static final String WORKCHOME="workHome";
	private static final String WORKCOMMONUSER="commonUse";
	
	private static final String LAST_MESSAGE_ID = "last_message_id";

	private static final String VERSION_CODE = "version_code";

	private static final String LAST_CONFIG_MODIFI = "last_config_modifi_time";

	private static final String LAST_POLICIES_CONFIG = "last_policies_config_time";
	
	private static final String MESSAGE_LAST_MODIFY_TIME = "message_last_modify_time2";
	
	private static final String PROTOCOL_ACCEPT_STATE = "protocol_accept_state";
	
	private static final String PASSWORD_EXPIRING = "passwprd_expiring";

	private static final String HAS_SYSTENM_MES = "has_system_mes";

	private static final String KEEP_PASSWORD = "keeppassword";
	
	private static final String AUTO_LOGIN = "automaticallyLogin";
	
	//判断用户是否被踢出
	private static final String OTHER_CLIENT_LOGIN = "other_client";
	//mdm是否开启服务
	private static final String MDM_ENABLED = "mdmEnabled";
	//是否重新获取mdm配置
	private static final String MDM_UPDATE = "mdmUpdate";
    //gesture
	private static final String GESTUREOPEN="gestureOpen";
	private static final String GESTUREPWD="gesturePwd";
	private static final String GESTUREERRORNUM="gestureErrorNum";
	
	private static final String ENABLEVOICE = "enableVoice";
	private static final String ENABLEVIDEO = "enableVideo";
	private static final String SHOWPUBLICSERVICE="showPublicService";
	
	private static final String RORCEFINGERPWD="forceFingerPwd";

	/**
	 * setSid and getSid must pass this same value to Crypto for a stored SID to read back. getSid
	 * swallows any exception from decryption and then returns null.
	 */
	private static final String SEED="SEED_PLACEHOLDER";
	// session id
	private static String SESSION_ID = null;

	/**
	 * commit writes to disk synchronously before it returns, unlike apply. Every setter in this
	 * class does the same, so each call performs file I/O on the calling thread.
	 */
	public static void setVersionCode(Context context, int versionCode) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(VERSION_CODE, versionCode);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing is stored. erase removes VERSION_CODE, so after erase this is 0
	 * again; eraseLogout leaves it in place.
	 */
	public static int getVersionCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getInt(VERSION_CODE, 0);
	}

	public static void setBackground(Context context, String back) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BACKGROUND, back);
		editor.commit();
	}

	/**
	 * Returns null when unset. erase removes BACKGROUND, while eraseLogout keeps it.
	 */
	public static String getBackground(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(BACKGROUND, null);
	}

	/**
	 * Defaults to true, so a fresh install reports first use until setFirstUse(context, false) is
	 * stored. erase removes FLAG_FIRST, so after erase this reports true again; eraseLogout keeps
	 * the stored flag.
	 */
	public static boolean isFirstUse(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(FLAG_FIRST, true);
	}

	public static void setFirstUse(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(FLAG_FIRST, flag);
		editor.commit();
	}

	/**
	 * Defaults to true, unlike most flags here. With nothing stored, or after either erase or
	 * eraseLogout removes HAS_SYSTENM_MES, the result is true.
	 */
	public static boolean isHasSystemMes(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(HAS_SYSTENM_MES, true);
	}

	public static void setHasSystemMes(Context context, boolean flag) {

		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(HAS_SYSTENM_MES, flag);
		editor.commit();
	}
	
	/**
	 * Defaults to false. Both erase and eraseLogout remove MDM_ENABLED, so it reverts to false
	 * after either one.
	 */
	public static boolean isMdmEnabled(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getBoolean(MDM_ENABLED, false);
	}
	
	public static void setMdmEnabled(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(MDM_ENABLED, flag);
		editor.commit();
	}
	
	/**
	 * Defaults to false. ENABLEVOICE is removed by both erase and eraseLogout.
	 */
	public static boolean isEnableVoice(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getBoolean(ENABLEVOICE, false);
	}
	
	public static void setEnableVoice(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ENABLEVOICE, flag);
		editor.commit();
	}
	
	/**
	 * Defaults to false. ENABLEVIDEO is removed by both erase and eraseLogout.
	 */
	public static boolean isEnableVideo(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getBoolean(ENABLEVIDEO, false);
	}
	
	public static void setEnableVideo(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ENABLEVIDEO, flag);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false. MDM_UPDATE is removed by both erase methods, so the flag reverts to false
	 * after either.
	 */
	public static boolean isMdmUpdate(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getBoolean(MDM_UPDATE, false);
	}
	
	public static void setMdmUpdate(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(MDM_UPDATE, flag);
		editor.commit();
	}
	/**
	 * Returns false until setOtherClintLogin stores true. Both erase and eraseLogout remove the
	 * key, which resets it to false.
	 */
	public static boolean isOtherClintLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(OTHER_CLIENT_LOGIN, false);
	}

	public static void setOtherClintLogin(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(OTHER_CLIENT_LOGIN, flag);
		editor.commit();
	}
	
	/**
	 * Defaults to false. erase removes AUTO_LOGIN, but eraseLogout keeps it, so this choice
	 * survives eraseLogout.
	 */
	public static boolean isAutomaticallyLogin(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(AUTO_LOGIN, false);
	}

	public static void SetAutomaticallyLogin(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(AUTO_LOGIN, flag);
		editor.commit();
	}

	/**
	 * Defaults to true, so with nothing stored, or after erase removes KEEP_PASSWORD, this reports
	 * true. eraseLogout keeps the stored value.
	 */
	public static boolean isKeepPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(KEEP_PASSWORD, true);
	}

	public static void SetKeepPassword(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(KEEP_PASSWORD, flag);
		editor.commit();
	}

	/**
	 * SharedPreferences.Editor treats putString with a null value as removing the key, so
	 * setUID(context, null) makes getUID return null.
	 */
	public static void setUID(Context context, String uid) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(UID, uid);
		editor.commit();
	}

	/**
	 * Returns null when absent. erase removes UID; eraseLogout keeps it, so the uid stays readable
	 * after eraseLogout.
	 */
	public static String getUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(UID, null);
	}

	public static void setJpushUser(Context context, Set<String> user) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Stores the strings of the given set under JPUSH_USER. Both erase and eraseLogout remove
		// this key.
		editor.putStringSet(JPUSH_USER, user);
		editor.commit();
	}

	public static Set<String> getJpushUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// When the key is absent, a new empty HashSet is returned, so the result is not null in
		// either case. A set that was found belongs to the preference store and should be copied
		// before it is modified.
		return sp.getStringSet(JPUSH_USER, new HashSet<>());
	}
	
	
	/**
	 * Set加密后的密码
	 *
	 * @param context
	 * @param password
	 */
	public static void setPasswordEncrypt(Context context, String password) {
		// Writes the string exactly as passed; no Crypto call is made here, unlike setSid.
		// getPasswordEncrypt reads this key back.
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PASSWORD_ENCRYPT, password);
		editor.commit();
	}

	/**
	 * 获取加密后的密码
	 *
	 * @param context
	 * @return
	 */
	public static String getPasswordEncrypt(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Reading has a side effect: any value under PASSWORD is deleted and committed before the
		// encrypted value is returned, so after the first call only PASSWORD_ENCRYPT remains. The
		// returned value does not depend on whether PASSWORD existed.
		if (sp.contains(PASSWORD)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(PASSWORD);
			editor.commit();
		}
		// Returns null when nothing is stored. erase, eraseLogout and erasePwd all remove this
		// key.
		return sp.getString(PASSWORD_ENCRYPT, null);
	}

	public static void setDomain(Context context, String domain) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DOMAIN, domain);
		editor.commit();
	}

	public static String getDomain(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// The contains check and the null default give the same result: absent yields null, and a
		// stored null cannot exist because putString with null removes the key. erase removes
		// DOMAIN; eraseLogout keeps it.
		if (sp.contains(DOMAIN)) {
			return sp.getString(DOMAIN, null);
		}
		return null;
	}

	public static void setDeviceId(Context context, String deviceId) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DEVICE_ID, deviceId);
		editor.commit();
	}

	public static String getDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Returns null when absent. DEVICE_ID is removed by erase but survives eraseLogout.
		if (sp.contains(DEVICE_ID)) {
			return sp.getString(DEVICE_ID, null);
		}
		return null;
	}

	/**
	 * The value, named shortcuts by the parameter, is stored as one opaque string with no parsing
	 * here. The same pattern is used for DOWNLOADING_APPS and INSTALLED_APPS.
	 */
	public static void setLocalApps(Context context, String shortcuts) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LOCAL_APPS, shortcuts);
		editor.commit();
	}

	public static String getLocalApps(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Returns null when absent. LOCAL_APPS, DOWNLOADING_APPS and INSTALLED_APPS are removed by
		// erase only; eraseLogout keeps all three.
		if (sp.contains(LOCAL_APPS)) {
			return sp.getString(LOCAL_APPS, null);
		}
		return null;
	}

	public static void setDownloadingApps(Context context, String shortcuts) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(DOWNLOADING_APPS, shortcuts);
		editor.commit();
	}

	public static String getDownloadingApps(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		if (sp.contains(DOWNLOADING_APPS)) {
			return sp.getString(DOWNLOADING_APPS, null);
		}
		return null;
	}

	public static void setInstalledApps(Context context, String shortcuts) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(INSTALLED_APPS, shortcuts);
		editor.commit();
	}

	public static String getInstalledApps(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		if (sp.contains(INSTALLED_APPS)) {
			return sp.getString(INSTALLED_APPS, null);
		}
		return null;
	}

	/**
	 * SESSION_ID is held only in a static field, not in the preference file, so it needs no
	 * Context and is lost when the process ends. It is null until setSessionId is called, and no
	 * erase method touches it.
	 */
	public static String getSessionId() {
		return SESSION_ID;
	}

	public static void setSessionId(String sessionId) {
		SESSION_ID = sessionId;
	}
	
	/**
	 * Returns null when unset. erase removes LAST_MESSAGE_ID; eraseLogout keeps it.
	 */
	public static  String  getLastMessageId(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(LAST_MESSAGE_ID ,null);
		
	}
	
	public static  void setLastMessageId(Context context ,String messageId){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LAST_MESSAGE_ID, messageId);
		editor.commit();
	}
	
	/**
	 * -1 is the default when no time has been stored. For example, after
	 * setLastConfigModifi(context, 1000) followed by erase, this returns -1 again; after
	 * eraseLogout it still returns 1000.
	 */
	public static  long getLastConfigModifi(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getLong(LAST_CONFIG_MODIFI , -1);
	}
	
	public static  void setLastConfigModifi(Context context, long time){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LAST_CONFIG_MODIFI, time);
		editor.commit();
	}
	
	/**
	 * Reads the policies string stored under LAST_POLICIES_CONFIG, with null when unset. Only
	 * erase removes this key.
	 */
	public static  String getPolicies(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(LAST_POLICIES_CONFIG , null);
	}
	
	public static  void setPolicies(Context context, String policies){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LAST_POLICIES_CONFIG, policies);
		editor.commit();
	}
	
	
	/**
	 * Unlike the other time values here, this one is stored as a String, and null is returned when
	 * it is unset. Both erase and eraseLogout remove it.
	 */
	public static  String getMessageLastModifyTime(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		
		return sp.getString(MESSAGE_LAST_MODIFY_TIME , null);
	}
	
	public static  void setMessageLastModifyTime(Context context, String time){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MESSAGE_LAST_MODIFY_TIME, time);
		editor.commit();
	}
	
	/**
	 * Defaults to false. erase resets it to false by removing PROTOCOL_ACCEPT_STATE, while
	 * eraseLogout keeps the stored state.
	 */
	public static boolean isProtocolAccpet(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(PROTOCOL_ACCEPT_STATE, false);
		
	}
	
	public static void setProtocolAccpetState(Context context, boolean state){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PROTOCOL_ACCEPT_STATE, state);
		editor.commit();
	}
	
	
	/**
	 * Defaults to false. Only erase removes PASSWORD_EXPIRING.
	 */
	public static boolean isPasswordExpiring(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(PASSWORD_EXPIRING, false);
	}
	
	public static void SetPasswordExpiring(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(PASSWORD_EXPIRING, flag);
		editor.commit();
	}
	
	/**
	 * 存储SID
	 *
	 * @param context
	 * @param sid
	 */
	public static void setSid(Context context, String sid) {
		// The sid goes through Crypto.encrypt(context, SEED, sid) before it is written, and the
		// file holds the result. If encrypt throws, putString and commit are never reached, so the
		// previous stored value stays.
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SID, Crypto.encrypt(context, SEED, sid));
		editor.commit();
	}

	/**
	 * 获取SID
	 *
	 * @param context
	 * @return
	 */
	public static String getSid(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		String sid = null;
		// An absent key gives null here, and TextUtils.isEmpty then skips decryption for both null
		// and "", so getSid returns null.
		String encrptSid = sp.getString(SID, null);
		// Any exception from Crypto.decrypt is caught and dropped, leaving sid null. Callers
		// therefore get null both for a missing SID and for one that could not be decrypted.
		try{
			if (!TextUtils.isEmpty(encrptSid)) {
				sid = Crypto.decrypt(context, SEED,encrptSid);
			}
		}catch (Exception e){

		}
		return sid;
	}

	/**
	 * 存储 用户信息
	 * @param context
	 * @param data
	 */
	public static void setInfo(Context context, String data) {
		// Stores the user information string under USER_INFO as given. No erase method removes
		// this key.
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(USER_INFO, data);
		editor.commit();
	}

	/**
	 * 获取 用户信息
	 * @param context
	 * @return
	 */
	public static String getInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// The default is "" rather than null, so an unset value shows up as empty.
		return sp.getString(USER_INFO, "");
	}

	/**
	 * Stores the token under RONGIM_TOKEN. Both erase and eraseLogout remove it, and getToken then
	 * returns null.
	 */
	public static void setToken(Context context, String token){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RONGIM_TOKEN, token);
		editor.commit();
	}

	public static String getToken(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(RONGIM_TOKEN, null);
	}
	
	/**
	 * Besides removing RONGIMAPPKEY, erase and eraseLogout also pass "" to
	 * PortalEnv.setRongImAppKey.
	 */
	public static void setRongImAppKey(Context context, String key){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RONGIMAPPKEY, key);
		editor.commit();
	}
	
	public static String getRongImAppKey(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(RONGIMAPPKEY, null);
	}
	
	public static void setBannerUrl(Context context, String bannerUrl){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BANNERURL, bannerUrl);
		editor.commit();
	}
	
	/**
	 * Returns null when unset. BANNERURL, BANNERLINK and BANNERCONFIG are not removed by any erase
	 * method.
	 */
	public static String getBannerUrl(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(BANNERURL, null);
	}
	
	public static void setNaviServer(Context context, String naviServer){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(NAVISERVER, naviServer);
		editor.commit();
	}
	
	public static String getNaviServer(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// The default is "", not null as for the banner getters, so a null check alone does not
		// detect an unset server. NAVISERVER is removed by both erase methods.
		return sp.getString(NAVISERVER, "");
	}
	
	public static void setFileServer(Context context, String fileServer){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(FILESERVER, fileServer);
		editor.commit();
	}
	
	public static String getFileServer(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. FILESERVER is removed by both erase and eraseLogout.
		return sp.getString(FILESERVER, "");
	}
	
	public static void setBannerLink(Context context, String bannerLink){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BANNERLINK, bannerLink);
		editor.commit();
	}
	
	public static String getBannerLink(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(BANNERLINK, null);
	}
	
	public static void setBannerConfig(Context context, String bannerConfig){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(BANNERCONFIG, bannerConfig);
		editor.commit();
	}
	
	public static String getBannerConfig(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(BANNERCONFIG, null);
	}
	
	public static boolean isGestureOpen(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Defaults to false. The three gesture keys are cleared only by eraseGes, not by erase or
		// eraseLogout.
		return sp.getBoolean(GESTUREOPEN, false);
	}
	
	public static void setGestureOpen(Context context, boolean open){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(GESTUREOPEN, open);
		editor.commit();
	}
	
	/**
	 * The pattern string is stored as passed, with no Crypto call, and is read back by
	 * getGesturePwd with a null default.
	 */
	public static void setGesturePwd(Context context,String pwd){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(GESTUREPWD, pwd);
		editor.commit();
	}
	
	public static String getGesturePwd(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getString(GESTUREPWD, null);
	}
	
	public static void setGestureErrorNum(Context context, int num){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(GESTUREERRORNUM, num);
		editor.commit();
	}
	
	/**
	 * Returns 0 when unset or after eraseGes. The counter is only stored here, with no increment
	 * or limit, so callers read it, change it and write it back with setGestureErrorNum.
	 */
	public static int getGestureErrorNum(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getInt(GESTUREERRORNUM, 0);
	}

	public static void setHuaweipushtoken(Context context, String huaweitoken){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HUAWEIPUSHTOKEN, huaweitoken);
		editor.commit();
	}

	public static String getHuaweipushtoken(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. HUAWEIPUSHTOKEN is removed by both erase methods.
		return sp.getString(HUAWEIPUSHTOKEN,"");
	}

	/**
	 * Defaults to false. ENABLEHMS is removed by both erase and eraseLogout.
	 */
	public static boolean isEnableHMS(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getBoolean(ENABLEHMS, false);
	}

	public static void setEnableHMS(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ENABLEHMS, flag);
		editor.commit();
	}

	/**
	 * Defaults to true. Both erase methods remove ALLOWUNREGISTER, so the result reverts to true
	 * after either one.
	 */
	public static boolean isAllowUnregister(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		return sp.getBoolean(ALLOWUNREGISTER, true);
	}

	public static void setAllowUnregister(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ALLOWUNREGISTER, flag);
		editor.commit();
	}

	public static void setShowPublicService(Context context, boolean show){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SHOWPUBLICSERVICE, show);
		editor.commit();
	}

	/**
	 * Defaults to false. SHOWPUBLICSERVICE is not removed by any erase method.
	 */
	public static boolean isShowPublicService(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		return sp.getBoolean(SHOWPUBLICSERVICE,false);
	}

	public static void setHomeConfig(Context context, String homeConfig){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HOMECONFIG, homeConfig);
		editor.commit();
	}

	public static String getHomeConfig(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. HOMECONFIG is removed by both erase methods.
		return sp.getString(HOMECONFIG, "");
	}

	public static void setRecommendApps(Context context, String shortcuts) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(RECOMMENTAPP, shortcuts);
		editor.commit();
	}

	/**
	 * Returns null when absent. RECOMMENTAPP is removed by both erase and eraseLogout.
	 */
	public static String getRecommendApps(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		if (sp.contains(RECOMMENTAPP)) {
			return sp.getString(RECOMMENTAPP, null);
		}
		return null;
	}

	public static void setStartProcessUrl(Context context, String startProcessUrl){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(STARTPROCESSURL, startProcessUrl);
		editor.commit();
	}

	public static String getStartProcessUrl(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. STARTPROCESSURL is not removed by any erase method.
		return sp.getString(STARTPROCESSURL, "");
	}
	
	public static void setCategories(Context context, String categories){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CATEGORIES, categories);
		editor.commit();
	}

	public static String getCategories(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. CATEGORIES is removed by both erase methods.
		return sp.getString(CATEGORIES, "");
	}
	
	
	public static long getLatestAppPublishTime(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns -1 when nothing is stored. erase removes LATESTAPPPUBLISHTIME; eraseLogout keeps
		// it.
		return sp.getLong(LATESTAPPPUBLISHTIME , -1);
	}
	
	public static void setLatestAppPublishTime(Context context, long latestAppPublishTime){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LATESTAPPPUBLISHTIME, latestAppPublishTime);
		editor.commit();
	}
	
	public static long getLatestReadApplist(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Stored as a long with a -1 default. It is removed by erase together with
		// LATESTAPPPUBLISHTIME and kept by eraseLogout.
		return sp.getLong(LATESTREADAPPLIST , -1);
	}
	
	public static void setLatestReadApplist(Context context, long latestReadApplist){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(LATESTREADAPPLIST, latestReadApplist);
		editor.commit();
	}
	
	public static boolean isCanNewAppAlert(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		// Defaults to false. CANNEWAPPALERT is not removed by any erase method.
		return sp.getBoolean(CANNEWAPPALERT, false);
	}

	public static void setCanNewAppAlert(Context context, boolean flag){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(CANNEWAPPALERT, flag);
		editor.commit();
	}
	public static boolean isSpellOrder(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Defaults to true. Both erase methods remove SPELLORDER, so the result reverts to true
		// after either one.
		return sp.getBoolean(SPELLORDER, true);
	}

	/**
	 * if true Chinese sorts by pinyin
	 * @param context
	 * @param spell
     */
	public static void setSpellOrder(Context context, boolean spell) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(SPELLORDER, spell);
		editor.commit();
	}

	public static void setWatermark(Context context, String watermark){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WATERMARK, watermark);
		editor.commit();
	}

	public static String gettWatermark(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. WATERMARK is removed by both erase and eraseLogout.
		return sp.getString(WATERMARK, "");
	}
	
	public static void setWaterColor(Context context, String markTextColor) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WATERCOLOR, markTextColor);
		// MarkConst.markTextColor is updated in memory only for a non-empty colour. A null or ""
		// argument is still passed to the editor, where null removes the key, but the static keeps
		// its previous value. The static is assigned before commit runs.
		if (!TextUtils.isEmpty(markTextColor)){
			MarkConst.markTextColor = markTextColor;
		}
		editor.commit();
	}

	public static String gettWaterColor(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// The fixed default is returned only when the key is absent, that is, before any
		// setWaterColor or after erase. A stored "" comes back as "". This getter does not read or
		// set MarkConst. eraseLogout keeps WATERCOLOR.
		return sp.getString(WATERCOLOR, "#EECACDD7");
	}
	public static boolean isVpnEnable(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Defaults to false. VPNENABLE and the three VPN strings below are removed by erase only;
		// eraseLogout keeps them.
		return sp.getBoolean(VPNENABLE, false);
	}


	public static void setVpnEnable(Context context, boolean spell) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(VPNENABLE, spell);
		editor.commit();
	}
	
	public static void setVpnAddress(Context context, String address){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(VPNADDRESS, address);
		editor.commit();
	}

	public static String getVpnAddress(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. The username and password getters below use the same empty
		// default.
		return sp.getString(VPNADDRESS, "");
	}
	
	public static void setVpnUsername(Context context, String username){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(VPNUSERNAME, username);
		editor.commit();
	}

	public static String getVpnUsername(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(VPNUSERNAME, "");
	}
	
	public static void setVpnPwd(Context context, String pwd){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(VPNPWD, pwd);
		editor.commit();
	}

	public static String getVpnPwd(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		return sp.getString(VPNPWD, "");
	}

	public static void setSysMessageShow(Context context, String enable){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SYSMESSAGESHOW, enable);
		editor.commit();
	}

	public static String getSysMessageShow(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// A string flag rather than a boolean; it is "1" when the key is absent, including after
		// either erase method removes it.
		return sp.getString(SYSMESSAGESHOW, "1");
	}

	public static void setWorktab(Context context, String show){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WORKTAB, show);
		editor.commit();
	}

	public static String getWorktab(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Like getSysMessageShow, it returns "1" when WORKTAB is absent. Both erase methods remove
		// the key.
		return sp.getString(WORKTAB, "1");
	}

	public static void setCommonApps(Context context, String shortcuts) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WORKCOMMONUSER, shortcuts);
		editor.commit();
	}

	public static String getCommonApps(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Returns null when absent. WORKCOMMONUSER is removed by erase but kept by eraseLogout.
		if (sp.contains(WORKCOMMONUSER)) {
			return sp.getString(WORKCOMMONUSER, null);
		}
		return null;
	}

	public static void setWorkHome(Context context, String shortcuts) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WORKCHOME, shortcuts);
		editor.commit();
	}

	public static String getWorkHome(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Returns null when unset. WORKCHOME is not removed by any erase method.
		return sp.getString(WORKCHOME, null);
	}


	public static void setHomeindex(Context context, int index){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(HOMEINDEX, index);
		editor.commit();
	}

	public static int getHomeindex(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns 3 when no index is stored. No erase method removes HOMEINDEX, so a stored index
		// survives both erase and eraseLogout.
		return sp.getInt(HOMEINDEX, 3);
	}


	/**
	 * 存储cookie
	 * @param context
	 * @param cookie
	 */
	public static void setWebCookie(Context context, String cookie)
	{
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WEB, cookie);
		editor.commit();
	}

	/**
	 * 获取cookie
	 * @param context
	 * @return
	 */
	public static String getWebCookie(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns "" when unset. The "cookie" key is not removed by any erase method.
		return sp.getString(WEB, "");
	}
	
	public static void setWpsAppKey(Context context, String wpsAppKey){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WPSAPPKEY, wpsAppKey);
		editor.commit();
	}

	public static String getWpsAppKey(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns null when unset. WPSAPPKEY is removed by both erase methods.
		return sp.getString(WPSAPPKEY, null);
	}

	public static void setMutipleOrg(Context context, String org){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(MUTIPLEORG, org);
		editor.commit();
	}

	public static String getMutipleOrg(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE, Context.MODE_PRIVATE);
		// Returns null when unset. MUTIPLEORG is not removed by any erase method.
		return sp.getString(MUTIPLEORG, null);
	}

	public static boolean isForceFingerPwd(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Defaults to false. RORCEFINGERPWD is not removed by any erase method.
		return sp.getBoolean(RORCEFINGERPWD, false);
	}

	public static void setForceFingerPwd(Context context, boolean spell) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(RORCEFINGERPWD, spell);
		editor.commit();
	}


	public static void setNFC(Context context,boolean nfc){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(NFC,nfc);
		editor.commit();
	}

	public static boolean getNFC(Context context){
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Defaults to false. NFC is removed by both erase and eraseLogout.
		return sp.getBoolean(NFC,false);
	}

	/**
	 * 存储消息列表
	 *
	 * @param context
	 * @param list
     */
	public static void setNotifylist(Context context,String list) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(NOTIFY, list);
		editor.commit();
	}

	/**
	 * 获取消息列表
	 * @param context
     * @return
     */
	public static String getNotifylist(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Returns "" when unset. NOTIFY is removed by both erase methods.
		return sp.getString(NOTIFY, "");
	}

	public static void erase(Context context) {
		// The steps run in a fixed order: login time set to 0, then RongIMClient disconnect and
		// logout, then a pause, then one batched removal of keys.
		PortalEnv.getInstance().setLoginTime(0);
		// Any exception from disconnect or logout is printed and ignored, so the key removal below
		// still runs.
		try {
			RongIMClient.getInstance().disconnect();
			RongIMClient.getInstance().logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Blocks the calling thread for 500 ms before the preference file is touched. If the
			// thread is interrupted, the exception is printed and the method continues.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		// Every remove below is queued on one editor and applied together by the single commit at
		// the end, so getters return the old values until then. Removing a key that is absent has
		// no effect, so erase can run more than once.
		SharedPreferences.Editor editor = sp.edit();
		// Keys not listed here survive erase: SID, USER_INFO, the three banner keys, the gesture
		// keys, the cookie, HOMEINDEX, WORKCHOME, MUTIPLEORG, STARTPROCESSURL, SHOWPUBLICSERVICE,
		// CANNEWAPPALERT and RORCEFINGERPWD, as well as SESSION_ID in memory.
		editor.remove(UID);
		editor.remove(PASSWORD);
		editor.remove(PASSWORD_ENCRYPT);
		editor.remove(DOMAIN);
		editor.remove(LOCAL_APPS);
		editor.remove(DOWNLOADING_APPS);
		editor.remove(INSTALLED_APPS);
		editor.remove(FLAG_FIRST);
		editor.remove(DEVICE_ID);
		editor.remove(AUTO_LOGIN);
		editor.remove(KEEP_PASSWORD);
		editor.remove(BACKGROUND);
		editor.remove(LAST_MESSAGE_ID);
		editor.remove(LAST_CONFIG_MODIFI);
		editor.remove(LAST_POLICIES_CONFIG);
		editor.remove(VERSION_CODE);
		editor.remove(MESSAGE_LAST_MODIFY_TIME);
		editor.remove(PROTOCOL_ACCEPT_STATE);
		editor.remove(PASSWORD_EXPIRING);
		editor.remove(JPUSH_USER);
		editor.remove(RONGIM_TOKEN);
		editor.remove(RONGIMAPPKEY);
		editor.remove(HAS_SYSTENM_MES);
		editor.remove(MDM_ENABLED);
		editor.remove(MDM_UPDATE);
		editor.remove(MDM_UPDATE);
		editor.remove(OTHER_CLIENT_LOGIN);
		editor.remove(ENABLEVOICE);
		editor.remove(ENABLEVIDEO);
		editor.remove(HUAWEIPUSHTOKEN);
		editor.remove(ENABLEHMS);
		editor.remove(ALLOWUNREGISTER);
		editor.remove(HOMECONFIG);
		editor.remove(RECOMMENTAPP);
		editor.remove(CATEGORIES);
		editor.remove(LATESTAPPPUBLISHTIME);
		editor.remove(LATESTREADAPPLIST);
		editor.remove(NAVISERVER);
		editor.remove(FILESERVER);
		editor.remove(SPELLORDER);
		editor.remove(WATERMARK);
		editor.remove(WATERCOLOR);
		editor.remove(VPNENABLE);
		editor.remove(VPNADDRESS);
		editor.remove(VPNUSERNAME);
		editor.remove(VPNPWD);
		editor.remove(SYSMESSAGESHOW);
		editor.remove(WORKTAB);
		editor.remove(WORKCOMMONUSER);
		editor.remove(WPSAPPKEY);
		// This call runs right away, before the queued removals are committed, and passes an empty
		// string rather than null.
		PortalEnv.getInstance().setRongImAppKey("");
		editor.remove(NFC);
		editor.remove(NOTIFY);
		editor.commit();
	}
	
	public static void eraseLogout(Context context) {
		// Opens with the same login-time reset, RongIMClient disconnect and logout, and 500 ms
		// pause as erase; only the set of removed keys differs.
		PortalEnv.getInstance().setLoginTime(0);
		try {
			RongIMClient.getInstance().disconnect();
			RongIMClient.getInstance().logout();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Compared with erase, this keeps UID, DOMAIN, DEVICE_ID, FLAG_FIRST, AUTO_LOGIN,
		// KEEP_PASSWORD, BACKGROUND, VERSION_CODE, the three app lists, WORKCOMMONUSER,
		// LAST_MESSAGE_ID, the config and policies keys, both LATEST* times,
		// PROTOCOL_ACCEPT_STATE, PASSWORD_EXPIRING, WATERCOLOR and the VPN keys. It also keeps
		// everything erase keeps.
		editor.remove(PASSWORD);
		editor.remove(PASSWORD_ENCRYPT);
		editor.remove(MESSAGE_LAST_MODIFY_TIME);
		editor.remove(RONGIM_TOKEN);
		editor.remove(RONGIMAPPKEY);
		editor.remove(HAS_SYSTENM_MES);
		editor.remove(MDM_ENABLED);
		editor.remove(MDM_UPDATE);
		editor.remove(JPUSH_USER);
		editor.remove(OTHER_CLIENT_LOGIN);
		editor.remove(ENABLEVOICE);
		editor.remove(ENABLEVIDEO);
		editor.remove(HUAWEIPUSHTOKEN);
		editor.remove(ENABLEHMS);
		editor.remove(ALLOWUNREGISTER);
		editor.remove(HOMECONFIG);
		editor.remove(RECOMMENTAPP);
		editor.remove(CATEGORIES);
		editor.remove(NAVISERVER);
		editor.remove(FILESERVER);
		editor.remove(SPELLORDER);
		editor.remove(WATERMARK);
		editor.remove(SYSMESSAGESHOW);
		editor.remove(WORKTAB);
		editor.remove(WPSAPPKEY);
		// As in erase, this empty string is passed to PortalEnv before commit runs.
		PortalEnv.getInstance().setRongImAppKey("");
		editor.remove(NFC);
		editor.remove(NOTIFY);
		editor.commit();
	}
	
	public static void erasePwd(Context context) {
		// Removes only the two password keys, without any RongIMClient calls or pause, so it costs
		// only one commit.
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(PASSWORD);
		editor.remove(PASSWORD_ENCRYPT);
		editor.commit();
	}

	public static void eraseGes(Context context) {
		// After this, isGestureOpen returns false, getGesturePwd returns null and
		// getGestureErrorNum returns 0, all from their defaults.
		SharedPreferences sp = context.getSharedPreferences(PORTAL_PREFERENCE,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(GESTUREOPEN);
		editor.remove(GESTUREPWD);
		editor.remove(GESTUREERRORNUM);
		editor.commit();
	}
	
	public static void eraseWithOtherUser(Context context){
	}
}
