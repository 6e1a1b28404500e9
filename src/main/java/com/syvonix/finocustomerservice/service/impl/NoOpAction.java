/*
 * Completion handler that does nothing, used where only the error path of a request matters.
 */
package com.syvonix.finocustomerservice.service.impl;

import io.reactivex.functions.Action;

final class NoOpAction implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    NoOpAction() {
    }

    @Override
    public final void run() {
    }
}
