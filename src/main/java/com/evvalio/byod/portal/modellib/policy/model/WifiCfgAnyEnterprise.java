/*
 * Enterprise settings with encryption type "Any" and the Constant.ENTERPRISE marker fixed at
 * construction.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class WifiCfgAnyEnterprise extends WifiCfgEnterprise{
	
	public WifiCfgAnyEnterprise(){
		//设置加密类型
		setEncryptionType("Any");
		//对是否是私人无线进行设置
		setEnterprise(Constant.ENTERPRISE);
		
	}
	
}
