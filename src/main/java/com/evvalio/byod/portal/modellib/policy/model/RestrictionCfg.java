/*
 * Holds device restriction settings as a serializable bean: twenty-six boolean flags, one Integer
 * cookie setting and a payload UUID string. Each field has its own getter and setter that store or
 * return the value unchanged. There is no validation and no rule linking one field to another, so
 * setters may be called in any order. Nothing is shared between instances, and no method computes
 * anything.
 */
package com.evvalio.byod.portal.modellib.policy.model;

import java.io.Serializable;

public class RestrictionCfg implements Serializable{

	/**
	 * Primitive boolean fields start as false, so a new instance has every allow flag below denied
	 * and every force flag off until a setter is called.
	 */
	private boolean allowAppInstallation;
	private boolean allowCamera;
	private boolean allowVideoConferencing;
	private boolean allowScreenShot;
	private boolean allowGlobalBackgroundFetchWhenRoaming;
	private boolean allowAssistant;
	/**
	 * Stored independently of allowAssistant; this class does not reject true here while
	 * allowAssistant is false.
	 */
	private boolean allowAssistantWhileLocked;
	private boolean allowVoiceDialing;
	private boolean allowInAppPurchases;
	/**
	 * A force flag rather than an allow flag: true turns the requirement on, and like the allow
	 * flags it defaults to false.
	 */
	private boolean forceITunesStorePasswordEntry;
	private boolean allowMultiplayerGaming;
	private boolean allowAddingGameCenterFriends;
	private boolean allowYouTube;
	private boolean allowiTunes;
	private boolean allowSafari;
	/**
	 * The safari-prefixed settings are stored separately from allowSafari and keep their values
	 * even when allowSafari is false.
	 */
	private boolean safariAllowAutoFill;
	private boolean safariForceFraudWarning;
	private boolean safariAllowJavaScript;
	private boolean safariAllowPopups;
	/**
	 * Boxed Integer, unlike the other settings, so it stays null until set; no range is checked
	 * and its numeric codes are not interpreted in this class.
	 */
	private Integer safariAcceptCookies;
	private boolean allowCloudBackup;
	private boolean allowCloudDocumentSync;
	private boolean allowPhotoStream;
	private boolean allowDiagnosticSubmission;
	private boolean allowUntrustedTLSPrompt;
	private boolean forceEncryptedBackup;
	private boolean allowExplicitContent;
	/**
	 * Plain string with no format check; it is null until setPayloadUUID is called, and any value,
	 * including an empty one, is accepted as is.
	 */
	private String payloadUUID;
	
	
	/**
	 * 开启及关闭是否可以安装应用程序。
	 * @return
	 */
	public boolean isAllowAppInstallation() {
		// Returns the stored flag directly, which is false unless setAllowAppInstallation(true)
		// was called.
		return allowAppInstallation;
	}
	public void setAllowAppInstallation(boolean allowAppInstallation) {
		this.allowAppInstallation = allowAppInstallation;
	}
	public boolean isAllowCamera() {
		return allowCamera;
	}
	public void setAllowCamera(boolean allowCamera) {
		this.allowCamera = allowCamera;
	}
	public boolean isAllowVideoConferencing() {
		return allowVideoConferencing;
	}
	public void setAllowVideoConferencing(boolean allowVideoConferencing) {
		this.allowVideoConferencing = allowVideoConferencing;
	}
	public boolean isAllowScreenShot() {
		return allowScreenShot;
	}
	public void setAllowScreenShot(boolean allowScreenShot) {
		this.allowScreenShot = allowScreenShot;
	}
	/**
	 * The parameter and the field share one name, so the this. qualifier is what makes the
	 * assignment reach the field; the other setters rely on the same rule.
	 */
	public boolean isAllowGlobalBackgroundFetchWhenRoaming() {
		return allowGlobalBackgroundFetchWhenRoaming;
	}
	public void setAllowGlobalBackgroundFetchWhenRoaming(
			boolean allowGlobalBackgroundFetchWhenRoaming) {
		this.allowGlobalBackgroundFetchWhenRoaming = allowGlobalBackgroundFetchWhenRoaming;
	}
	public boolean isAllowAssistant() {
		return allowAssistant;
	}
	public void setAllowAssistant(boolean allowAssistant) {
		this.allowAssistant = allowAssistant;
	}
	public boolean isAllowAssistantWhileLocked() {
		return allowAssistantWhileLocked;
	}
	public void setAllowAssistantWhileLocked(boolean allowAssistantWhileLocked) {
		this.allowAssistantWhileLocked = allowAssistantWhileLocked;
	}
	public boolean isAllowVoiceDialing() {
		return allowVoiceDialing;
	}
	public void setAllowVoiceDialing(boolean allowVoiceDialing) {
		this.allowVoiceDialing = allowVoiceDialing;
	}
	public boolean isAllowInAppPurchases() {
		return allowInAppPurchases;
	}
	public void setAllowInAppPurchases(boolean allowInAppPurchases) {
		this.allowInAppPurchases = allowInAppPurchases;
	}
	public boolean isForceITunesStorePasswordEntry() {
		return forceITunesStorePasswordEntry;
	}
	public void setForceITunesStorePasswordEntry(
			boolean forceITunesStorePasswordEntry) {
		this.forceITunesStorePasswordEntry = forceITunesStorePasswordEntry;
	}
	public boolean isAllowMultiplayerGaming() {
		return allowMultiplayerGaming;
	}
	public void setAllowMultiplayerGaming(boolean allowMultiplayerGaming) {
		this.allowMultiplayerGaming = allowMultiplayerGaming;
	}
	public boolean isAllowAddingGameCenterFriends() {
		return allowAddingGameCenterFriends;
	}
	public void setAllowAddingGameCenterFriends(boolean allowAddingGameCenterFriends) {
		this.allowAddingGameCenterFriends = allowAddingGameCenterFriends;
	}
	public boolean isAllowYouTube() {
		return allowYouTube;
	}
	public void setAllowYouTube(boolean allowYouTube) {
		this.allowYouTube = allowYouTube;
	}
	public boolean isAllowiTunes() {
		return allowiTunes;
	}
	public void setAllowiTunes(boolean allowiTunes) {
		this.allowiTunes = allowiTunes;
	}
	public boolean isAllowSafari() {
		return allowSafari;
	}
	public void setAllowSafari(boolean allowSafari) {
		this.allowSafari = allowSafari;
	}
	public boolean isSafariAllowAutoFill() {
		return safariAllowAutoFill;
	}
	public void setSafariAllowAutoFill(boolean safariAllowAutoFill) {
		this.safariAllowAutoFill = safariAllowAutoFill;
	}
	public boolean isSafariForceFraudWarning() {
		return safariForceFraudWarning;
	}
	public void setSafariForceFraudWarning(boolean safariForceFraudWarning) {
		this.safariForceFraudWarning = safariForceFraudWarning;
	}
	public boolean isSafariAllowJavaScript() {
		return safariAllowJavaScript;
	}
	public void setSafariAllowJavaScript(boolean safariAllowJavaScript) {
		this.safariAllowJavaScript = safariAllowJavaScript;
	}
	public boolean isSafariAllowPopups() {
		return safariAllowPopups;
	}
	public void setSafariAllowPopups(boolean safariAllowPopups) {
		this.safariAllowPopups = safariAllowPopups;
	}
	/**
	 * May return null when setSafariAcceptCookies was never called or was given null, so unboxing
	 * the result to int at a call site would throw NullPointerException.
	 */
	public Integer getSafariAcceptCookies() {
		return safariAcceptCookies;
	}
	/**
	 * Accepts null and any integer, including negatives, without checks.
	 */
	public void setSafariAcceptCookies(Integer safariAcceptCookies) {
		this.safariAcceptCookies = safariAcceptCookies;
	}
	public boolean isAllowCloudBackup() {
		return allowCloudBackup;
	}
	public void setAllowCloudBackup(boolean allowCloudBackup) {
		this.allowCloudBackup = allowCloudBackup;
	}
	public boolean isAllowCloudDocumentSync() {
		return allowCloudDocumentSync;
	}
	public void setAllowCloudDocumentSync(boolean allowCloudDocumentSync) {
		this.allowCloudDocumentSync = allowCloudDocumentSync;
	}
	public boolean isAllowPhotoStream() {
		return allowPhotoStream;
	}
	public void setAllowPhotoStream(boolean allowPhotoStream) {
		this.allowPhotoStream = allowPhotoStream;
	}
	public boolean isAllowDiagnosticSubmission() {
		return allowDiagnosticSubmission;
	}
	public void setAllowDiagnosticSubmission(boolean allowDiagnosticSubmission) {
		this.allowDiagnosticSubmission = allowDiagnosticSubmission;
	}
	public boolean isAllowUntrustedTLSPrompt() {
		return allowUntrustedTLSPrompt;
	}
	public void setAllowUntrustedTLSPrompt(boolean allowUntrustedTLSPrompt) {
		this.allowUntrustedTLSPrompt = allowUntrustedTLSPrompt;
	}
	/**
	 * Independent of allowCloudBackup; the two flags can be set in any combination.
	 */
	public boolean isForceEncryptedBackup() {
		return forceEncryptedBackup;
	}
	public void setForceEncryptedBackup(boolean forceEncryptedBackup) {
		this.forceEncryptedBackup = forceEncryptedBackup;
	}
	public boolean isAllowExplicitContent() {
		return allowExplicitContent;
	}
	public void setAllowExplicitContent(boolean allowExplicitContent) {
		this.allowExplicitContent = allowExplicitContent;
	}
	public String getPayloadUUID() {
		return payloadUUID;
	}
	/**
	 * Replaces the previous value outright; this class never generates a UUID itself, so the field
	 * holds only what a caller passes in.
	 */
	public void setPayloadUUID(String payloadUUID) {
		this.payloadUUID = payloadUUID;
	}

	

}
