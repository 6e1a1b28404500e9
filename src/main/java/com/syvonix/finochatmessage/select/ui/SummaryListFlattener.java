/*
 * Turns a loaded list of room summaries into an Observable that emits each summary in list order,
 * so the search pipeline can filter them one at a time.
 */
package com.syvonix.finochatmessage.select.ui;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.data.RoomSummary;

import kotlin.jvm.internal.Intrinsics;

final class SummaryListFlattener<T, R>
  implements Function
{

    @NotNull
    public final Observable<RoomSummary> apply(@NotNull List<? extends RoomSummary> it)
    {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return Observable.fromIterable(it);
    }

    /**
     * Untyped entry used by RxJava; it casts the value to a List and delegates to the typed apply,
     * so a value that is not a list fails with a ClassCastException.
     */
    @Override
    public Object apply(Object value)
    {
        return this.apply((List)value);
    }


    public static final SummaryListFlattener INSTANCE;

    private SummaryListFlattener()
    {
    }

    static
    {
        SummaryListFlattener flattener = new SummaryListFlattener();
        INSTANCE = flattener;
    }
}
