package org.gallarel.androidsdk.crypto;

import android.util.Base64;

import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileInfo;
import org.gallarel.androidsdk.rest.model.crypto.EncryptedFileKey;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Attachments of encrypted rooms: AES-256-CTR with a fresh key and IV, the SHA-256 of the
 * ciphertext kept in the file info so that decryption can check it.
 */
public class MXEncryptedAttachments {
    private static final String LOG_TAG = "MXEncryptedAttachments";
    private static final int BUFFER = 32 * 1024;

    public static class EncryptionResult {
        public EncryptedFileInfo mEncryptedFileInfo;
        public InputStream mEncryptedStream;

        /** Puts the encrypted file's info, pointing at url, into the media message. */
        public void updateMessage(MediaMessage message, String url) {
            message.setUrl(this, url);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /** The encrypted stream and the info to decrypt it, or null when encryption fails. */
    public static EncryptionResult encryptAttachment(InputStream attachmentStream, String mimetype) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] key = new byte[32];
            random.nextBytes(key);
            // the IV's low 8 bytes (the counter) start at zero
            byte[] iv = new byte[16];
            byte[] ivHead = new byte[8];
            random.nextBytes(ivHead);
            System.arraycopy(ivHead, 0, iv, 0, 8);

            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER];
            int read;
            while ((read = attachmentStream.read(buffer)) != -1) {
                byte[] encrypted = cipher.update(buffer, 0, read);
                sha256.update(encrypted);
                out.write(encrypted);
            }
            byte[] last = cipher.doFinal();
            sha256.update(last);
            out.write(last);

            EncryptionResult result = new EncryptionResult();
            result.mEncryptedFileInfo = new EncryptedFileInfo();
            result.mEncryptedFileInfo.key = new EncryptedFileKey();
            result.mEncryptedFileInfo.mimetype = mimetype;
            result.mEncryptedFileInfo.key.alg = "A256CTR";
            result.mEncryptedFileInfo.key.ext = true;
            result.mEncryptedFileInfo.key.key_ops = Arrays.asList("encrypt", "decrypt");
            result.mEncryptedFileInfo.key.kty = "oct";
            result.mEncryptedFileInfo.key.k = base64Url(key);
            result.mEncryptedFileInfo.iv = base64(iv);
            result.mEncryptedFileInfo.v = "v2";
            result.mEncryptedFileInfo.hashes = new HashMap<>(Collections.singletonMap("sha256", base64(sha256.digest())));
            result.mEncryptedStream = new ByteArrayInputStream(out.toByteArray());
            return result;
        } catch (Exception e) {
            Log.e(LOG_TAG, "encryptAttachment failed", e);
            return null;
        }
    }

    /** The plain stream, or null when the info is incomplete, the hash differs or decryption fails. */
    public static InputStream decryptAttachment(InputStream attachmentStream, EncryptedFileInfo info) {
        if (attachmentStream == null || info == null || info.key == null || info.iv == null || info.hashes == null
                || !info.hashes.containsKey("sha256")) {
            return null;
        }
        try {
            byte[] key = Base64.decode(info.key.k, Base64.URL_SAFE | Base64.NO_WRAP);
            byte[] iv = Base64.decode(info.iv, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[BUFFER];
            int read;
            while ((read = attachmentStream.read(buffer)) != -1) {
                sha256.update(buffer, 0, read);
                out.write(cipher.update(buffer, 0, read));
            }
            out.write(cipher.doFinal());
            if (!base64(sha256.digest()).equals(info.hashes.get("sha256").replace("=", ""))) {
                Log.e(LOG_TAG, "decryptAttachment: hash mismatch");
                return null;
            }
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            Log.e(LOG_TAG, "decryptAttachment failed", e);
            return null;
        }
    }
}
