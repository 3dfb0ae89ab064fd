/*
 * Turns raw bytes into security objects: an encoded X.509 certificate through the platform
 * CertificateFactory, or the private key or certificate stored under the first alias of a PKCS#12
 * keystore. The two PKCS#12 readers repeat the same load steps and differ only in which entry they
 * return.
 */
package com.evvalio.byod.portal.modellib.policy;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertificateUtil {

    public static X509Certificate getX509ByData(byte[] data) throws Exception {
        X509Certificate cert = null;
        InputStream in = new ByteArrayInputStream(data);
        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        cert = (X509Certificate) certFactory.generateCertificate(in);
        return cert;
    }

    public static PrivateKey getPrivateKeyByP12(byte[] data, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new ByteArrayInputStream(data);
        // A null, empty or whitespace-only password becomes a null char array, which is used both
        // to open the store and to read the key.
        char[] passwordChars =
                (password == null || password.trim().equals("")) ? null : password.toCharArray();
        ks.load(in, passwordChars);
        Enumeration<String> enums = ks.aliases();
        String keyAlias = null;
        // Only the first alias the keystore lists is used; a store with no aliases leaves keyAlias
        // null.
        if (enums.hasMoreElements()) {
            keyAlias = enums.nextElement();
        }
        // The cast throws ClassCastException if the key under that alias is not a PrivateKey.
        return (PrivateKey) ks.getKey(keyAlias, passwordChars);
    }

    public static X509Certificate getX509ByP12(byte[] data, String password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        InputStream in = new ByteArrayInputStream(data);
        char[] passwordChars =
                (password == null || password.trim().equals("")) ? null : password.toCharArray();
        ks.load(in, passwordChars);
        Enumeration<String> enums = ks.aliases();
        String keyAlias = null;
        if (enums.hasMoreElements()) {
            keyAlias = enums.nextElement();
        }
        return (X509Certificate) ks.getCertificate(keyAlias);
    }
}
