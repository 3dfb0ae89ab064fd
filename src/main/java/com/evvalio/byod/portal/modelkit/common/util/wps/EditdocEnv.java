/*
 * Static fields shared across the process; EventListener reads downloadUrl when a document opens,
 * and uploadUrl and fileName when one is saved.
 */
package com.evvalio.byod.portal.modelkit.common.util.wps;

import cn.wps.moffice.client.OfficeInputStream;

import org.json.JSONObject;

public class EditdocEnv {
	public static String downloadUrl = "";
	public static String uploadUrl = "";
	public static JSONObject savaJson=null;
	public static String fileName = "";
	public static  OfficeInputStream uploadStream=null;
	public static byte[] uploadStreamBytes = null;
	public static String path = "";
	
	/**
	 * Clears every field except path, which keeps its last value.
	 */
	public static void init(){
		downloadUrl = "";
		uploadUrl = "";
		savaJson = null;
		fileName = "";
		uploadStream = null;
		uploadStreamBytes = null;
	}

}
