/*
 * Gives each ConvertStatus constant a fixed case number: NONE 1, CONVERTING 2, SUCCESS 3, FAILURE
 * 4. A switch over the enum looks up an ordinal here, so its cases do not depend on the order of
 * the constants; any other constant maps to 0.
 */
package com.syvonix.finochatmessage.chat.adapter.holders;

import com.syvonix.finochat.utils.ConvertStatus;

public final class ConvertStatusSwitchMap {
    public static final int[] $SwitchMap$com$syvonix$finochat$utils$ConvertStatus;

    static {
        int[] iArr = new int[ConvertStatus.values().length];
        $SwitchMap$com$syvonix$finochat$utils$ConvertStatus = iArr;
        iArr[ConvertStatus.NONE.ordinal()] = 1;
        $SwitchMap$com$syvonix$finochat$utils$ConvertStatus[ConvertStatus.CONVERTING.ordinal()] = 2;
        $SwitchMap$com$syvonix$finochat$utils$ConvertStatus[ConvertStatus.SUCCESS.ordinal()] = 3;
        $SwitchMap$com$syvonix$finochat$utils$ConvertStatus[ConvertStatus.FAILURE.ordinal()] = 4;
    }
}
