/*
 * Wraps a PublishSubject as a Kotlin one-argument function, so each OrderRecordRsp passed to
 * invoke is pushed to the subject's subscribers. RecordViewModel uses it as the success path of
 * its record fetch. The name, owner and signature overrides describe the target method for Kotlin
 * reflection.
 */
package com.syvonix.finocustomerservice.record;

import com.syvonix.finocustomerservice.model.OrderRecordRsp;

import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import org.jetbrains.annotations.NotNull;

/** Function reference to the subject's onNext. */
final class OnNextReference extends FunctionReference implements Function1 {
    OnNextReference(PublishSubject subject) {
        super(1, subject);
    }

    @Override
    public final String getName() {
        return "onNext";
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(PublishSubject.class);
    }

    @Override
    public final String getSignature() {
        return "onNext(Ljava/lang/Object;)V";
    }

    public final void invoke(@NotNull OrderRecordRsp orderRecordRsp) {
        ((PublishSubject) this.receiver).onNext(orderRecordRsp);
    }

    /**
     * Generic entry point: it casts the argument, so a value that is not an OrderRecordRsp fails
     * with ClassCastException, and it returns Unit as Function1 requires.
     */
    @Override
    public Object invoke(Object o) {
        invoke((OrderRecordRsp) o);
        return Unit.INSTANCE;
    }
}
