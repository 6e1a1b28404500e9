/*
 * Runnable that asks TokenManager to show the token-invalid dialog, doing the same as
 * ShowTokenInvalidDialogOnReceive.
 */
package com.syvonix.finochat.rest;

final class ShowTokenInvalidDialogOnIntercept implements Runnable {
    public static final ShowTokenInvalidDialogOnIntercept INSTANCE = new ShowTokenInvalidDialogOnIntercept();

    @Override
    public final void run() {
        TokenManager.INSTANCE.showTokenInvalidDialog();
    }
}
