/*
 * Collects shared option values as static finals. String labels cover proxy mode, credential type,
 * TTLS inner method and Wi-Fi encryption. Integer codes cover proxy mode, network type, EAP type,
 * DNS override, security level and encryption choice.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class Constant {

	public static final String WIFI_PROXY_NONE = "None";
	public static final String WIFI_PROXY_MANUAL = "Manual";
	public static final String WIFI_PROXY_AUTO = "Auto";

	public static final String ENCRYPTION_PASSWORD = "Password";
	public static final String ENCRYPTION_CERTIFICATE = "Certificate";

	public static final String TTLS_PAP = "PAP";
	public static final String TTLS_CHAP = "CHAP";
	public static final String TTLS_MSCHAP = "MSCHAP";
	public static final String TTLS_MSCHAPv2 = "MSCHAPv2";

	/**
	 * Proxy mode exists both as the strings above and as these Integer codes. Code must compare
	 * against whichever form the field holds, and should compare Integer values with equals rather
	 * than ==.
	 */
	public static final Integer PROXY_MANUAL = 1;
	public static final Integer PROXY_AUTO = 2;

	public static final String ENCRYPTION_WEP = "WEP";
	public static final String ENCRYPTION_ANY = "Any";
	public static final String ENCRYPTION_WPA = "WPA";

	public static final Integer ENTERPRISE = 1;
	/** 个人网络 */
	public static final Integer PRIVATE = 2;

	/** 标准 */
	public static final Integer EAP_TLS = 13;
	/** 传统 */
	public static final Integer EAP_LEAP = 17;
	/** 安全 */
	public static final Integer EAP_FAST = 43;
	/** 澳信通 */
	public static final Integer EAP_TTLS = 21;
	/** 通用 */
	public static final Integer EAP_PEAP = 25;
	/** 蜂窝网络 */
	public static final Integer EAP_EAP_SIM = 18;

	/**
	 * Stores 0 and 1 as an unchecked/checked pair of Integers rather than as a boolean.
	 */
	public static final Integer OVERRIDE_PRIMARY_NOCHECKED = 0;
	public static final Integer OVERRIDE_PRIMARY_CHECKED = 1;

	public static final Integer SECURITY_LEVEL_NONE = 0;
	public static final Integer SECURITY_LEVEL_AUTO = 1;
	public static final Integer SECURITY_LEVEL_MAX = 2;

	/** 共享密钥 */
	public static final Integer ENCRYPTION_SHARE = 0;
	/** 证书 */
	public static final Integer ENCRYPTION_CERT = 1;
}
