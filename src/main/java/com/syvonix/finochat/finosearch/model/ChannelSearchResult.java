/*
 * Channel search result, always typed channel, identified by a required roomId and carrying
 * optional display data. joined is the only mutable field, so a row can be marked as joined after
 * creation without being rebuilt.
 */
package com.syvonix.finochat.finosearch.model;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ChannelSearchResult extends BaseSearchResult {
   @Nullable
   private final String matchedString;
   @NotNull
   private final String roomId;
   @Nullable
   private final String avatarUrl;
   @Nullable
   private final String name;
   @Nullable
   private final String topic;
   @Nullable
   private final List<String> aliases;
   /**
    * Not final, unlike the other fields: setJoined changes it in place, so every holder of this
    * object sees the new value.
    */
   private boolean joined;

   @Nullable
   public final String getMatchedString() {
      return this.matchedString;
   }

   @NotNull
   public final String getRoomId() {
      return this.roomId;
   }

   @Nullable
   public final String getAvatarUrl() {
      return this.avatarUrl;
   }

   @Nullable
   public final String getName() {
      return this.name;
   }

   @Nullable
   public final String getTopic() {
      return this.topic;
   }

   @Nullable
   public final List<String> getAliases() {
      return this.aliases;
   }

   public final boolean getJoined() {
      return this.joined;
   }

   public final void setJoined(boolean joined) {
      this.joined = joined;
   }

   /**
    * Only roomId is null-checked. matchedString, avatarUrl, name, topic and aliases may each be
    * null, so readers must handle every one of them.
    */
   public ChannelSearchResult(@Nullable String matchedString, @NotNull String roomId, @Nullable String avatarUrl, @Nullable String name, @Nullable String topic, @Nullable List<String> aliases, boolean joined) {
      super("channel");
      Intrinsics.checkParameterIsNotNull(roomId, "roomId");
      this.matchedString = matchedString;
      this.roomId = roomId;
      this.avatarUrl = avatarUrl;
      this.name = name;
      this.topic = topic;
      this.aliases = aliases;
      this.joined = joined;
   }

   // Default-arguments constructor: bit 64 of the mask makes joined default to false.
   public ChannelSearchResult(String matchedString, String roomId, String avatarUrl, String name, String topic, List aliases, boolean joined, int mask, DefaultConstructorMarker marker) {
      // Example: mask 64 with joined true still stores false, while a mask without bit 64 keeps
      // the passed value. No other bit is read, so the other arguments pass through unchanged.
      this(matchedString, roomId, avatarUrl, name, topic, aliases, (mask & 64) != 0 ? false : joined);
   }
}
