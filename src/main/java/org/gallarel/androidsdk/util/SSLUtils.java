package org.gallarel.androidsdk.util;

import android.content.Context;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/** Pins an OkHttp client to the certificate in the app's assets, when one is named. */
public class SSLUtils {
    public static void setSSL(Context context, OkHttpClient.Builder builder, String certAssetName) {
        if (context == null || certAssetName == null || certAssetName.isEmpty()) {
            return;
        }
        try (InputStream in = context.getAssets().open(certAssetName)) {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            TrustManager[] managers = tmf.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, managers, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) managers[0]);
        } catch (Exception e) {
            Log.e("SSLUtils", "setSSL failed", e);
            throw new IllegalStateException("setSSL failed for " + certAssetName, e);
        }
    }
}
