/*
 * Builds an SSLSocketFactory whose trust comes only from the certificate stored in a raw resource.
 * The certificate is parsed and placed as the single entry in a fresh default-type KeyStore. That
 * KeyStore is turned into trust managers, which are installed into an SSLContext from the
 * AndroidOpenSSL provider. Any of the caught checked exceptions leaves the result null, so callers
 * must handle a null factory.
 */
package com.velnetor.rylib.common.util;

import android.content.Context;

import com.velnetor.rylib.R;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * ssl客户端证书锁定Socket
 */

public class SslSocketFactoryUtil {

    public static SSLSocketFactory getSocketFactory(Context context) {
        SSLSocketFactory ssfFactory = null;
        try {
            InputStream stream = context.getResources().openRawResource(R.raw.njrmf360);
            CertificateFactory cf = CertificateFactory.getInstance("");
            X509Certificate caCert = (X509Certificate) cf.generateCertificate(stream);
            LogUtil.i("X509Certificate", caCert.getSubjectDN());
            KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initializes an empty keystore; setCertificateEntry throws
            // KeyStoreException on a keystore that was never loaded.
            caKs.load(null);
            caKs.setCertificateEntry("", caCert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(caKs);
            String secure = "";
            SSLContext ctx = SSLContext.getInstance(secure, "AndroidOpenSSL");
            // No key managers are given, so no client certificate is presented, and the null last
            // argument selects the default SecureRandom.
            ctx.init(null, tmf.getTrustManagers(), null);
            ssfFactory = ctx.getSocketFactory();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }

}
