/*
 * Reads and edits an iOS configuration profile held as a property list, using xmlwise Plist for
 * parsing and writing. loadConfig parses a file into plistMap and points commonList at its
 * PayloadContent array. The getConfig readers walk that array, pick entries by PayloadType and VPN
 * subtype, and turn each matching dictionary into a model object: certificates, general settings,
 * passcode policy, restrictions, Wi-Fi and VPN. removeCofig drops one entry by PayloadUUID, and
 * saveConfig writes the map back to configPath. init or loadConfig must run before any other call,
 * because plistMap starts out null.
 */
package com.evvalio.byod.portal.modelkit.common.policy;

import com.evvalio.byod.portal.modellib.policy.ConfigException;
import com.evvalio.byod.portal.modellib.policy.StringUtil;
import com.evvalio.byod.portal.modellib.policy.model.ArubavzaVpn;
import com.evvalio.byod.portal.modellib.policy.model.CiscoVpn;
import com.evvalio.byod.portal.modellib.policy.model.CommonCfg;
import com.evvalio.byod.portal.modellib.policy.model.Constant;
import com.evvalio.byod.portal.modellib.policy.model.F5SSLVpn;
import com.evvalio.byod.portal.modellib.policy.model.IPsecVpn;
import com.evvalio.byod.portal.modellib.policy.model.L2TPVpn;
import com.evvalio.byod.portal.modellib.policy.model.PPTPVpn;
import com.evvalio.byod.portal.modellib.policy.model.PasswordCfg;
import com.evvalio.byod.portal.modellib.policy.model.Payload;
import com.evvalio.byod.portal.modellib.policy.model.ProxyAuto;
import com.evvalio.byod.portal.modellib.policy.model.ProxyManual;
import com.evvalio.byod.portal.modellib.policy.model.RestrictionCfg;
import com.evvalio.byod.portal.modellib.policy.model.VPNCfg;
import com.evvalio.byod.portal.modellib.policy.model.VpnProxyAuto;
import com.evvalio.byod.portal.modellib.policy.model.VpnProxyManual;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfg;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgAny;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgAnyEnterprise;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgEnterprise;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWEP;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWEPEnterprise;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWPA2;
import com.evvalio.byod.portal.modellib.policy.model.WifiCfgWPA2Enterprise;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

import xmlwise.Plist;
import xmlwise.XmlParseException;

/**
 * One instance holds one profile at a time in plistMap, commonList and configPath. Each init or
 * loadConfig replaces what the readers and saveConfig see, so callers must load before reading and
 * must not interleave two profiles on one instance.
 */
public class MobileConfigGenerator {
	
	/**
	 * Leaves plistMap null. Every reader and saveConfig calls plistMap.containsKey first, so
	 * calling any of them before init or loadConfig throws NullPointerException.
	 */
	public MobileConfigGenerator(){
		
	}
	
	//存储配置时使用的路径
	private String configPath;	
	//存储原MobileConfig的Map
	private Map<String, Object> plistMap ;	
	//可在list中存放多个常规规则
	private ArrayList<Map<String, Object>> commonList;	
	
	{
		// The instance initializer makes commonList non-null from construction, so init can clear
		// it and the readers can iterate over it even when no file supplied a PayloadContent.
		commonList = new ArrayList<Map<String, Object>>();
	}
	
	/**
	 * 清空当前配置
	 */
	public void init(){
		// Reuses the existing map object rather than allocating a new one, so the previously
		// loaded dictionary is emptied in place.
		if(null != plistMap){
			plistMap.clear();
		}else{
			plistMap = new HashMap<String, Object>();
		}		
		// Clearing empties the list object itself. If that list came from a loaded file, it is the
		// same list that sat under the old PayloadContent key.
		commonList.clear();
	}
	
	/**
	 * 
	 * @param configPath	configPath 配置dmg存储的路径，可为空，但是为空时调用store方法时会出错
	 * @throws XmlParseException
	 * @throws IOException
	 */
	public void loadConfig(String configPath) throws XmlParseException, IOException{
		// The path is recorded before the file check, so a path that does not exist yet still
		// becomes the target for a later saveConfig.
		this.configPath = configPath;
		
		File f = new File(configPath);
		// A missing file or a directory yields an empty map. In that case commonList is not reset
		// and keeps whatever entries it held before the call.
		if (f.exists() && !f.isDirectory()) { 
			 plistMap = Plist.load(f);

			 // Only a present, non-null PayloadContent replaces commonList. The cast requires the
			 // parsed array to be an ArrayList of dictionaries; another runtime type fails at this
			 // assignment.
			 if(plistMap.containsKey("PayloadContent") && null != plistMap.get("PayloadContent")){
				 commonList = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
			 }
		} else {
			plistMap = new HashMap<String, Object>();
		}
	}
	
	/**
	 * 
	 * @param f	配置文件
	 * @throws XmlParseException
	 * @throws IOException
	 */
	public void loadConfig(File f) throws XmlParseException, IOException{
		// Same parsing as loadConfig(String), but configPath is left unchanged. A later saveConfig
		// therefore writes to whatever path was set before, or throws if none was set.
		if (f.exists() && !f.isDirectory()) { 
			 plistMap = Plist.load(f);

			 if(plistMap.containsKey("PayloadContent") && null != plistMap.get("PayloadContent")){
				 commonList = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
			 }
		} else {
			plistMap = new HashMap<String, Object>();
		}
	}

	
	/**
	 * 获取dmg里面配置的根证书
	 * @return
	 */
	public List<Payload> getConfigCA(){
		List<Payload> cs = new ArrayList<Payload>();
		
		if(plistMap.containsKey("PayloadContent")){
			 ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
			 
			for (Map<String, Object> contentMap : list) {
				// Only entries whose PayloadType equals "com.apple.security.root" are converted.
				// Each such entry must have non-null PayloadDisplayName and PayloadUUID values,
				// because toString is called on both.
				if(contentMap.containsKey("PayloadType") && contentMap.get("PayloadType").equals("com.apple.security.root")){
					Payload payCA = new Payload();
					
					payCA.setPayloadType("com.apple.security.root");					//设置PayloadType
					payCA.setPayloadDisplayName(contentMap.get("PayloadDisplayName").toString());
					
					payCA.setPayloadUUID(contentMap.get("PayloadUUID").toString());
					
					// The certificate body is taken as a byte array, which is how a plist data
					// element is held after parsing. It is stored on the Payload without any
					// conversion.
					byte[] data = (byte[]) contentMap.get("PayloadContent");
					payCA.setData(data);
					cs.add(payCA);
				}
			 }			
		}
		return cs;
	}

