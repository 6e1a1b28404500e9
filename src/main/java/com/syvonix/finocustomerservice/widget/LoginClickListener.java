/*
 * Click listener that starts an activity by an implicit intent with a fixed action, limited to the
 * app's own package; with a null context the package is left unset and nothing is started.
 */
package com.syvonix.finocustomerservice.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class LoginClickListener implements View.OnClickListener {

    final Context context;

    LoginClickListener(Context context) {
        this.context = context;
    }

    public final void onClick(View view) {
        Intent intent = new Intent("swan.native.login.trade");
        Context ctx = this.context;
        intent.setPackage(ctx != null ? ctx.getPackageName() : null);
        ctx = this.context;
        if (ctx != null) {
            ctx.startActivity(intent);
        }

    }
}
