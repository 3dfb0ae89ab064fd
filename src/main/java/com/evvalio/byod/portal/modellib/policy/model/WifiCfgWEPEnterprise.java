/*
 * Enterprise settings with encryption type "WEP" and the Constant.ENTERPRISE marker fixed at
 * construction.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class WifiCfgWEPEnterprise extends WifiCfgEnterprise{
	
	public WifiCfgWEPEnterprise(){
		//设置加密类型
		setEncryptionType("WEP");
		//对是否是私人无线进行设置
		setEnterprise(Constant.ENTERPRISE);
		
	}
	
}
