/*
 * Collects the portal's shared constants: the API base address, string identifiers for message and
 * click actions, a home query name, small numeric codes and limits, and relative image paths for
 * splash screens and the logo. Fields of an interface are implicitly public, static and final.
 * These compile-time constants are copied into the classes that use them, so a changed value
 * reaches those classes only when they are recompiled.
 */
package com.evvalio.byod.portal.modellib.common;

public interface PortalConstants {
    String API_DOMAIN = "203.0.113.10";
    /**
     * Built from API_DOMAIN over plain http and ends in a slash, so a caller can append a relative
     * endpoint path directly.
     */
    String API_BASE = "http://"+API_DOMAIN+"/api2/";

    String LOG_TAG = "BYOD_Portal";
    String MESSAGE_INSTALL_ACTION = "com.evvalio.byod.portal.install";
    String MESSAGE_REFRUSH = "com.evvalio.byod.portal.message.refrush";
    String MESSAGE_CONVERSION_ACTION = "com.evvalio.byod.portal.message.conversion";
    String APP_FRAGMENT_CILICK_ACTION = "com.evvalio.byod.portal.app.fragment.click.action";
    String MESSAGE_FRAGMENT_ACTION = "com.evvalio.byod.portal.app.fragment.message.action";
    String CONTACT_LAST_ACTION = "com.evvalio.byod.portal.contact.last";

    String MESSAGE_SYSTEM_ACTION = "com.evvalio.byod.portal.message.system";
    String MESSAGE_RONG_ACTION = "com.evvalio.byod.portal.message.rong";
    String MESSAGE_RONG_ARRIVED = "com.evvalio.byod.portal.message.rong.arrived";

    String HOME_COMPANY = "queryMyCompanysAndDepartment";
    int COUNT_APP_HOME = 12;
    int RC_OK = 200;
    int REQUEST_PASSWORD = 4;


    /** 启动页 */
    String URL_SPLASH1 = "/apps/com.evvalio.apps.byod.helper/images/splash/854x480.jpg";
    /**
     * Each splash path names one screen resolution, width by height, in its file name; like the
     * logo path, it is relative and carries no host.
     */
    String URL_SPLASH2 = "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1080.jpg";
    String URL_SPLASH3 = "/apps/com.evvalio.apps.byod.helper/images/splash/2560x1600.jpg";
    String URL_SPLASH4 = "/apps/com.evvalio.apps.byod.helper/images/splash/800x480.jpg";
    String URL_SPLASH5 = "/apps/com.evvalio.apps.byod.helper/images/splash/640x480.jpg";
    String URL_SPLASH6 = "/apps/com.evvalio.apps.byod.helper/images/splash/960x640.jpg";
    String URL_SPLASH7 = "/apps/com.evvalio.apps.byod.helper/images/splash/1920x1200.jpg";
    String URL_SPLASH8 = "/apps/com.evvalio.apps.byod.helper/images/splash/2048x1536.jpg";

    /** logo*/
    String URL_LOGO = "/apps/com.evvalio.apps.byod.helper/images/logo/logo.jpg";
}
