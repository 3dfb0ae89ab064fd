/*
 * Fixes encryption type "Any" and the Constant.PRIVATE marker in its constructor.
 */
package com.evvalio.byod.portal.modellib.policy.model;

public class WifiCfgAny extends WifiCfg{
	
	public WifiCfgAny(){
		//设置加密类型
		setEncryptionType("Any");
		setEnterprise(Constant.PRIVATE);
	}
	
}
