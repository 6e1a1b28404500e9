/*
 * Produces a blurred copy of a bitmap using RenderScript's built-in blur. The source is first
 * shrunk, then blurred from one GPU-side allocation into another, and the result is copied back
 * into a bitmap. The returned image keeps the reduced size and is not scaled back up.
 */
package com.syvonix.finochatapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

public class BulrBitmap {

    /**
     * Shrink factor applied before blurring, which also widens the blur relative to the image; a
     * 1000x500 source becomes 400x200.
     */
    private static final float BITMAP_SCALE = 0.4f;

    /**
     * ScriptIntrinsicBlur accepts radii up to 25, so this stays within its range.
     */
    private static final float BLUR_RADIUS = 15f;

    public static Bitmap blur(Context context, Bitmap bitmap) {
        int width = Math.round(bitmap.getWidth() * BITMAP_SCALE);
        int height = Math.round(bitmap.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        // Gives the script a separate bitmap of the same size and config to write into, so it
        // never reads and writes the same pixels.
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);

        RenderScript rs = RenderScript.create(context);
        // U8_4 matches the four 8-bit channels of an ARGB_8888 bitmap.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation intputAllocation = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation outputAllocation = Allocation.createFromBitmap(rs, outputBitmap);

        blurScript.setRadius(BLUR_RADIUS);
        blurScript.setInput(intputAllocation);
        blurScript.forEach(outputAllocation);

        outputAllocation.copyTo(outputBitmap);

        // Each RenderScript object holds native resources that are freed only here, once the
        // pixels have been copied out.
        intputAllocation.destroy();
        outputAllocation.destroy();
        blurScript.destroy();
        rs.destroy();

        return outputBitmap;
    }
}
