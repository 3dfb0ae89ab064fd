/*
 * Logs in with an existing session id. doRequestAuth decrypts the "twfid" value from the Bundle
 * with Crypto, posts it as the twfid parameter to the login_sid endpoint through HttpConnect, and
 * returns the reply string as is, or null when the request throws.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.rdp.utils.crypto.Crypto;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.util.HashMap;
import java.util.Map;

public class TwfIdAuth extends Authentication {
    private static final String TAG = "TwfidAuth";
    
    private static final String AUTH_URL = "/por/login_sid.csp";
    
    public TwfIdAuth() {
        super(16);
    }

    @Override
    protected String doRequestAuth(String url, Bundle param) {        
        String al_url = url + AUTH_URL + getUrlSuffix();
        Log.debug(TAG, "L3VPN TwfidAuth doRequestAuth URL:" + al_url);
        Map<String, String> m_param = new HashMap<String, String>();
        String twfIdkey = "TWFID_KEY_PLACEHOLDER";
        Crypto crypto = new Crypto(twfIdkey);
        // The Bundle must carry the encrypted id under "twfid"; only the decrypted text goes into
        // the request.
        String decryptData = crypto.decrypt(param.getString("twfid"));
        m_param.put("twfid", decryptData);
        HttpConnect conn = new HttpConnect();             
        String reply;
        try {
            reply = conn.requestStringWithURL(al_url, m_param);
        } catch (Exception e) {
            Log.warn(TAG, "Network exception.", e);
            reply = null;
        }
        return reply;
    }
}
