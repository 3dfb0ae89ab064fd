/*
 * Receives a cookie string; AslpReLoginAsyncTask passes the session provider's cookie.
 */
package com.evvalio.apps.tools.aslp;

public interface AslpCookieUpdateListener {
    void onUpdate(String cookie);
}
