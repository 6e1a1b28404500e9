package com.syvonix.finchat;

import org.jetbrains.annotations.NotNull;

import n.b.k0.BiFunction;
import r.Pair;
import r.e0.d.Intrinsics;

final class CountsZipper<T1, T2, R> implements BiFunction<Integer, Integer, Pair<? extends Integer, ? extends Integer>> {
   public static final CountsZipper instance = new CountsZipper<>();

   @Override
   @NotNull
   public final Pair<Integer, Integer> apply(@NotNull Integer messages, @NotNull Integer invitations) {
      Intrinsics.b(messages, "messages");
      Intrinsics.b(invitations, "invitations");
      return new Pair<>(messages, invitations);
   }
}
