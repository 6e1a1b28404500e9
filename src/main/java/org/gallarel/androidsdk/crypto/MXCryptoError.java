package org.gallarel.androidsdk.crypto;

import org.gallarel.androidsdk.rest.model.MatrixError;

/** A crypto failure; for unknown devices, mExceptionData holds them (an MXUsersDevicesMap). */
public class MXCryptoError extends MatrixError {
    public static final String UNKNOWN_DEVICES_CODE = "UNKNOWN_DEVICES_CODE";
    public static final String UNABLE_TO_DECRYPT_ERROR_CODE = "UNABLE_TO_DECRYPT";

    public Object mExceptionData;

    public MXCryptoError(String code, String message, Object data) {
        super(code, message);
        mExceptionData = data;
    }
}
