/*
 * Base view holder for chat history rows. The constructor looks up the avatar and the combined
 * name-and-date text view, and bind fills both from a ChatHistory. The avatar is loaded by sender
 * id. The text order depends on whether the sender equals the user id of the current session
 * obtained from ServiceFactory, so binding needs a logged-in session.
 */
package com.syvonix.finocustomerservice.record;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.finochat.repository.image.loader.ImageLoaders;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finocustomerservice.R;
import com.syvonix.finocustomerservice.model.ChatHistory;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.gallarel.androidsdk.MXSession;

import kotlin.jvm.internal.Intrinsics;

public abstract class ChatHistoryViewHolder extends RecyclerView.ViewHolder {
   @NotNull
   private final ImageView avatar;
   @NotNull
   private final TextView nameDate;
   /**
    * Pattern yyyy/MM/dd HH:mm, a 24-hour clock without seconds, formatted with the device's
    * default locale. Each holder builds its own instance.
    */
   private final SimpleDateFormat dateFormat;

   @SuppressLint({"SetTextI18n"})
   public void bind(@NotNull ChatHistory chatHistory) {
      Intrinsics.checkParameterIsNotNull(chatHistory, "chatHistory");
      // The avatar request starts before the session check, so it is already issued even when bind
      // later throws.
      ImageLoaders.userAvatarLoader().loadByUserId(this.avatar.getContext(), chatHistory.getSender(), this.avatar);
      // Intrinsics.areEqual tolerates a null sender, and such a row is treated as another user's
      // message.
      String userId = chatHistory.getSender();
      ServiceFactory serviceFactory = ServiceFactory.getInstance();
      Intrinsics.checkExpressionValueIsNotNull(serviceFactory, "ServiceFactory.getInstance()");
      ISessionManager sessionManager = serviceFactory.getSessionManager();
      Intrinsics.checkExpressionValueIsNotNull(sessionManager, "ServiceFactory.getInstance().sessionManager");
      MXSession currentSession = sessionManager.getCurrentSession();
      // With no current session, throwNpe throws a NullPointerException and the text is never set.
      if (currentSession == null) {
         Intrinsics.throwNpe();
      }

      // Messages from others show the name first, own messages show the date first
      if (!Intrinsics.areEqual(userId, currentSession.getMyUserId())) {
         TextView textView = this.nameDate;
         StringBuilder builder = new StringBuilder();
         // DateFormat.format receives getTs as given. A Number there is read as epoch
         // milliseconds.
         textView.setText((CharSequence)builder.append(chatHistory.getDisplayname()).append(' ').append(this.dateFormat.format(chatHistory.getTs())).toString());
      } else {
         TextView textView = this.nameDate;
         StringBuilder builder = new StringBuilder();
         textView.setText((CharSequence)builder.append(this.dateFormat.format(chatHistory.getTs())).append(' ').append(chatHistory.getDisplayname()).toString());
      }

   }

   /**
    * Both views must exist in the item layout. If the avatar or nameDate id is missing, the
    * constructor throws a NullPointerException.
    */
   public ChatHistoryViewHolder(@NotNull View itemView) {
      super(itemView);
      Intrinsics.checkParameterIsNotNull(itemView, "itemView");
      ImageView avatarView = (ImageView)itemView.findViewById(R.id.avatar);
      if (avatarView == null) {
         Intrinsics.throwNpe();
      }

      this.avatar = avatarView;
      TextView nameDateView = (TextView)itemView.findViewById(R.id.nameDate);
      if (nameDateView == null) {
         Intrinsics.throwNpe();
      }

      this.nameDate = nameDateView;
      // The formatter is fixed at construction, so a locale change takes effect only for holders
      // created afterwards.
      this.dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
   }
}
