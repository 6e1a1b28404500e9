/*
 * Base for message options that act on media messages, adding an upload check and a ReplaySubject
 * of booleans to MsgOption. The subject is created in the constructor and only exposed through
 * getSubject, so other code decides what to emit on it. Because a ReplaySubject replays every
 * value it has received, a subscriber that attaches late still sees all earlier results.
 */
package com.syvonix.finochatmessage.chat.listener;

import com.syvonix.finochat.repository.matrix.MessageFlagKt;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.rest.model.Event;
import org.gallarel.androidsdk.rest.model.message.MediaMessage;
import org.gallarel.androidsdk.rest.model.message.Message;

import io.reactivex.subjects.ReplaySubject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class MediaOption extends MsgOption {
    @NotNull
    private ReplaySubject<Boolean> subject;

    // True for a flagged media message whose url is not yet an mxc: content url
    public final boolean needsUpload() {
        // All four checks must pass, and && stops at the first false one. getUrl is therefore read
        // only after the instanceof test, so the cast cannot fail.
        return ((getMessage() instanceof MediaMessage) &&
                MessageFlagKt.hasFlag(getMessage(), 2) &&
                isTypeSupportAndEnabled() &&
                !StringsKt.startsWith(((MediaMessage) getMessage()).getUrl(), "mxc:", false));
    }

    @NotNull
    public final ReplaySubject<Boolean> getSubject() {
        return this.subject;
    }

    public MediaOption(@NotNull Event event, @NotNull Message message) {
        super(event, message);
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // The subject is never null after construction, which matches the @NotNull on the field
        // and on its getter.
        ReplaySubject<Boolean> replaySubject = ReplaySubject.create();
        Intrinsics.checkExpressionValueIsNotNull(replaySubject, "ReplaySubject.create()");
        this.subject = replaySubject;
    }
}
