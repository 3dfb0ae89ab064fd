/*
 * Fixes encryption type "WEP" and the Constant.PRIVATE marker in its constructor.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class WifiCfgWEP extends WifiCfg{
	
	public WifiCfgWEP(){
		//设置加密类型
		setEncryptionType("WEP");
		//对是否是私人无线进行设置
		setEnterprise(Constant.PRIVATE);
	}
	
}
