package com.syvonix.finochat.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** Encrypts a password with the server's RSA public key (RsaPublicKeyRsp) before it is sent. */
public final class RsaUtils {

    private RsaUtils() {
    }

    /**
     * [plain] (UTF-8) encrypted with [publicKey], a Base64 X.509 key, PEM armour allowed; the
     * result in Base64. A key that can't be read fails with IllegalArgumentException.
     */
    public static String encrypt(String publicKey, String plain) {
        try {
            return encryptOrThrow(publicKey, plain);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("RSA encryption failed", e);
        }
    }

    private static String encryptOrThrow(String publicKey, String plain) throws GeneralSecurityException {
        String base64 = publicKey.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
