package org.gallarel.androidsdk.crypto;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.gallarel.androidsdk.crypto.data.MXDeviceInfo;
import org.gallarel.androidsdk.rest.callback.ApiCallback;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.MatrixError;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session's crypto as far as this build goes: no Olm/Megolm engine, so the room keys are the
 * ones imported; they are exported and imported as a password-encrypted file
 * (PBKDF2-SHA256 key, AES-GCM), and device verification is kept per device.
 */
public class MXCrypto {
    private static final int ITERATIONS = 10000;
    private final MXDeviceInfo mMyDevice;
    private JsonArray mRoomKeys = new JsonArray();
    private final Map<String, Integer> mVerification = new HashMap<>();

    public MXCrypto(String userId, String deviceId) {
        mMyDevice = new MXDeviceInfo(deviceId, userId);
        mMyDevice.mVerified = MXDeviceInfo.DEVICE_VERIFICATION_VERIFIED;
    }

    public MXDeviceInfo getMyDevice() {
        return mMyDevice;
    }

    private static byte[] key(String password, byte[] salt) throws Exception {
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
    }

    /** The room keys, encrypted with the password: salt (16) | iv (12) | ciphertext, in base64. */
    public void exportRoomKeys(String password, ApiCallback<byte[]> callback) {
        try {
            SecureRandom random = new SecureRandom();
            byte[] salt = new byte[16];
            byte[] iv = new byte[12];
            random.nextBytes(salt);
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(password, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(mRoomKeys.toString().getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[salt.length + iv.length + encrypted.length];
            System.arraycopy(salt, 0, out, 0, 16);
            System.arraycopy(iv, 0, out, 16, 12);
            System.arraycopy(encrypted, 0, out, 28, encrypted.length);
            callback.onSuccess(Base64.encode(out, Base64.NO_WRAP));
        } catch (Exception e) {
            callback.onUnexpectedError(e);
        }
    }

    /** Imports an exported key file; a wrong password or a damaged file fails with a MatrixError. */
    public void importRoomKeys(byte[] roomKeysAsArray, String password, ApiCallback<Void> callback) {
        byte[] data;
        try {
            data = Base64.decode(roomKeysAsArray, Base64.DEFAULT);
        } catch (Exception e) {
            callback.onMatrixError(new MatrixError(MatrixError.BAD_JSON, "Not a key file"));
            return;
        }
        if (data.length < 28) {
            callback.onMatrixError(new MatrixError(MatrixError.BAD_JSON, "Not a key file"));
            return;
        }
        try {
            byte[] salt = java.util.Arrays.copyOfRange(data, 0, 16);
            byte[] iv = java.util.Arrays.copyOfRange(data, 16, 28);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(password, salt), "AES"), new GCMParameterSpec(128, iv));
            byte[] plain = cipher.doFinal(data, 28, data.length - 28);
            JsonArray keys = JsonParser.parseString(new String(plain, StandardCharsets.UTF_8)).getAsJsonArray();
            mRoomKeys.addAll(keys);
            callback.onSuccess(null);
        } catch (javax.crypto.AEADBadTagException e) {
            callback.onMatrixError(new MatrixError(MatrixError.FORBIDDEN, "Wrong password"));
        } catch (Exception e) {
            callback.onUnexpectedError(e);
        }
    }

    public void setDeviceVerification(int verificationStatus, String deviceId, String userId, ApiCallback<Void> callback) {
        mVerification.put(userId + "|" + deviceId, verificationStatus);
        callback.onSuccess(null);
    }

    public int getDeviceVerification(String deviceId, String userId) {
        Integer status = mVerification.get(userId + "|" + deviceId);
        return status != null ? status : MXDeviceInfo.DEVICE_VERIFICATION_UNKNOWN;
    }

    /**
     * Asks the other devices for the key of an event that could not be decrypted; without a
     * Megolm engine no key can be used, so nothing is asked.
     */
    public void requestKeysForEvent(Event event) {
    }
}
