/*
 * Success consumer for favorite. It shows the favorite_success string as a short toast once the
 * request succeeds.
 */
package com.syvonix.finochat.repository.netdisk;

import android.content.Context;
import android.widget.Toast;

import com.syvonix.finochat.model.space.FileRsp;
import com.syvonix.finochat.sdkcommon.R;

import io.reactivex.functions.Consumer;

final class FavoriteSuccessToast<T> implements Consumer<FileRsp> {

    final Context context;

    FavoriteSuccessToast(Context context) {
        this.context = context;
    }

    @Override
    public final void accept(FileRsp rsp) {
        // The duration 0 is Toast.LENGTH_SHORT. This runs after FavoriteTraceReporter has already
        // started the trace upload.
        Toast toast = Toast.makeText(this.context, R.string.favorite_success, 0);
        toast.show();
    }
}
