/*
 * Marks users from another server domain on a text view. externalMark compares the domain of the
 * given user id with that of the current session user; for a foreign user it shows the name
 * FederationManager builds from the id and the localized external remark, and returns true. In
 * every other case the view is cleared or left untouched and false is returned.
 */
package com.syvonix.finochat.utils;

import android.content.Context;
import android.widget.TextView;

import com.syvonix.finochat.repository.federation.FederationManager;
import com.syvonix.finochat.repository.matrix.UserKt;
import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.services.ISessionManager;
import com.syvonix.finochat.services.ServiceFactory;

import org.jetbrains.annotations.Nullable;
import org.gallarel.androidsdk.MXSession;

public final class FederationUtilKt {
   public static final boolean externalMark(@Nullable TextView textView, @Nullable String userId) {
      // A null view returns false without touching anything.
      if(textView == null) {
         return false;
      } else {
         boolean isUserIdEmpty;
         if(userId != null && userId.length() != 0) {
            isUserIdEmpty = false;
         } else {
            isUserIdEmpty = true;
         }

         if(isUserIdEmpty) {
            textView.setText("");
            return false;
         } else {
            ServiceFactory serviceFactory = ServiceFactory.getInstance();
            ISessionManager sessionManager = serviceFactory.getSessionManager();
            MXSession session = sessionManager.getCurrentSession();
            // A signed-in session is required here; without one the call throws
            // NullPointerException.
            if(session == null) {
               throw new NullPointerException();
            }

            boolean isExternalUser = !UserKt.isSameDomain(session.getMyUserId(), userId);
            if(isExternalUser) {
               serviceFactory = ServiceFactory.getInstance();
               sessionManager = serviceFactory.getSessionManager();
               Context applicationContext = sessionManager.getApplicationContext();
               String externalString = applicationContext.getString(R.string.sdk_common_external_remark);
               textView.setText(FederationManager.INSTANCE.getName(userId, externalString));
               return true;
            } else {
               // Same-domain users get empty text, so a reused view drops any earlier mark.
               textView.setText("");
               return false;
            }
         }
      }
   }
}
