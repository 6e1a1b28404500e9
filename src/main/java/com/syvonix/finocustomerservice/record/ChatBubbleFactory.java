/*
 * Builds view factories for chat history rows. Each returned function inflates a bubble wrapper
 * layout, inflates a body layout into the wrapper's msg_container frame and returns the wrapper.
 * Outgoing and incoming bubbles differ only in which wrapper layout they use.
 */
package com.syvonix.finocustomerservice.record;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvonix.finocustomerservice.R;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ChatBubbleFactory {
   @NotNull
   public static final Function1<ViewGroup, View> createOutgoingBubble(int bodyRes) {
      return createBubble(R.layout.item_chat_history_outcome, bodyRes);
   }

   @NotNull
   public static final Function1<ViewGroup, View> createIncomingBubble(int bodyRes) {
      return createBubble(R.layout.item_chat_history_income, bodyRes);
   }

   /**
    * Inflation is deferred until the returned function gets a parent. One factory can therefore
    * produce any number of rows, each with a fresh wrapper and body.
    */
   @NotNull
   public static final Function1<ViewGroup, View> createBubble(final int wrapperRes, final int bodyRes) {
      return (Function1)(new Function1<ViewGroup, View>() {
         @NotNull
         public final View invoke(@NotNull ViewGroup parent) {
            Intrinsics.checkParameterIsNotNull(parent, "parent");
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // With attachToRoot false, the wrapper gets layout params from the parent but is not
            // added to it. Adding the view is left to the caller.
            View wrap = inflater.inflate(wrapperRes, parent, false);
            FrameLayout container = (FrameLayout)wrap.findViewById(R.id.msg_container);
            View body = inflater.inflate(bodyRes, container, false);
            // The body's id is always set to msg_body, whatever id its own layout gives it, so
            // code can find the body by one id in every bubble.
            body.setId(R.id.msg_body);
            container.addView(body);
            Intrinsics.checkExpressionValueIsNotNull(wrap, "wrap");
            return wrap;
         }
      });
   }
}
