/*
 * Callback contract reporting either success or a failure with a code and a reason.
 */
package com.syvonix.finochat.finocontactsapi;

import org.jetbrains.annotations.NotNull;

public interface ForwardCallback {
    void onSuccess();

    void onError(int code, @NotNull String reason);
}