	/**
	 * 获取dmg里面配置的PKCS12证书
	 * @return
	 */
	public List<Payload> getConfigP12(){
		List<Payload> ps = new ArrayList<Payload>();
		
		if(plistMap.containsKey("PayloadContent")){
			 ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) plistMap.get("PayloadContent");
			 
			 for (Map<String, Object> contentMap : list) {

					if(contentMap.containsKey("PayloadType") && contentMap.get("PayloadType").equals("com.apple.security.pkcs12")){
						Payload payP12 = new Payload();
						
						payP12.setPayloadType("com.apple.security.root");					//设置PayloadType
						payP12.setPayloadDisplayName(contentMap.get("PayloadDisplayName").toString());
						
						payP12.setPayloadUUID(contentMap.get("PayloadUUID").toString());
						
						byte[] data = (byte[]) contentMap.get("PayloadContent");
						payP12.setData(data);
						
						// Each pkcs12 entry must carry a non-null Password. A missing one makes
						// toString throw NullPointerException and aborts the whole list.
						payP12.setPassword(contentMap.get("Password").toString());
						ps.add(payP12);
					}
				 }
		}
		return ps;
	}

	/**
	 * 保存配置
	 * @throws ConfigException
	 * @throws IOException
	 */
	public void saveConfig()
			throws ConfigException, IOException {
		
		// The three checks run in this order. For example, right after init the first check fails
		// with "PayloadType is null", before the path is ever examined.
		if(!plistMap.containsKey("PayloadType")){
			throw new ConfigException("PayloadType is null");
		}
		if(!"Configuration".equals(plistMap.get("PayloadType"))){
			throw new ConfigException("PayloadType is not Configuration");
		}
		
		if(StringUtil.isEmpty(configPath)){
			throw new ConfigException("configPath is null");
		}
		
		//设置list
		if(commonList.size()>0){
			plistMap.put("PayloadContent", commonList);
		}
		// Serializes the whole top-level map, including any keys this class never reads, to the
		// recorded path, replacing the file's previous contents.
		Plist.store(plistMap, configPath);
	}

	/**
	 * 获取dmg里面配置的的常规
	 * @return
	 */
	public CommonCfg getConfigCommon(){
		// Stays null unless the top-level PayloadType is "Configuration". Otherwise a CommonCfg is
		// built in which each string field is copied only when it is non-empty, leaving model
		// defaults for absent or empty values.
		CommonCfg commonCfg = null;
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			commonCfg = new CommonCfg();
			
			if(plistMap.containsKey("PayloadDisplayName")){
				String payloadDisplayName = (String) plistMap.get("PayloadDisplayName");
				if(!StringUtil.isEmpty(payloadDisplayName)){
					commonCfg.setPayloadDisplayName(payloadDisplayName);
				}
			}
			if(plistMap.containsKey("PayloadIdentifier")){
				String payloadIdentifier = (String) plistMap.get("PayloadIdentifier");
				if(!StringUtil.isEmpty(payloadIdentifier)){
					commonCfg.setPayloadIdentifier(payloadIdentifier);
				}
			}
			if(plistMap.containsKey("PayloadUUID")){
				String payloadUUID = (String) plistMap.get("PayloadUUID");
				if(!StringUtil.isEmpty(payloadUUID)){
					commonCfg.setPayloadUUID(payloadUUID);
				}
			}
			boolean payloadRemovalDisallowed = false;
			// Defaults to false when the key is missing or null. A value that is not a Boolean
			// raises ClassCastException, which is caught and printed, so the flag stays false.
			if(plistMap.containsKey("PayloadRemovalDisallowed") && null !=plistMap.get("PayloadRemovalDisallowed")){
				try{
					payloadRemovalDisallowed = (Boolean) plistMap.get("PayloadRemovalDisallowed");
				}catch(Exception e){
					e.printStackTrace();
					
				}
			}
			commonCfg.setPayloadRemovalDisallowed(payloadRemovalDisallowed);
			
			if(plistMap.containsKey("PayloadVersion")){
				// PayloadVersion is cast to Integer and copied only when non-null.
				Integer version = (Integer) plistMap.get("PayloadVersion");
				if(null != version){
					commonCfg.setPayloadVersion(version);
				}
			}
			
			if(plistMap.containsKey("PayloadDescription")){
				String payloadDescription = (String) plistMap.get("PayloadDescription");
				if(!StringUtil.isEmpty(payloadDescription)){
					commonCfg.setPayloadDescription(payloadDescription);
				}
			}
			
			if(plistMap.containsKey("PayloadOrganization")){
				String payloadOrganization = (String) plistMap.get("PayloadOrganization");
				if(!StringUtil.isEmpty(payloadOrganization)){
					commonCfg.setPayloadOrganization(payloadOrganization);
				}
			}
		}

		return commonCfg;
	}

	
	/**
	 * 获取配置的版本号
	 * @return Integer
	 */
	public Integer getConfigVersion(){
		// Returns null when the profile is not a "Configuration" profile or has no PayloadVersion
		// key. Otherwise the stored value is cast to Integer as is.
		Integer version = null;
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			if(plistMap.containsKey("PayloadVersion")){
				version = (Integer) plistMap.get("PayloadVersion");
			}
		}
		return version;
	}

	
	/**
	 * 获取dmg里面配置的的密码信息
	 * @return
	 */
	public PasswordCfg getConfigPassword(){
		// Returns null when the top-level PayloadType is not "Configuration". For a Configuration
		// profile without a passcode policy entry, it returns a PasswordCfg that was never filled
		// in.
		PasswordCfg pwd = null;
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			pwd = new PasswordCfg();
			
			// Scans commonList, not plistMap, so entries removed through removeCofig are no longer
			// seen here even before the profile is saved.
			for (Map<String, Object> pwMap : commonList) {
				 if(pwMap.containsKey("PayloadType") && "com.apple.mobiledevice.passwordpolicy".equals(pwMap.get("PayloadType"))){
						if(pwMap.containsKey("PayloadUUID")){
							String payloadUUID = (String) pwMap.get("PayloadUUID");
							if(!StringUtil.isEmpty(payloadUUID)){
								pwd.setPayloadUUID(payloadUUID);
							}
						}
						// Same default-false handling as getBoolean, written out inline. A
						// missing, null or non-Boolean allowSimple leaves the flag false.
						boolean allowSimple = false;
						if(pwMap.containsKey("allowSimple") && null != pwMap.get("allowSimple")){
							try{
								allowSimple = (Boolean) pwMap.get("allowSimple");
							}catch(Exception e){
								e.printStackTrace();
								
							}
						}
						pwd.setAllowSimple(allowSimple);
						
						boolean requireAlphanumeric = false;
						if(pwMap.containsKey("requireAlphanumeric") && null != pwMap.get("requireAlphanumeric")){
							try{
								requireAlphanumeric = (Boolean) pwMap.get("requireAlphanumeric");
							}catch(Exception e){
								e.printStackTrace();
							}
						}
						pwd.setRequireAlphanumeric(requireAlphanumeric);
						
						// Each numeric limit is cast to Integer and copied only when non-null.
						// Absent keys leave whatever default PasswordCfg carries.
						if(pwMap.containsKey("maxFailedAttempts")){
							Integer maxFailedAttempts= (Integer) pwMap.get("maxFailedAttempts");
							if(null != maxFailedAttempts){
								pwd.setMaxFailedAttempts(maxFailedAttempts);
							}
						}
						
						if(pwMap.containsKey("maxGracePeriod")){
							Integer maxGracePeriod= (Integer) pwMap.get("maxGracePeriod");
							if(null != maxGracePeriod){
								pwd.setMaxGracePeriod(maxGracePeriod);
							}
						}
						
						if(pwMap.containsKey("maxInactivity")){
							Integer maxInactivity= (Integer) pwMap.get("maxInactivity");
							if(null != maxInactivity){
								pwd.setMaxInactivity(maxInactivity);
							}
						}
						
						if(pwMap.containsKey("maxPINAgeInDays")){
							Integer maxPINAgeInDays= (Integer) pwMap.get("maxPINAgeInDays");
							if(null != maxPINAgeInDays){
								pwd.setMaxPINAgeInDays(maxPINAgeInDays);
							}
						}
						
						if(pwMap.containsKey("minComplexChars")){
							Integer minComplexChars= (Integer) pwMap.get("minComplexChars");
							if(null != minComplexChars){
								pwd.setMinComplexChars(minComplexChars);
							}
						}
						
						if(pwMap.containsKey("minLength")){
							Integer minLength= (Integer) pwMap.get("minLength");
							if(null != minLength){
								pwd.setMinLength(minLength);
							}
						}
						
						if(pwMap.containsKey("pinHistory")){
							Integer pinHistory= (Integer) pwMap.get("pinHistory");
							if(null != pinHistory){
								pwd.setPinHistory(pinHistory);
							}
						}
						// Only the first passcode policy entry in list order is read; any later
						// one is ignored.
						break;
				 }
			}
		}

		return pwd;
	}

	
	/**
	 * 获取dmg里面配置的的限制策略
	 * @return
	 */
	public RestrictionCfg getConfigRestriction(){
		// Returns null unless the top-level PayloadType is "Configuration". It fills the object
		// from the first "com.apple.applicationaccess" entry only, and returns an unfilled
		// RestrictionCfg when there is no such entry.
		RestrictionCfg res = null;
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			res = new RestrictionCfg();
			
			for (Map<String, Object> resMap : commonList) {
		 
					if(resMap.containsKey("PayloadType") && "com.apple.applicationaccess".equals(resMap.get("PayloadType"))){
							if(resMap.containsKey("PayloadUUID")){
								String payloadUUID = (String) resMap.get("PayloadUUID");
								if(!StringUtil.isEmpty(payloadUUID)){
									res.setPayloadUUID(payloadUUID);
								}
							}
							// Every allow and force flag goes through getBoolean, so an absent key
							// reads as false. For example, an entry holding only allowCamera=true
							// yields allowCamera true and every other flag false.
							boolean allowAppInstallation = getBoolean("allowAppInstallation",resMap);
							res.setAllowAppInstallation(allowAppInstallation);
							
							boolean allowCamera = getBoolean("allowCamera",resMap);
							res.setAllowCamera(allowCamera);
							
							boolean allowVideoConferencing = getBoolean("allowVideoConferencing",resMap);
							res.setAllowVideoConferencing(allowVideoConferencing);
							
							boolean allowScreenShot = getBoolean("allowScreenShot",resMap);
							res.setAllowScreenShot(allowScreenShot);
							
							boolean allowGlobalBackgroundFetchWhenRoaming = getBoolean("allowGlobalBackgroundFetchWhenRoaming",resMap);
							res.setAllowGlobalBackgroundFetchWhenRoaming(allowGlobalBackgroundFetchWhenRoaming);
							
							boolean allowAssistant = getBoolean("allowAssistant",resMap);
							res.setAllowAssistant(allowAssistant);
							
							boolean allowAssistantWhileLocked = getBoolean("allowAssistantWhileLocked",resMap);
							res.setAllowAssistantWhileLocked(allowAssistantWhileLocked);
							
							boolean allowVoiceDialing = getBoolean("allowVoiceDialing",resMap);
							res.setAllowVoiceDialing(allowVoiceDialing);
							
							boolean allowInAppPurchases = getBoolean("allowInAppPurchases",resMap);
							res.setAllowInAppPurchases(allowInAppPurchases);
							
							boolean forceITunesStorePasswordEntry = getBoolean("forceITunesStorePasswordEntry",resMap);
							res.setForceITunesStorePasswordEntry(forceITunesStorePasswordEntry);
							
							boolean allowMultiplayerGaming = getBoolean("allowMultiplayerGaming",resMap);
							res.setAllowMultiplayerGaming(allowMultiplayerGaming);
							
							boolean allowAddingGameCenterFriends = getBoolean("allowAddingGameCenterFriends",resMap);
							res.setAllowAddingGameCenterFriends(allowAddingGameCenterFriends);
							
							boolean allowYouTube = getBoolean("allowYouTube",resMap);
							res.setAllowYouTube(allowYouTube);
							
							boolean allowiTunes = getBoolean("allowiTunes",resMap);
							res.setAllowiTunes(allowiTunes);
							
							boolean allowSafari = getBoolean("allowSafari",resMap);
							res.setAllowSafari(allowSafari);
							
							boolean safariAllowAutoFill = getBoolean("safariAllowAutoFill",resMap);
							res.setSafariAllowAutoFill(safariAllowAutoFill);
				
							boolean safariForceFraudWarning = getBoolean("safariForceFraudWarning",resMap);
							res.setSafariForceFraudWarning(safariForceFraudWarning);
							
							boolean safariAllowJavaScript = getBoolean("safariAllowJavaScript",resMap);
							res.setSafariAllowJavaScript(safariAllowJavaScript);
							
							boolean safariAllowPopups = getBoolean("safariAllowPopups",resMap);
							res.setSafariAllowPopups(safariAllowPopups);
							
							// The cookie policy is the one integer setting among the restrictions.
							// It is copied only when present and non-null, otherwise the
							// RestrictionCfg default remains.
							if(resMap.containsKey("safariAcceptCookies")){
								Integer safariAcceptCookies = (Integer) resMap.get("safariAcceptCookies");
								if(null != safariAcceptCookies){
									res.setSafariAcceptCookies(safariAcceptCookies);
								}
							}
							
							boolean allowCloudBackup = getBoolean("allowCloudBackup",resMap);
							res.setAllowCloudBackup(allowCloudBackup);
							
							boolean allowCloudDocumentSync = getBoolean("allowCloudDocumentSync",resMap);
							res.setAllowCloudDocumentSync(allowCloudDocumentSync);
							
							boolean allowPhotoStream = getBoolean("allowPhotoStream",resMap);
							res.setAllowPhotoStream(allowPhotoStream);
							
							boolean allowDiagnosticSubmission = getBoolean("allowDiagnosticSubmission",resMap);
							res.setAllowDiagnosticSubmission(allowDiagnosticSubmission);

							boolean allowUntrustedTLSPrompt = getBoolean("allowUntrustedTLSPrompt",resMap);
							res.setAllowUntrustedTLSPrompt(allowUntrustedTLSPrompt);
							
							boolean forceEncryptedBackup = getBoolean("forceEncryptedBackup",resMap);
							res.setForceEncryptedBackup(forceEncryptedBackup);
							
							boolean allowExplicitContent = getBoolean("allowExplicitContent",resMap);
							res.setAllowExplicitContent(allowExplicitContent);
							
							break;
					}
			}
		}
		return res;
	}

	
	/**
	 * 获取dmg里面配置的的WIFI，可能有多个
	 * @return
	 */
	public List<WifiCfg> getConfigWIFI(){
		// Produces one WifiCfg per "com.apple.wifi.managed" entry, in commonList order. The list
		// is empty when the profile is not a Configuration profile or has no Wi-Fi entries.
		List<WifiCfg> wifiList = new ArrayList<WifiCfg>();

		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> wMap : commonList) {
						if(wMap.containsKey("PayloadType") && "com.apple.wifi.managed".equals(wMap.get("PayloadType"))){
							// The concrete class follows EncryptionType plus the presence of
							// EAPClientConfiguration or Password. For example, "WPA" with an
							// EAPClientConfiguration key gives WifiCfgWPA2Enterprise, and "WPA"
							// with only Password gives WifiCfgWPA2.
							WifiCfg wifi = null;
							
							if(wMap.containsKey("EncryptionType")){
								String encryptionType = (String) wMap.get("EncryptionType");
								
								if(!StringUtil.isEmpty(encryptionType)){
									//WEP
									if(encryptionType.equals("WEP")){
										if(wMap.containsKey("EAPClientConfiguration")){
											wifi = new WifiCfgWEPEnterprise();
										}else if(!wMap.containsKey("EAPClientConfiguration") && wMap.containsKey("Password")){
											wifi = new WifiCfgWEP();
										}
									}
									//WPA
									if(encryptionType.equals("WPA")){
										if(wMap.containsKey("EAPClientConfiguration")){
											wifi = new WifiCfgWPA2Enterprise();
										}else if(!wMap.containsKey("EAPClientConfiguration") && wMap.containsKey("Password")){
											wifi = new WifiCfgWPA2();
										}
									}
									//Any
									if(encryptionType.equals("Any")){
										if(wMap.containsKey("EAPClientConfiguration")){
											wifi = new WifiCfgAnyEnterprise();
										}else if(!wMap.containsKey("EAPClientConfiguration") && wMap.containsKey("Password")){
											wifi = new WifiCfgAny();
										}
									}

								}
								// A plain WifiCfg is used when the encryption type is empty or
								// unrecognised, or when neither EAPClientConfiguration nor
								// Password is present. For example, "WEP" with neither key ends up
								// here.
								if(null == wifi){
									wifi = new WifiCfg();
								}
								
								// Enterprise details are read only when the chosen instance is a
								// WifiCfgEnterprise and the EAPClientConfiguration dictionary is
								// non-null.
								if(wifi instanceof WifiCfgEnterprise){
									if(wMap.containsKey("EAPClientConfiguration") && null != wMap.get("EAPClientConfiguration")){
										Map<String, Object> mMap = (Map<String, Object>) wMap.get("EAPClientConfiguration");
										boolean eAPFASTUsePAC = getBoolean("EAPFASTUsePAC",mMap);
										((WifiCfgEnterprise) wifi).setEAPFASTUsePAC(eAPFASTUsePAC);
										
										boolean eAPFASTProvisionPAC = getBoolean("EAPFASTProvisionPAC",mMap);
										((WifiCfgEnterprise) wifi).setEAPFASTProvisionPAC(eAPFASTProvisionPAC);
										
										boolean eAPFASTProvisionPACAnonymously = getBoolean("EAPFASTProvisionPACAnonymously",mMap);
										((WifiCfgEnterprise) wifi).setEAPFASTProvisionPACAnonymously(eAPFASTProvisionPACAnonymously);
										
										// When AcceptEAPTypes is absent, an empty list is set;
										// when it is present, the stored list itself is set. The
										// same pattern applies to the certificate-anchor and
										// trusted-server-name lists below.
										List<Integer> acceptEAPTypes = new ArrayList<Integer>();
										if(mMap.containsKey("AcceptEAPTypes")){
											acceptEAPTypes = (ArrayList<Integer>) mMap.get("AcceptEAPTypes");
										}
										((WifiCfgEnterprise) wifi).setAcceptEAPTypes(acceptEAPTypes);
										
										if(mMap.containsKey("TTLSInnerAuthentication")){
											if(!StringUtil.isEmpty((String)mMap.get("TTLSInnerAuthentication"))){
												((WifiCfgEnterprise) wifi).setTTLSInnerAuthentication((String)(mMap.get("TTLSInnerAuthentication")));
											}
										}
										
										if(mMap.containsKey("OuterIdentity")){
											if(!StringUtil.isEmpty((String)mMap.get("OuterIdentity"))){
												((WifiCfgEnterprise) wifi).setOuterIdentity((String)mMap.get("OuterIdentity"));
											}
										}

										boolean oneTimeUserPassword = getBoolean("OneTimeUserPassword",mMap);
										((WifiCfgEnterprise) wifi).setOneTimeUserPassword(oneTimeUserPassword);
										
										if(mMap.containsKey("UserPassword")){
											if(!StringUtil.isEmpty((String)mMap.get("UserPassword"))){
												((WifiCfgEnterprise) wifi).setUserPassword((String)mMap.get("UserPassword"));
											}
										}
										
										if(mMap.containsKey("UserName")){
											if(!StringUtil.isEmpty((String)mMap.get("UserName"))){
												((WifiCfgEnterprise) wifi).setUserName((String) mMap.get("UserName"));
											}
										}
										
										List<String> cAs = new ArrayList<String>();
										if(mMap.containsKey("PayloadCertificateAnchorUUID")){
											cAs = (ArrayList<String>) mMap.get("PayloadCertificateAnchorUUID");
										}
										((WifiCfgEnterprise) wifi).setPayloadCertificateAnchorUUID(cAs);
										
										List<String> ss = new ArrayList<String>();
										if(mMap.containsKey("TLSTrustedServerNames")){
											ss = (ArrayList<String>) mMap.get("TLSTrustedServerNames");
										}
										((WifiCfgEnterprise) wifi).setTLSTrustedServerNames(ss);
									}
								}

								// The network password sits at the entry's top level, not inside
								// EAPClientConfiguration. It is copied only when non-empty, and a
								// plain WifiCfg can receive it too.
								if(wMap.containsKey("Password")){
									if(!StringUtil.isEmpty((String)wMap.get("Password"))){
										wifi.setPassword((String)wMap.get("Password"));
									}
								}

							}
							
							// Covers entries that have no EncryptionType key at all, since the
							// earlier fallback only runs inside the EncryptionType branch.
							if(null == wifi){
								wifi = new WifiCfg();
							}
							
							if(wMap.containsKey("PayloadUUID")){
								String payloadUUID = (String) wMap.get("PayloadUUID");
								if(!StringUtil.isEmpty(payloadUUID)){
									wifi.setPayloadUUID(payloadUUID);
								}
							}
							
							if(wMap.containsKey("PayloadCertificateUUID")){
								String payloadCertificateUUID = (String) wMap.get("PayloadCertificateUUID");
								if(!StringUtil.isEmpty(payloadCertificateUUID)){
									wifi.setPayloadCertificateUUID(payloadCertificateUUID);
								}
							}
							
							if(wMap.containsKey("PayloadIdentifier")){
								String payloadIdentifier = (String) wMap.get("PayloadIdentifier");
								if(!StringUtil.isEmpty(payloadIdentifier)){
									wifi.setPayloadIdentifier(payloadIdentifier);
								}
							}
							
							if(wMap.containsKey("SSID_STR")){
								String ssid = (String) wMap.get("SSID_STR");
								if(!StringUtil.isEmpty(ssid)){
									wifi.setSSID_STR(ssid);
								}
							}
							
							// AutoJoin and HIDDEN_NETWORK default to false when absent, through
							// getBoolean.
							boolean autoJoin = getBoolean("AutoJoin",wMap);
							wifi.setAutoJoin(autoJoin);
							
							boolean hIDDEN_NETWORK = getBoolean("HIDDEN_NETWORK",wMap);
							wifi.setHIDDEN_NETWORK(hIDDEN_NETWORK);
							
							// Only the values "Auto", "Manual" and "None" set ProxyType. Any other
							// value, or an empty one, leaves both proxy type and proxy settings
							// untouched.
							if(wMap.containsKey("ProxyType")){
								String proxyType = (String) wMap.get("ProxyType");
								if(!StringUtil.isEmpty(proxyType)){
									//Auto
									if(proxyType.equals("Auto")){
										wifi.setProxyType("Auto");
										
										// An "Auto" entry without a ProxyPACURL key gets ProxyType
										// "Auto" but no ProxyAuto object. With the key present but
										// empty, it gets a ProxyAuto whose URL was never set.
										if(wMap.containsKey("ProxyPACURL")){
											String proxyPACURL = (String) wMap.get("ProxyPACURL");
											
											ProxyAuto pa = new ProxyAuto();
											if(!StringUtil.isEmpty(proxyPACURL)){
												pa.setProxyPACURL(proxyPACURL);
											}
											wifi.setProxyAuto(pa);
										}
									}
									//Manual
									else if(proxyType.equals("Manual")){
										wifi.setProxyType("Manual");
										
										// "Manual" always attaches a ProxyManual, even when none
										// of the server, port, user or password keys exist.
										ProxyManual pm  = new ProxyManual();
										if(wMap.containsKey("ProxyServer")){
											String proxyServer = (String) wMap.get("ProxyServer");
											if(!StringUtil.isEmpty(proxyServer)){
												pm.setProxyServer(proxyServer);
											}
										}
										if(wMap.containsKey("ProxyServerPort")){
											Integer proxyServerPort = (Integer) wMap.get("ProxyServerPort");
											if(null != proxyServerPort){
												pm.setProxyServerPort(proxyServerPort);
											}
										}
										
										if(wMap.containsKey("ProxyUsername")){
											String proxyUsername = (String) wMap.get("ProxyUsername");
											if(!StringUtil.isEmpty(proxyUsername)){
												pm.setProxyUsername(proxyUsername);
											}
										}
										
										if(wMap.containsKey("ProxyPassword")){
											String proxyPassword = (String) wMap.get("ProxyPassword");
											if(!StringUtil.isEmpty(proxyPassword)){
												pm.setProxyPassword(proxyPassword);
											}
										}
										wifi.setProxyManual(pm);
									}
									//None
									else if(proxyType.equals("None")){
										wifi.setProxyType("None");
									}
								}
							}
							wifiList.add(wifi);
						}
			}
		}

		return wifiList;
	}
	

	/**
	 * WIFI上传Cetr時判断是否需要上传
	 * @return
	 * return boolean
	 */
	public boolean isWIFICert() {
		// Returns true as soon as any Wi-Fi entry qualifies, but the loop still visits every
		// entry. It is never reset to false once set.
		boolean contain = false;
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> wMap : commonList) {
						if(wMap.containsKey("PayloadType") && "com.apple.wifi.managed".equals(wMap.get("PayloadType"))){
							// Rebuilds each entry the same way getConfigWIFI does. The WifiCfg
							// built here is not returned; only the contain flag leaves the method.
							WifiCfg wifi = null;
							
							if(wMap.containsKey("EncryptionType")){
								String encryptionType = (String) wMap.get("EncryptionType");
								
								if(!StringUtil.isEmpty(encryptionType)){
									//WEP
									if(encryptionType.equals("WEP")){
										if(wMap.containsKey("EAPClientConfiguration")){
											wifi = new WifiCfgWEPEnterprise();
										}else if(!wMap.containsKey("EAPClientConfiguration") && wMap.containsKey("Password")){
											wifi = new WifiCfgWEP();
										}
									}
									//WPA
									if(encryptionType.equals("WPA")){
										if(wMap.containsKey("EAPClientConfiguration")){
											wifi = new WifiCfgWPA2Enterprise();
										}else if(!wMap.containsKey("EAPClientConfiguration") && wMap.containsKey("Password")){
											wifi = new WifiCfgWPA2();
										}
									}
									//Any
									if(encryptionType.equals("Any")){
										if(wMap.containsKey("EAPClientConfiguration")){
											wifi = new WifiCfgAnyEnterprise();
										}else if(!wMap.containsKey("EAPClientConfiguration") && wMap.containsKey("Password")){
											wifi = new WifiCfgAny();
										}
									}

								}
								if(null == wifi){
									wifi = new WifiCfg();
								}
								
								if(wifi instanceof WifiCfgEnterprise){
									if(wMap.containsKey("EAPClientConfiguration") && null != wMap.get("EAPClientConfiguration")){
										Map<String, Object> mMap = (Map<String, Object>) wMap.get("EAPClientConfiguration");
										boolean eAPFASTUsePAC = getBoolean("EAPFASTUsePAC",mMap);
										((WifiCfgEnterprise) wifi).setEAPFASTUsePAC(eAPFASTUsePAC);
										
										boolean eAPFASTProvisionPAC = getBoolean("EAPFASTProvisionPAC",mMap);
										((WifiCfgEnterprise) wifi).setEAPFASTProvisionPAC(eAPFASTProvisionPAC);
										
										boolean eAPFASTProvisionPACAnonymously = getBoolean("EAPFASTProvisionPACAnonymously",mMap);
										((WifiCfgEnterprise) wifi).setEAPFASTProvisionPACAnonymously(eAPFASTProvisionPACAnonymously);
										
										List<Integer> acceptEAPTypes = new ArrayList<Integer>();
										if(mMap.containsKey("AcceptEAPTypes")){
											acceptEAPTypes = (ArrayList<Integer>) mMap.get("AcceptEAPTypes");
										}
										((WifiCfgEnterprise) wifi).setAcceptEAPTypes(acceptEAPTypes);
										
										if(mMap.containsKey("TTLSInnerAuthentication")){
											if(!StringUtil.isEmpty((String)mMap.get("TTLSInnerAuthentication"))){
												((WifiCfgEnterprise) wifi).setTTLSInnerAuthentication((String)(mMap.get("TTLSInnerAuthentication")));
											}
										}
										
										if(mMap.containsKey("OuterIdentity")){
											if(!StringUtil.isEmpty((String)mMap.get("OuterIdentity"))){
												((WifiCfgEnterprise) wifi).setOuterIdentity((String)mMap.get("OuterIdentity"));
											}
										}

										boolean oneTimeUserPassword = getBoolean("OneTimeUserPassword",mMap);
										((WifiCfgEnterprise) wifi).setOneTimeUserPassword(oneTimeUserPassword);
										
										if(mMap.containsKey("UserPassword")){
											if(!StringUtil.isEmpty((String)mMap.get("UserPassword"))){
												((WifiCfgEnterprise) wifi).setUserPassword((String)mMap.get("UserPassword"));
											}
										}
										
										if(mMap.containsKey("UserName")){
											if(!StringUtil.isEmpty((String)mMap.get("UserName"))){
												((WifiCfgEnterprise) wifi).setUserName((String) mMap.get("UserName"));
											}
										}
										
										List<String> cAs = new ArrayList<String>();
										if(mMap.containsKey("PayloadCertificateAnchorUUID")){
											cAs = (ArrayList<String>) mMap.get("PayloadCertificateAnchorUUID");
											// An enterprise entry counts when its
											// EAPClientConfiguration holds a non-empty
											// PayloadCertificateAnchorUUID list. For example, a
											// list with one UUID sets contain to true.
											if(cAs.size()>0){
												contain =true;
											}
										}
										((WifiCfgEnterprise) wifi).setPayloadCertificateAnchorUUID(cAs);
										
										List<String> ss = new ArrayList<String>();
										if(mMap.containsKey("TLSTrustedServerNames")){
											ss = (ArrayList<String>) mMap.get("TLSTrustedServerNames");
										}
										((WifiCfgEnterprise) wifi).setTLSTrustedServerNames(ss);
									}
								}

								if(wMap.containsKey("Password")){
									if(!StringUtil.isEmpty((String)wMap.get("Password"))){
										wifi.setPassword((String)wMap.get("Password"));
									}
								}

							}
							
							if(null == wifi){
								wifi = new WifiCfg();
							}
							
							if(wMap.containsKey("PayloadUUID")){
								String payloadUUID = (String) wMap.get("PayloadUUID");
								if(!StringUtil.isEmpty(payloadUUID)){
									wifi.setPayloadUUID(payloadUUID);
								}
							}
							
							if(wMap.containsKey("PayloadCertificateUUID")){
								String payloadCertificateUUID = (String) wMap.get("PayloadCertificateUUID");
								if(!StringUtil.isEmpty(payloadCertificateUUID)){
									wifi.setPayloadCertificateUUID(payloadCertificateUUID);
									// A non-empty PayloadCertificateUUID at the entry's top level
									// also sets the flag, whatever the encryption type.
									contain =true;
								}
							}
						}
			}
		}
		return contain;
	}
	
	/**
	 * 获取dmg里面配置的的VPN
	 * @return
	 */
	public List<VPNCfg> getConfigVpnList(){

		// Dispatches each "com.apple.vpn.managed" entry on VPNType, and for VPNType "VPN" also on
		// VPNSubType, to the matching reader. Entries with any other combination are skipped, and
		// the list keeps commonList order.
		List<VPNCfg> vpnList = new ArrayList<VPNCfg>();
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> vMap : commonList) {

						if(vMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(vMap.get("PayloadType"))){
							// The VPNType value is compared case-sensitively, so "IPSec" matches
							// but "IPsec" does not.
							if("L2TP".equals(vMap.get("VPNType"))){
								VPNCfg vpn = getL2TP(vMap);
								vpnList.add(vpn);
							}else if("PPTP".equals(vMap.get("VPNType"))){
								VPNCfg vpn = getPptp(vMap);
								vpnList.add(vpn);
							}else if("IPSec".equals(vMap.get("VPNType"))){
								VPNCfg vpn = getIPsec(vMap);
								vpnList.add(vpn);
							}else if("VPN".equals(vMap.get("VPNType")) && "com.cisco.anyconnect.applevpn.plugin".equals(vMap.get("VPNSubType"))){
								VPNCfg vpn = getCisco(vMap);
								vpnList.add(vpn);
							}else if("VPN".equals(vMap.get("VPNType")) && "com.f5.F5-Edge-Client.vpnplugin".equals(vMap.get("VPNSubType"))){
								VPNCfg vpn = getF5SSL(vMap);
								vpnList.add(vpn);
							}else if("VPN".equals(vMap.get("VPNType")) && "com.arubanetworks.aruba-via.vpnplugin".equals(vMap.get("VPNSubType"))){
								VPNCfg vpn = getArubavza(vMap);
								vpnList.add(vpn);
							}
						}
			}
		}

		return vpnList;
	}

	/**
	 * 获取dmg里面配置的的L2TP
	 * @return
	 */
	public List<L2TPVpn> getConfigL2TPVpn(){

		// Same dispatch as getConfigVpnList, keeping only L2TP entries.
		List<L2TPVpn> l2tpList = new ArrayList<L2TPVpn>();
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> vMap : commonList) {
				
						if(vMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(vMap.get("PayloadType"))){
							if("L2TP".equals(vMap.get("VPNType"))){
								L2TPVpn vpn = getL2TP(vMap);
								l2tpList.add(vpn);
							}
						}
			}
		}

		return l2tpList;
	}
	
	/**
	 * 获取dmg里面配置的的PPTP
	 * @return
	 */
	public List<PPTPVpn> getConfigPPTPVpn(){

		// Same dispatch as getConfigVpnList, keeping only PPTP entries.
		List<PPTPVpn> tpList = new ArrayList<PPTPVpn>();
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> tpMap : commonList) {
				
						if(tpMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(tpMap.get("PayloadType"))){
							if("PPTP".equals(tpMap.get("VPNType"))){
								PPTPVpn vpn = getPptp(tpMap);
								tpList.add(vpn);
							}
						}
			}
		}

		return tpList;
	}
	
	/**
	 * 获取dmg里面配置的的IPsec
	 * @return
	 */
	public List<IPsecVpn> getConfigIPsecVpn(){

		// Same dispatch as getConfigVpnList, keeping only entries whose VPNType is exactly
		// "IPSec".
		List<IPsecVpn> ipList = new ArrayList<IPsecVpn>();
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> ipMap : commonList) {
				
						if(ipMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(ipMap.get("PayloadType"))){
							if("IPSec".equals(ipMap.get("VPNType"))){
								IPsecVpn vpn = getIPsec(ipMap);
								ipList.add(vpn);
							}
						}
			}
		}

		return ipList;
	}

	/**
	 * 获取dmg里面配置的的Cisco的ssl/TLS
	 * @return
	 */
	public List<CiscoVpn> getConfigCiscoVpn(){

		// Same dispatch as getConfigVpnList, keeping only VPNType "VPN" entries with the first
		// plugin subtype.
		List<CiscoVpn> cisList = new ArrayList<CiscoVpn>();
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> cisMap : commonList) {
				
						if(cisMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(cisMap.get("PayloadType"))){
							if("VPN".equals(cisMap.get("VPNType")) && "com.cisco.anyconnect.applevpn.plugin".equals(cisMap.get("VPNSubType"))){
								CiscoVpn vpn = getCisco(cisMap);
								cisList.add(vpn);
							}
						}
			}
		}

		return cisList;
	}

	/**
	 * 获取dmg里面配置的的VPN_F5-SSl
	 * @return
	 */
	public List<F5SSLVpn> getConfigF5SSLVpn(){

		// Same dispatch as getConfigVpnList, keeping only VPNType "VPN" entries with the second
		// plugin subtype.
		List<F5SSLVpn> fList = new ArrayList<F5SSLVpn>();
				
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> fMap : commonList) {
				
						if(fMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(fMap.get("PayloadType"))){
							if("VPN".equals(fMap.get("VPNType")) && "com.f5.F5-Edge-Client.vpnplugin".equals(fMap.get("VPNSubType"))){
								F5SSLVpn vpn = getF5SSL(fMap);
								fList.add(vpn);
							}
						}
			}
		}

		return fList;
	}
	
	/**
	 * 获取dmg里面配置的的VPN_Arubavza
	 * @return
	 */
	public List<ArubavzaVpn> getConfigArubavzaVpn(){

		// Same dispatch as getConfigVpnList, keeping only VPNType "VPN" entries with the third
		// plugin subtype.
		List<ArubavzaVpn> aruList = new ArrayList<ArubavzaVpn>();
		
		if(plistMap.containsKey("PayloadType") && "Configuration".equals(plistMap.get("PayloadType"))){
			for (Map<String, Object> aruMap : commonList) {
				
						if(aruMap.containsKey("PayloadType") && "com.apple.vpn.managed".equals(aruMap.get("PayloadType"))){
							if("VPN".equals(aruMap.get("VPNType")) && "com.arubanetworks.aruba-via.vpnplugin".equals(aruMap.get("VPNSubType"))){
								ArubavzaVpn vpn = getArubavza(aruMap);
								aruList.add(vpn);
							}
						}
			}
		}

		return aruList;
	}
	
	
	/**
	 * 按PayloadUUID删除配置项（多个匹配时删除最后一个）
	 * @param payloadUUID
	 * @return void
	 */
	public void removeCofig(String payloadUUID){
		// The guard checks plistMap, but the removal acts on commonList. After a load these are
		// the same list, so the change shows in plistMap immediately. The change reaches the file
		// only through saveConfig.
		if(plistMap.containsKey("PayloadContent")){
			int index = -1;
			for (int i = 0; i < commonList.size(); i++) {
				Map<String, Object> contentMap = commonList.get(i);
				// payloadUUID must be non-null, because equals is called on it. The loop keeps
				// overwriting index, so the last match wins. For example, UUIDs A, B, A with A
				// requested removes position 2.
				if(contentMap.containsKey("PayloadUUID") && payloadUUID.equals(contentMap.get("PayloadUUID"))){
					index = i;
				}
			}
			if(index != -1){
				commonList.remove(index);
			}
		}
	}

	
	/**
	 * 获取L2TP
	 * @param vMap
	 * @return
	 */
	private L2TPVpn getL2TP(Map<String, Object> vMap) {
		L2TPVpn l2tp = new L2TPVpn();
		// A missing or null IPSec dictionary is replaced by an empty map, so the lookups below
		// simply find nothing instead of failing. The IPv4 and PPP dictionaries are handled the
		// same way.
		Map<String, Object> ipSecMap = new HashMap<String, Object>();
		if(vMap.containsKey("IPSec") && null != vMap.get("IPSec")){
			ipSecMap = (Map<String, Object>) vMap.get("IPSec");
		}
		if(ipSecMap.containsKey("SharedSecret") && null != ipSecMap.get("SharedSecret")){
			// The shared secret is a plist data element held as bytes. It is Base64-encoded and
			// the resulting text is passed to StringUtil.getFromBASE64, whose result is what gets
			// stored.
			byte[] data = (byte[]) ipSecMap.get("SharedSecret");
			String ss = new String(Base64.encodeBase64(data));
			l2tp.setSharedSecret(StringUtil.getFromBASE64(ss));
		}
		
		Map<String, Object> ipv4Map = new HashMap<String, Object>();
		if(vMap.containsKey("IPv4") && null != vMap.get("IPv4")){
			ipv4Map = (Map<String, Object>) vMap.get("IPv4");
		}
		if(ipv4Map.containsKey("OverridePrimary") && null != ipv4Map.get("OverridePrimary")){
			// OverridePrimary is kept as the stored integer, not turned into a boolean.
			l2tp.setOverridePrimary((Integer) ipv4Map.get("OverridePrimary"));
		}
		
		Map<String, Object> pppMap = new HashMap<String, Object>();
		if(vMap.containsKey("PPP") && null != vMap.get("PPP")){
			pppMap = (Map<String, Object>) vMap.get("PPP");
		}
		if(pppMap.containsKey("AuthName") && !StringUtil.isEmpty((String)pppMap.get("AuthName"))){
			l2tp.setAuthName((String)pppMap.get("AuthName"));
		}
		if(pppMap.containsKey("CommRemoteAddress") && !StringUtil.isEmpty((String)pppMap.get("CommRemoteAddress"))){
			l2tp.setCommRemoteAddress((String)pppMap.get("CommRemoteAddress"));
		}
		// The RSA flag becomes true when any AuthEAPPlugins entry equals "EAP-RSA" exactly.
		// Otherwise it is left untouched.
		if(pppMap.containsKey("AuthEAPPlugins") ){
			ArrayList<String> al =(ArrayList<String>) pppMap.get("AuthEAPPlugins");
			if(null != al && al.size()>0){
				for(String s : al){
					if(s.equals("EAP-RSA")){
						l2tp.setRSA(true);
						break;
					}
				}
			}
		}
		
		// The fields shared by all VPN types are filled last, from the outer entry dictionary.
		getVpnConfig(l2tp, vMap);

		return l2tp;
	}

	
	/**
	 * 获取PPTP
	 * @param tpMap
	 * @return
	 */
	private PPTPVpn getPptp(Map<String, Object> tpMap) {
		PPTPVpn tp = new PPTPVpn();
		
		Map<String, Object> ipv4Map = new HashMap<String, Object>();
		if(tpMap.containsKey("IPv4") && null != tpMap.get("IPv4")){
			ipv4Map = (Map<String, Object>) tpMap.get("IPv4");
		}
		if(ipv4Map.containsKey("OverridePrimary") && null != ipv4Map.get("OverridePrimary")){
			tp.setOverridePrimary((Integer) ipv4Map.get("OverridePrimary"));
		}
		
		Map<String, Object> pppMap = new HashMap<String, Object>();
		if(tpMap.containsKey("PPP") && null != tpMap.get("PPP")){
			pppMap = (Map<String, Object>) tpMap.get("PPP");
		}
		if(pppMap.containsKey("AuthName") && !StringUtil.isEmpty((String)pppMap.get("AuthName"))){
			tp.setAuthName((String)pppMap.get("AuthName"));
		}
		if(pppMap.containsKey("CommRemoteAddress") && !StringUtil.isEmpty((String)pppMap.get("CommRemoteAddress"))){
			tp.setCommRemoteAddress((String)pppMap.get("CommRemoteAddress"));
		}
		if(pppMap.containsKey("AuthEAPPlugins")){
			ArrayList<String> al =(ArrayList<String>) pppMap.get("AuthEAPPlugins");
			if(null != al && al.size()>0){
				for(String s : al){
					if(s.equals("EAP-RSA")){
						tp.setRSA(true);
						break;
					}
				}
			}
		}
		
		// The three compression flags default to 0 when absent or null, so the comparisons below
		// never unbox a null.
		Integer cCPEnabled = 0;
		Integer cCPMPPE128Enabled = 0;
		Integer CCPMPPE40Enabled = 0;

		if(pppMap.containsKey("CCPEnabled") && null != pppMap.get("CCPEnabled")){
			cCPEnabled = (Integer) pppMap.get("CCPEnabled");
		}
		if(pppMap.containsKey("CCPMPPE128Enabled") && null != pppMap.get("CCPMPPE128Enabled")){
			cCPMPPE128Enabled = (Integer) pppMap.get("CCPMPPE128Enabled");
		}
		if(pppMap.containsKey("CCPMPPE40Enabled") && null != pppMap.get("CCPMPPE40Enabled")){
			CCPMPPE40Enabled = (Integer) pppMap.get("CCPMPPE40Enabled");
		}
		// Derives the security level from the three flags. For example, 1,1,1 gives AUTO and 1,1,0
		// gives MAX. Any other mix, such as 1,0,0 or all keys missing (0,0,0), gives NONE.
		if(cCPEnabled == 1 && cCPMPPE128Enabled ==1 && CCPMPPE40Enabled == 1){
			tp.setSecurityLevel(Constant.SECURITY_LEVEL_AUTO);
		}
		else if(cCPEnabled == 1 && cCPMPPE128Enabled ==1 && CCPMPPE40Enabled == 0){
			tp.setSecurityLevel(Constant.SECURITY_LEVEL_MAX);
		}else{
			tp.setSecurityLevel(Constant.SECURITY_LEVEL_NONE);
		}
		
		getVpnConfig(tp, tpMap);

		return tp;
	}

	/**
	 * 获取IPsec
	 * @param ipMap
	 * @return
	 */
	private IPsecVpn getIPsec(Map<String, Object> ipMap) {
		IPsecVpn iv = new IPsecVpn();
		
		Map<String, Object> ipSecMap = new HashMap<String, Object>();
		if(ipMap.containsKey("IPSec") && null != ipMap.get("IPSec")){
			ipSecMap = (Map<String, Object>) ipMap.get("IPSec");
		}
		if(ipSecMap.containsKey("XAuthName") && !StringUtil.isEmpty((String)ipSecMap.get("XAuthName"))){
			iv.setxAuthName((String)ipSecMap.get("XAuthName"));
		}
		if(ipSecMap.containsKey("RemoteAddress") && !StringUtil.isEmpty((String)ipSecMap.get("RemoteAddress"))){
			iv.setRemoteAddress((String)ipSecMap.get("RemoteAddress"));
		}
		
		// Starts out empty, so a missing or empty AuthenticationMethod matches neither branch.
		// Such an entry gets no encryption type, and only the common fields are filled.
		String type = "";
		if(ipSecMap.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String)ipSecMap.get("AuthenticationMethod"))){
			type = (String) ipSecMap.get("AuthenticationMethod");
		}
		if(type.equals("Certificate")){
			iv.setEncryptionType(Constant.ENCRYPTION_CERT);
			
			if(ipSecMap.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String)ipSecMap.get("PayloadCertificateUUID"))){
				iv.setPayloadCertificateUUID((String)ipSecMap.get("PayloadCertificateUUID"));
			}				
			
			// On-demand is on only when OnDemandEnabled equals 1. When it is on, each of the three
			// domain lists is set, falling back to an empty list when its key is absent.
			Integer onDemandEnabled = 0;
			if(ipSecMap.containsKey("OnDemandEnabled") && null != ipSecMap.get("OnDemandEnabled")){
				onDemandEnabled = (Integer) ipSecMap.get("OnDemandEnabled");
			}
			if(onDemandEnabled == 1){
				iv.setOnDemandEnabled(true);
				
				List<String> os = new ArrayList<String>();
				if(ipSecMap.containsKey("OnDemandMatchDomainsAlways")){
					os = (ArrayList<String>) ipSecMap.get("OnDemandMatchDomainsAlways");
				}
				iv.setOnDemandMatchDomainsAlways(os);
				
				List<String> on = new ArrayList<String>();
				if(ipSecMap.containsKey("OnDemandMatchDomainsNever")){
					on = (ArrayList<String>) ipSecMap.get("OnDemandMatchDomainsNever");
				}
				iv.setOnDemandMatchDomainsNevers(on);
				
				List<String> or = new ArrayList<String>();
				if(ipSecMap.containsKey("OnDemandMatchDomainsOnRetry")){
					or = (ArrayList<String>) ipSecMap.get("OnDemandMatchDomainsOnRetry");
				}
				iv.setOnDemandMatchDomainsOnRetrys(or);
			}else{
				iv.setOnDemandEnabled(false);
			}
 
			// PromptForVPNPIN is read only for certificate authentication and defaults to false.
			boolean sta = getBoolean("PromptForVPNPIN", ipSecMap);
			iv.setPromptForVPNPIN(sta);
			
		}
		
		else if(type.equals("SharedSecret")){
			iv.setEncryptionType(Constant.ENCRYPTION_SHARE);
			
			if(ipSecMap.containsKey("SharedSecret") && null != ipSecMap.get("SharedSecret")){
				byte[] data = (byte[]) ipSecMap.get("SharedSecret");
				String ss = new String(Base64.encodeBase64(data));
				// Same conversion of the shared-secret bytes as in the L2TP reader.
				iv.setSharedSecret(StringUtil.getFromBASE64(ss));
			}	
			if(ipSecMap.containsKey("LocalIdentifier") && !StringUtil.isEmpty((String)ipSecMap.get("LocalIdentifier"))){
				
				String lstr = (String) ipSecMap.get("LocalIdentifier");
				
				// A LocalIdentifier ending in "[hybrid]" marks hybrid mode, and the text before
				// the suffix becomes the group marker. For example, "sales[hybrid]" gives hybrid
				// true and group "sales", while "sales" gives hybrid false and group "sales".
				if(lstr.endsWith("[hybrid]")){
					iv.setHybrid(true);
					iv.setGroupMarker(lstr.substring(0, lstr.lastIndexOf("[hybrid]")));
				}else{
					iv.setHybrid(false);
					iv.setGroupMarker(lstr);
				}
			}
			if(ipSecMap.containsKey("XAuthPasswordEncryption") &&!StringUtil.isEmpty((String)ipSecMap.get("XAuthPasswordEncryption"))){
				String p = (String) ipSecMap.get("XAuthPasswordEncryption");
				// Only the exact value "Prompt" sets the prompt flag; other values leave it
				// unchanged.
				if("Prompt".equals(p)){
					iv.setPrompt(true);
				}
			}
		}
		
		getVpnConfig(iv, ipMap);

		return iv;
	}
	
	/**
	 * 获取Cisco
	 * @param cisMap
	 * @return
	 */
	private CiscoVpn getCisco(Map<String, Object> cisMap) {
		CiscoVpn cis = new CiscoVpn();
		
		Map<String, Object> vpnMap = new HashMap<String, Object>();
		// A missing or null VPN sub-dictionary is replaced by an empty map, so every field below
		// falls back to the model defaults and on-demand ends up false.
		if(cisMap.containsKey("VPN") && null !=cisMap.get("VPN")){
			vpnMap = (Map<String, Object>) cisMap.get("VPN");
		}
		if(vpnMap.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String)vpnMap.get("AuthenticationMethod"))){
			cis.setAuthenticationMethod((String)vpnMap.get("AuthenticationMethod"));
		}
		if(vpnMap.containsKey("AuthName") && !StringUtil.isEmpty((String)vpnMap.get("AuthName"))){
			cis.setAuthName((String)vpnMap.get("AuthName"));
		}
		if(vpnMap.containsKey("AuthPassword") && !StringUtil.isEmpty((String)vpnMap.get("AuthPassword"))){
			cis.setAuthPassword((String)vpnMap.get("AuthPassword"));
		}
		// When the OnDemandEnabled key is present, it must hold a non-null Integer, because it is
		// cast and unboxed before the comparison with 1.
		if(vpnMap.containsKey("OnDemandEnabled") && ((Integer)vpnMap.get("OnDemandEnabled")) == 1){
			cis.setOnDemandEnabled(true);
			
			List<String> os = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsAlways")){
				os = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsAlways");
			}
			cis.setOnDemandMatchDomainsAlways(os);
			
			List<String> on = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsNever")){
				on = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsNever");
			}
			cis.setOnDemandMatchDomainsNevers(on);

			List<String> or = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsOnRetry")){
				or = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsOnRetry");
			}
			cis.setOnDemandMatchDomainsOnRetrys(or);
		}else{
			cis.setOnDemandEnabled(false);
		}
		
		if(vpnMap.containsKey("RemoteAddress") && !StringUtil.isEmpty((String)vpnMap.get("RemoteAddress"))){
			cis.setRemoteAddress((String)vpnMap.get("RemoteAddress"));
		}
		if(vpnMap.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String)vpnMap.get("PayloadCertificateUUID"))){
			cis.setPayloadCertificateUUID((String)vpnMap.get("PayloadCertificateUUID"));
		}
		
		Map<String, Object> vers = new HashMap<String, Object>();
		if(cisMap.containsKey("VendorConfig") && cisMap.get("VendorConfig") != null){
			vers = (Map<String, Object>) cisMap.get("VendorConfig");
		}
		// The vendor configuration keeps only the Group string, and only when it is non-empty.
		if(vers.containsKey("Group") && !StringUtil.isEmpty((String)(vers.get("Group")))){
			cis.setVendorConfig((String)vers.get("Group"));
		}
		
		getVpnConfig(cis, cisMap);

		return cis;
	}
	
	/**
	 * 获取F5-SSL
	 * @param fMap
	 * @return
	 */
	private F5SSLVpn getF5SSL(Map<String, Object> fMap) {
		// Reads the same VPN sub-dictionary fields and on-demand lists as the reader above, then
		// fills the common fields through getVpnConfig.
		F5SSLVpn f = new F5SSLVpn();
		
		Map<String, Object> vpnMap = new HashMap<String, Object>();
		if(fMap.containsKey("VPN") && null !=fMap.get("VPN")){
			vpnMap = (Map<String, Object>) fMap.get("VPN");
		}
		if(vpnMap.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String)vpnMap.get("AuthenticationMethod"))){
			f.setAuthenticationMethod((String)vpnMap.get("AuthenticationMethod"));
		}
		if(vpnMap.containsKey("AuthName") && !StringUtil.isEmpty((String)vpnMap.get("AuthName"))){
			f.setAuthName((String)vpnMap.get("AuthName"));
		}
		if(vpnMap.containsKey("AuthPassword") && !StringUtil.isEmpty((String)vpnMap.get("AuthPassword"))){
			f.setAuthPassword((String)vpnMap.get("AuthPassword"));
		}
		// On-demand follows the same rule as above: a present OnDemandEnabled must be a non-null
		// Integer, and only 1 turns it on.
		if(vpnMap.containsKey("OnDemandEnabled") && ((Integer)vpnMap.get("OnDemandEnabled")) == 1){
			f.setOnDemandEnabled(true);
			
			List<String> os = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsAlways")){
				os = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsAlways");
			}
			f.setOnDemandMatchDomainsAlways(os);
			
			List<String> on = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsNever")){
				on = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsNever");
			}
			f.setOnDemandMatchDomainsNevers(on);

			List<String> or = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsOnRetry")){
				or = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsOnRetry");
			}
			f.setOnDemandMatchDomainsOnRetrys(or);
		}else{
			f.setOnDemandEnabled(false);
		}
		
		if(vpnMap.containsKey("RemoteAddress") && !StringUtil.isEmpty((String)vpnMap.get("RemoteAddress"))){
			f.setRemoteAddress((String)vpnMap.get("RemoteAddress"));
		}
		if(vpnMap.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String)vpnMap.get("PayloadCertificateUUID"))){
			f.setPayloadCertificateUUID((String)vpnMap.get("PayloadCertificateUUID"));
		}
		
		Map<String, Object> vers = new HashMap<String, Object>();
		if(fMap.containsKey("VendorConfig") && fMap.get("VendorConfig") != null){
			vers = (Map<String, Object>) fMap.get("VendorConfig");
		}
		
		getVpnConfig(f, fMap);

		return f;
	}

	/**
	 * 获取Arubavza
	 * @param aruMap
	 * @return
	 */
	private ArubavzaVpn getArubavza(Map<String, Object> aruMap) {
		// Reads the same VPN sub-dictionary fields and on-demand lists as the two plugin readers
		// above, then fills the common fields through getVpnConfig.
		ArubavzaVpn aru = new ArubavzaVpn();
		
		Map<String, Object> vpnMap = new HashMap<String, Object>();
		if(aruMap.containsKey("VPN") && null !=aruMap.get("VPN")){
			vpnMap = (Map<String, Object>) aruMap.get("VPN");
		}
		if(vpnMap.containsKey("AuthenticationMethod") && !StringUtil.isEmpty((String)vpnMap.get("AuthenticationMethod"))){
			aru.setAuthenticationMethod((String)vpnMap.get("AuthenticationMethod"));
		}
		if(vpnMap.containsKey("AuthName") && !StringUtil.isEmpty((String)vpnMap.get("AuthName"))){
			aru.setAuthName((String)vpnMap.get("AuthName"));
		}
		if(vpnMap.containsKey("AuthPassword") && !StringUtil.isEmpty((String)vpnMap.get("AuthPassword"))){
			aru.setAuthPassword((String)vpnMap.get("AuthPassword"));
		}
		// A present OnDemandEnabled must be a non-null Integer, and only the value 1 enables the
		// three domain lists.
		if(vpnMap.containsKey("OnDemandEnabled") && ((Integer)vpnMap.get("OnDemandEnabled")) == 1){
			aru.setOnDemandEnabled(true);
			
			List<String> os = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsAlways")){
				os = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsAlways");
			}
			aru.setOnDemandMatchDomainsAlways(os);
			
			List<String> on = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsNever")){
				on = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsNever");
			}
			aru.setOnDemandMatchDomainsNevers(on);

			List<String> or = new ArrayList<String>();
			if(vpnMap.containsKey("OnDemandMatchDomainsOnRetry")){
				or = (ArrayList<String>) vpnMap.get("OnDemandMatchDomainsOnRetry");
			}
			aru.setOnDemandMatchDomainsOnRetrys(or);
		}else{
			aru.setOnDemandEnabled(false);
		}
		
		if(vpnMap.containsKey("RemoteAddress") && !StringUtil.isEmpty((String)vpnMap.get("RemoteAddress"))){
			aru.setRemoteAddress((String)vpnMap.get("RemoteAddress"));
		}
		if(vpnMap.containsKey("PayloadCertificateUUID") && !StringUtil.isEmpty((String)vpnMap.get("PayloadCertificateUUID"))){
			aru.setPayloadCertificateUUID((String)vpnMap.get("PayloadCertificateUUID"));
		}
		
		Map<String, Object> vers = new HashMap<String, Object>();
		if(aruMap.containsKey("VendorConfig") && aruMap.get("VendorConfig") != null){
			vers = (Map<String, Object>) aruMap.get("VendorConfig");
		}
		
		getVpnConfig(aru, aruMap);
		
		return aru;
	}

	/**
	 * 获取boolean数据
	 * @return
	 */
	public boolean getBoolean(String key,Map<String, Object> map){
		// Returns false for a missing key, a null value or a value that is not a Boolean. The last
		// case raises ClassCastException, which is caught and printed. For example, a string "YES"
		// yields false.
		boolean status = false;
		if(map.containsKey(key) && null !=map.get(key)){
			try{
				status = (Boolean) map.get(key);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return status;
	}
	
	/**
	 * 获取VPN Config公共信息
	 */
	public void getVpnConfig(VPNCfg vpn,Map<String, Object> vMap){
		// Fills the fields shared by every VPN type. Each string is copied only when it is
		// non-empty, so the model keeps its default otherwise.
		if(vMap.containsKey("PayloadIdentifier") ){
			String payloadIdentifier = (String) vMap.get("PayloadIdentifier");
			if(!StringUtil.isEmpty(payloadIdentifier)){
				vpn.setPayloadIdentifier(payloadIdentifier);
			}
		}
		if(vMap.containsKey("UserDefinedName") ){
			String userDefinedName = (String) vMap.get("UserDefinedName");
			if(!StringUtil.isEmpty(userDefinedName)){
				vpn.setUserDefinedName(userDefinedName);
			}
		}
		
		// A missing or null Proxies dictionary becomes an empty map, so both proxy objects below
		// are still created and attached, just left unset.
		Map<String, Object> proMap = new HashMap<String, Object>();
		if(vMap.containsKey("Proxies") && null != vMap.get("Proxies")){
			proMap = (Map<String, Object>) vMap.get("Proxies");
		}
		// A manual proxy object is always attached, even when no HTTP key exists.
		VpnProxyManual vpnProxyManual = new VpnProxyManual();
		if(proMap.containsKey("HTTPPort") && (Integer) proMap.get("HTTPPort") != null){
			vpnProxyManual.setPort((Integer) proMap.get("HTTPPort"));
		}
		if(proMap.containsKey("HTTPProxy") && !StringUtil.isEmpty((String)proMap.get("HTTPProxy"))){
			vpnProxyManual.setProxyAddress((String)proMap.get("HTTPProxy"));
		}
		if(proMap.containsKey("HTTPProxyUsername") && !StringUtil.isEmpty((String)proMap.get("HTTPProxyUsername"))){
			vpnProxyManual.setHTTPProxyUsername((String)proMap.get("HTTPProxyUsername"));
		}
		if(proMap.containsKey("HTTPProxyPassword") && !StringUtil.isEmpty((String)proMap.get("HTTPProxyPassword"))){
			vpnProxyManual.setHTTPProxyPassword((String)proMap.get("HTTPProxyPassword"));
		}
		vpn.setVpnProxyManual(vpnProxyManual);
		
		VpnProxyAuto auto = new VpnProxyAuto();
		if(proMap.containsKey("ProxyAutoConfigURLString") && !StringUtil.isEmpty((String)proMap.get("ProxyAutoConfigURLString"))){
			auto.setProxyAutoConfigURLString((String)proMap.get("ProxyAutoConfigURLString"));
		}
		vpn.setVpnProxyAuto(auto);
		
		// Auto wins when ProxyAutoDiscoveryEnable is 1, and that key, when present, must hold a
		// non-null Integer for the unboxing. Otherwise the presence of any of the four HTTP keys
		// means manual. For example, only HTTPPort present gives PROXY_MANUAL, and no proxy keys
		// at all leave the proxy type untouched.
		if(proMap.containsKey("ProxyAutoDiscoveryEnable") && (Integer)proMap.get("ProxyAutoDiscoveryEnable") == 1){
			vpn.setProxyType(Constant.PROXY_AUTO);
		}else if(proMap.containsKey("HTTPProxy") || proMap.containsKey("HTTPPort") || proMap.containsKey("HTTPProxyUsername") || proMap.containsKey("HTTPProxyPassword")){
			vpn.setProxyType(Constant.PROXY_MANUAL);
		}
		
		// The payload UUID is copied last and only when non-empty. It is what removeCofig matches
		// against when an entry is deleted.
		if(vMap.containsKey("PayloadUUID")){
			String payloadUUID = (String) vMap.get("PayloadUUID");
			if(!StringUtil.isEmpty(payloadUUID)){
				vpn.setPayloadUUID(payloadUUID);
			}
		}
	}

}
