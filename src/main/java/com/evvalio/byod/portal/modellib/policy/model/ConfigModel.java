/*
 * Groups a list of WifiCfg entries with two separate Payload lists, caCers and p12Cers, into one
 * bean. All three lists start null, and the getters return the stored lists unchanged.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.util.List;

public class ConfigModel {
	private List<WifiCfg> wifis;
	private List<Payload> caCers;
	private List<Payload> p12Cers;
	public List<WifiCfg> getWifis() {
		return wifis;
	}
	public void setWifis(List<WifiCfg> wifis) {
		this.wifis = wifis;
	}
	public List<Payload> getCaCers() {
		return caCers;
	}
	public void setCaCers(List<Payload> caCers) {
		this.caCers = caCers;
	}
	public List<Payload> getP12Cers() {
		return p12Cers;
	}
	public void setP12Cers(List<Payload> p12Cers) {
		this.p12Cers = p12Cers;
	}
	
	
}
