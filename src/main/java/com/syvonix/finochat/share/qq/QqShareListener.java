package com.syvonix.finochat.share.qq;

import android.widget.Toast;

import com.syvonix.finochat.services.ServiceFactory;
import com.syvonix.finochat.share.R;
import com.tencent.tauth.a;
import com.tencent.tauth.c;

import org.jetbrains.annotations.Nullable;

import r.e0.d.Intrinsics;

// Shows a toast with the outcome of a QQ share.
public final class QqShareListener implements a {
   /**
    * Left empty, so this callback shows no toast.
    */
   @Override
   public void a() {
   }

   /**
    * Shows the failure toast for any uiError, including null; the duration 0 is
    * Toast.LENGTH_SHORT.
    */
   @Override
   public void a(@Nullable c uiError) {
      Toast toast = Toast.makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), R.string.fino_share_share_failure, 0);
      toast.show();
      Intrinsics.a(toast, "Toast\n        .makeText(\u2026         show()\n        }");
   }

   /**
    * Shows the success toast whatever the argument is, so the payload is never read here.
    */
   @Override
   public void a(@Nullable Object any) {
      Toast toast = Toast.makeText(ServiceFactory.getInstance().getSessionManager().getApplicationContext(), R.string.fino_share_share_success, 0);
      toast.show();
      Intrinsics.a(toast, "Toast\n        .makeText(\u2026         show()\n        }");
   }
}
