/*
 * Combines the latest trimmed new password and confirm password into one flag for the confirm
 * button, true only when both are long enough. For example, "abcdef" and "abc" give false. The two
 * contents are not compared here.
 */
package com.syvonix.finocustomerservice.mine.register;

final class PasswordLengthChecker implements io.reactivex.functions.BiFunction<java.lang.CharSequence, java.lang.CharSequence, java.lang.Boolean> {
    public static final com.syvonix.finocustomerservice.mine.register.PasswordLengthChecker instance = new PasswordLengthChecker();
    
    // Both entries need at least 6 characters
    public final boolean isLengthValid(@org.jetbrains.annotations.NotNull()
    java.lang.CharSequence t1, @org.jetbrains.annotations.NotNull()
    java.lang.CharSequence t2) {
        return t1.length() >= 6 && t2.length() >= 6;
    }
    
    @java.lang.Override()
    public java.lang.Boolean apply(java.lang.CharSequence t1, java.lang.CharSequence t2) {
        return isLengthValid(t1, t2);
    }
    
    PasswordLengthChecker() {
        super();
    }
}
