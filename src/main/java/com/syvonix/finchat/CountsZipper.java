/*
 * Zip function for loadMessageCount in BadgeManagerImpl. It pairs the unread message count with
 * the invitation count, messages as the first component and invitations as the second, which is
 * the order the subscriber reads them in.
 */
package com.syvonix.finchat;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.BiFunction;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

final class CountsZipper<T1, T2, R> implements BiFunction<Integer, Integer, Pair<? extends Integer, ? extends Integer>> {
   public static final CountsZipper instance = new CountsZipper<>();

   @Override
   @NotNull
   public final Pair<Integer, Integer> apply(@NotNull Integer messages, @NotNull Integer invitations) {
      Intrinsics.checkParameterIsNotNull(messages, "messages");
      Intrinsics.checkParameterIsNotNull(invitations, "invitations");
      return new Pair<>(messages, invitations);
   }
}
