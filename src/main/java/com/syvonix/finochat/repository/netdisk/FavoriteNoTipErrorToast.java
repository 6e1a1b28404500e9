/*
 * Error handler for favoriteNoTip. Its body matches FavoriteErrorToast, so even the silent
 * favorite path shows a toast when the request fails.
 */
package com.syvonix.finochat.repository.netdisk;

import android.content.Context;
import android.widget.Toast;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

final class FavoriteNoTipErrorToast<T> implements Consumer<Throwable> {

    final Context context;

    FavoriteNoTipErrorToast(Context context) {
        this.context = context;
    }

    @Override
    public final void accept(Throwable e) {
        // HTTP 406 means the storage space is full
        HttpException httpException = e instanceof HttpException ? (HttpException) e : null;
        Toast toast;
        // An HTTP 406 response shows the fixed storage-full text. Any other error, including a
        // non-HTTP one, falls back to favorite_failed.
        if (httpException != null && httpException.code() == 406) {
            toast = Toast.makeText(this.context, "您的存储空间已满，请联系管理员或删除部分文件", 0);
        } else {
            toast = Toast.makeText(this.context, R.string.favorite_failed, 0);
        }

        toast.show();
        // The log runs after the toast, under the same FavoriteOption tag the other error handler
        // uses.
        Log.Companion.e("FavoriteOption", "", e);
    }
}
