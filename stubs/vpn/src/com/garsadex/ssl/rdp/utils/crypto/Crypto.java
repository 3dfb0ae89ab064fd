// Stand-in for the VPN SDK's cipher (com.garsadex.ssl.rdp.utils.crypto.Crypto): AES over the MD5
// of the given key; decrypt takes Base64 text and gives the plain text, or null when it can't.
package com.garsadex.ssl.rdp.utils.crypto;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {

    private final String mKey;

    public Crypto(String key) {
        mKey = key;
    }

    public String decrypt(String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(mKey.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
