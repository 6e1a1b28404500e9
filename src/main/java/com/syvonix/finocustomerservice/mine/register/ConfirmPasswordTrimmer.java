/*
 * Maps each text change of the confirm-password field to that text with surrounding whitespace
 * removed, so the length check ignores leading and trailing spaces. For example, "  abc " becomes
 * "abc".
 */
package com.syvonix.finocustomerservice.mine.register;

import kotlin.text.StringsKt;

final class ConfirmPasswordTrimmer implements io.reactivex.functions.Function<java.lang.CharSequence, java.lang.CharSequence> {
    public static final com.syvonix.finocustomerservice.mine.register.ConfirmPasswordTrimmer instance = new ConfirmPasswordTrimmer();
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public final java.lang.CharSequence apply(@org.jetbrains.annotations.NotNull()
    java.lang.CharSequence it) {
        return StringsKt.trim(it);
    }
    
    ConfirmPasswordTrimmer() {
        super();
    }
}
