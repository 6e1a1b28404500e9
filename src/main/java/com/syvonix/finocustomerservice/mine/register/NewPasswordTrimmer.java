/*
 * Maps each text change of the new-password field to that text with surrounding whitespace
 * removed, so that "  abcdef " counts as 6 characters in the length check.
 */
package com.syvonix.finocustomerservice.mine.register;

import kotlin.text.StringsKt;

final class NewPasswordTrimmer implements io.reactivex.functions.Function<java.lang.CharSequence, java.lang.CharSequence> {
    public static final com.syvonix.finocustomerservice.mine.register.NewPasswordTrimmer instance = new NewPasswordTrimmer();
    
    @java.lang.Override()
    @org.jetbrains.annotations.NotNull()
    public final java.lang.CharSequence apply(@org.jetbrains.annotations.NotNull()
    java.lang.CharSequence it) {
        return StringsKt.trim(it);
    }
    
    NewPasswordTrimmer() {
        super();
    }
}
