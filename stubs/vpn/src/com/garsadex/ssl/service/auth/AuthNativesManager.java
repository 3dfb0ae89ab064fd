// Stand-in for the VPN SDK's native auth helpers (com.garsadex.ssl.service.auth.AuthNativesManager):
// the auth bodies are AES-encrypted with the key the stand-in shares with its gateway (Base64
// text), and the check request goes out through HttpConnect.
package com.garsadex.ssl.service.auth;

import android.util.Base64;

import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AuthNativesManager {

    private static final String SHARED_KEY = "garsadex-emm-auth";
    private static final AuthNativesManager INSTANCE = new AuthNativesManager();

    public static AuthNativesManager getInstance() {
        return INSTANCE;
    }

    /** Returns null when data is null or can't be encrypted. */
    public String nEncryptoData(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes("UTF-8"));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    /** Returns null when data is null or is not text this key encrypted. */
    public String nDecryptoData(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    /** Throws IOException when the gateway gives no reply. */
    public String nRequetAuthorCheck(String url, Map<String, String> params, String method, String cipherSuite)
            throws IOException {
        String reply = new HttpConnect().requestStringWithURL(url, params, method, cipherSuite);
        if (reply == null) {
            throw new IOException("no reply from " + url);
        }
        return reply;
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(SHARED_KEY.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
