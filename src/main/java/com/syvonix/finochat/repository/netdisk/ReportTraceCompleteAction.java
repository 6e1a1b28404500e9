package com.syvonix.finochat.repository.netdisk;

import io.reactivex.functions.Action;

final class NetdiskService$reportTrace$1 implements Action {

    public static final NetdiskService$reportTrace$1 INSTANCE = new NetdiskService$reportTrace$1();

    NetdiskService$reportTrace$1() {
    }

    /**
     * Completion needs no action; the trace result is not used.
     */
    @Override
    public final void run() {
    }
}
