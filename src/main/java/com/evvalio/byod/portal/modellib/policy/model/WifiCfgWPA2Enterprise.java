/*
 * Enterprise settings with encryption type "WPA" and the Constant.ENTERPRISE marker fixed at
 * construction.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class WifiCfgWPA2Enterprise extends WifiCfgEnterprise{
	
	public WifiCfgWPA2Enterprise(){
		//设置加密类型
		setEncryptionType("WPA");
		//对是否是私人无线进行设置
		setEnterprise(Constant.ENTERPRISE);
		
	}

	
}
