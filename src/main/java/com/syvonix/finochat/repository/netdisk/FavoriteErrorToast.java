/*
 * Error handler for a favorite request started through favorite. It shows a toast and then logs
 * the throwable.
 */
package com.syvonix.finochat.repository.netdisk;

import android.content.Context;
import android.widget.Toast;

import com.syvonix.finochat.sdkcommon.R;
import com.syvonix.finochat.utils.Log;

import io.reactivex.functions.Consumer;

import retrofit2.HttpException;

final class FavoriteErrorToast<T> implements Consumer<Throwable> {

    final Context context;

    FavoriteErrorToast(Context context) {
        this.context = context;
    }

    @Override
    public final void accept(Throwable e) {
        // HTTP 406 means the storage space is full
        HttpException httpException = e instanceof HttpException ? (HttpException) e : null;
        Toast toast;
        // Only an HTTP 406 response gets the fixed storage-full text. Every other failure,
        // including a non-HTTP error such as a network exception, gets the favorite_failed string
        // resource.
        if (httpException != null && httpException.code() == 406) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            toast = Toast.makeText(this.context, "您的存储空间已满，请联系管理员或删除部分文件", 0);
        } else {
            toast = Toast.makeText(this.context, R.string.favorite_failed, 0);
        }

        toast.show();
        Log.Companion.e("FavoriteOption", "", e);
    }
}
