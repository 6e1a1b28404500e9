/*
 * No-op completion action for the trace upload in reportTrace. The trace result is not used, so a
 * successful upload needs no handling.
 */
package com.syvonix.finochat.repository.netdisk;

import io.reactivex.functions.Action;

final class ReportTraceCompleteAction implements Action {

    public static final ReportTraceCompleteAction INSTANCE = new ReportTraceCompleteAction();

    ReportTraceCompleteAction() {
    }

    @Override
    public final void run() {
    }
}
