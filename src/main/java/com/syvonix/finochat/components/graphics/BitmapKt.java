/*
 * Bitmap helpers: redraw a bitmap into another pixel config, decode with a sample size chosen from
 * a bounds-only pass, and compress a bitmap to JPEG bytes.
 */
package com.syvonix.finochat.components.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * 图片处理工具
 */
public final class BitmapKt {
    @NotNull
    public static final Bitmap convert2OtherConfig(@NotNull Bitmap bitmap, @NotNull Bitmap.Config config) {
        Intrinsics.checkParameterIsNotNull(bitmap, "$this$convert2OtherConfig");
        Intrinsics.checkParameterIsNotNull(config, "config");

        // The new bitmap has the source's size, so drawing at (0, 0) covers it exactly; the source
        // is left unchanged and a separate bitmap is returned.
        Bitmap convertedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Canvas canvas = new Canvas(convertedBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0f, 0f, paint);

        Intrinsics.checkExpressionValueIsNotNull(convertedBitmap, "convertedBitmap");

        return convertedBitmap;
    }

    @Nullable
    public static final Bitmap decodeInSampleSize(@NotNull final Function1<? super BitmapFactory.Options, Bitmap> decoder) {
        Intrinsics.checkParameterIsNotNull(decoder, "decoder");
        final int MAX_HEIGHT = 400;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: with inJustDecodeBounds set, decoding only fills outWidth and outHeight, so
        // the result is ignored; decoder must use these same options on both calls.
        options.inJustDecodeBounds = true;
        decoder.invoke(options);
        // Integer division by 400, floored at 1: an outHeight of 1000 gives 2, while 300 gives 0
        // and so 1, meaning no downsampling.
        int inSampleSize = options.outHeight / MAX_HEIGHT;
        options.inSampleSize = (inSampleSize > 0 ? inSampleSize : 1);
        options.inJustDecodeBounds = false;
        return decoder.invoke(options);
    }

    @NotNull
    public static final byte[] toByteArray(@NotNull Bitmap bitmap) {
        Intrinsics.checkParameterIsNotNull(bitmap, "$this$toByteArray");
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 70 drops any alpha channel; the bytes are read out before the stream is
        // closed.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intrinsics.checkExpressionValueIsNotNull(result, "result");
        return result;

    }
}
