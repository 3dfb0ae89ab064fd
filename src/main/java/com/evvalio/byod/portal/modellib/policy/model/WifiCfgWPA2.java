/*
 * Fixes encryption type "WPA" and the Constant.PRIVATE marker in its constructor.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class WifiCfgWPA2 extends WifiCfg{
	
	public WifiCfgWPA2(){
		//设置加密类型
		setEncryptionType("WPA");
		//对是否是私人无线进行设置
		setEnterprise(Constant.PRIVATE);
	}

	
}
