/*
 * Holds two identical lookup tables that map each SpaceType constant's ordinal to a fixed case
 * number: Private to 1, Public to 2 and Room to 3. A switch can then branch on these numbers
 * instead of on ordinals, which shift if the enum is reordered. Any other constant maps to 0.
 */
package com.syvonix.finochat.netdisk.rooms;

import com.syvonix.finochat.model.space.SpaceType;

public final class SpaceTypeSwitchMap {
    public static final int[] $SwitchMap$com$syvonix$finochat$model$space$SpaceType = new int[SpaceType.values().length];
    public static final int[] $SwitchMap$com$syvonix$finochat$model$space$SpaceType$;

    static {
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType[SpaceType.Private.ordinal()] = 1;
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType[SpaceType.Public.ordinal()] = 2;
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType[SpaceType.Room.ordinal()] = 3;
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType$ = new int[SpaceType.values().length];
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType$[SpaceType.Private.ordinal()] = 1;
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType$[SpaceType.Public.ordinal()] = 2;
        $SwitchMap$com$syvonix$finochat$model$space$SpaceType$[SpaceType.Room.ordinal()] = 3;
    }
}
