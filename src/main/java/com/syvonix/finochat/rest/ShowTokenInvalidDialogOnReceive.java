/*
 * RefreshTokenResultHandler posts this to the main looper after a 401 refresh response, so
 * TokenManager shows the token-invalid dialog.
 */
package com.syvonix.finochat.rest;

final class ShowTokenInvalidDialogOnReceive implements Runnable {
    public static final ShowTokenInvalidDialogOnReceive INSTANCE = new ShowTokenInvalidDialogOnReceive();

    @Override
    public final void run() {
        TokenManager.INSTANCE.showTokenInvalidDialog();
    }
}
