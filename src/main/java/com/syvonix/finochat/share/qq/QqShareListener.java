/*
 * Receives Tencent's share outcomes for QqShareHelper, which passes this one listener to every
 * share call and to Tencent.onActivityResultData. Error and complete each show a short toast built
 * from the session's application context.
 */
package com.syvonix.finochat.share.qq;

import android.widget.Toast;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.share.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

// Shows a toast with the outcome of a QQ share.
public final class QqShareListener implements IUiListener {
   /**
    * Cancel shows nothing, but QqShareHelper.onActivityResult can still forward it to its
    * callback.
    */
   @Override
   public void onCancel() {
   }

   @Override
   public void onError(@Nullable UiError uiError) {
      // The UiError contents are not read; every error shows the same failure string that
      // onActivityResult passes to callback.onFailure.
      Toast toast = Toast.makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), R.string.fino_share_share_failure, Toast.LENGTH_SHORT);
      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
   }

   @Override
   public void onComplete(@Nullable Object any) {
      Toast toast = Toast.makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), R.string.fino_share_share_success, Toast.LENGTH_SHORT);
      toast.show();
      Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
   }
}
