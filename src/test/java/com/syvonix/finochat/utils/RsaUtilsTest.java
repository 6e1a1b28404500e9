package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsaUtilsTest {

    /** A password encrypted with the server's public key (PEM or bare Base64) opens with its private key. */
    @Test
    public void passwordOpensWithTheServersPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String bare = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String pem = "-----BEGIN PUBLIC KEY-----\n" + Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT)
                + "-----END PUBLIC KEY-----\n";

        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        for (String key : new String[]{bare, pem}) {
            cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
            byte[] plain = cipher.doFinal(Base64.decode(RsaUtils.encrypt(key, "密码pass"), Base64.DEFAULT));
            assertEquals("密码pass", new String(plain, StandardCharsets.UTF_8));
        }
    }
}
