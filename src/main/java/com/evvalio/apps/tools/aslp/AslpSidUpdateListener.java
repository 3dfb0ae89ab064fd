package com.evvalio.apps.tools.aslp;

/**
 * mdmEnabled is "true", "false" or empty when the server did not send it.
 */
public interface AslpSidUpdateListener {
    void onUpdate(String sid, String mdmEnabled);
}
