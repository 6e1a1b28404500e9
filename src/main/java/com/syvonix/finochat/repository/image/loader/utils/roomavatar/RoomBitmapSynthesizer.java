/*
 * Composes a room avatar by tiling up to nine bitmaps from a RoomBitmaps store onto one maxWidth
 * by maxHeight canvas. synthesizeBitmap creates the bitmap and hands its canvas to drawDrawable,
 * which fills the background and places each image in a layout chosen by the image count.
 * drawBitmapAtPosition draws each one scaled into its cell and substitutes the store's default
 * image for missing ones. Column count and tile size are recomputed from the store's size on every
 * call.
 */
package com.syvonix.finochat.repository.image.loader.utils.roomavatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.syvonix.finochat.sdkcommon.R;

import androidx.core.content.ContextCompat;

import org.jetbrains.annotations.NotNull;

public final class RoomBitmapSynthesizer {

    /**
     * Spacing in pixels between tiles and around the outer edge; it enters every position formula
     * below.
     */
    private static final int GAP = 6;   //图片间的间隙

    private final Context context;
    private final int maxHeight;        //最大高度
    private final int maxWidth;         //最大宽度

    @NotNull
    private final RoomBitmaps store;

    private final Rect rect;

    public static final Companion Companion = new Companion();

    public RoomBitmapSynthesizer(@NotNull Context context, int maxWidth, int maxHeight, @NotNull RoomBitmaps store) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.store = store;

        this.rect = new Rect();
    }


    /**
     * 绘制bitmap到指定位置
     *
     * @param canvas           画布
     * @param left,top,right,bottom 要绘制到的位置
     * @param src              bitmap
     */
    private final void drawBitmapAtPosition(Canvas canvas, int left, int top, int right, int bottom,
                                            Bitmap src) {

        // A missing bitmap is replaced by the store's default resource when its id is positive;
        // the resource is decoded anew for each missing tile.
        Bitmap bitmap = src;
        if (bitmap == null && store.getMDefImageResId() > 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), store.getMDefImageResId());
        }

        // If there is still no bitmap the tile is skipped and the background shows through; a null
        // source rect scales the whole bitmap into rect.
        if (bitmap != null) {
            rect.set(left, top, right, bottom);
            canvas.drawBitmap(bitmap, null, rect, null);
        }
    }

    /**
     * 绘制图片到画布
     *
     * @param canvas
     */
    private final void drawDrawable(Canvas canvas) {
        final int size = store.size();

        // With no images the canvas is left untouched, without even the background fill.
        if (size == 0) return;

        //铺背景
        canvas.drawColor(ContextCompat.getColor(context, R.color.color_dedee1));

        // 区块
        final int blockHeightAddGap = (maxHeight + GAP) / 2;
        // Block values split the canvas at its middle with half a gap each side: on a 100 by 100
        // canvas AddGap is 53, where the lower half starts, and SubGap is 47, where the upper half
        // ends.
        final int blockHeightSubGap = (maxHeight - GAP) / 2;

        final int blockWidthAddGap = (maxWidth + GAP) / 2;
        final int blockWidthSubGap = (maxWidth - GAP) / 2;


        // 位图绘制位置的偏移，用于让图片居中
        final int offset = (maxHeight - getTargetImageSize()) / 2;

        // Examples assume a 100 by 100 canvas. offset centres one tile: 28 for one column, 29 for
        // two, 37 for three. Each pass first computes a default grid cell from row r and column c,
        // which counts 1, 4 and 9 use unchanged.
        for (int i = 0; i < size; i++) {
            int r = i / getColumnCount();
            int c = i % getColumnCount();
            int dstL;
            int dstT;
            int dstR;
            int dstB;
            Bitmap bitmap;

            // Grid tiles start at GAP and step by tile size plus GAP: with three columns the left
            // edges are 6, 37 and 68.
            if (getColumnCount() != 1) {
                dstL = getTargetImageSize() * c + (c + 1) * GAP;
            } else {
                // A single column holds one half-width tile shifted by half its size: 44 * 0.5 + 6
                // = 28, so it spans 28 to 72 and is centred.
                dstL = (int) (getTargetImageSize() * (c + 0.5f) + (c + 1) * GAP);
            }

            if (getColumnCount() != 1) {
                dstT = getTargetImageSize() * r + (r + 1) * GAP;
            } else {
                dstT = (int) (getTargetImageSize() * (r + 0.5f) + (r + 1) * GAP);
            }

            dstR = dstL + getTargetImageSize();
            dstB = dstT + getTargetImageSize();

            bitmap = store.get(i);

            // store.size() never exceeds nine, so every count from 1 to 9 has a case.
            switch (size) {
                case 1:// 单个大图显示
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    break;

                case 2:    //两张图
                    // Two tiles sit side by side (6 to 47 and 53 to 94) and move down to offset,
                    // spanning 29 to 70.
                    dstT = offset;
                    dstB = dstT + getTargetImageSize();
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);

                    break;

                case 3:    //三张图
                    // The first tile is centred in the top row (29 to 70 across); the other two
                    // fill the lower half from 53 down, at 6 to 47 and 53 to 94 across.
                    if (i == 0) {
                        dstL = offset;
                        dstR = dstL + getTargetImageSize();

                        drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    } else {    // 第1、2张图为第二行
                        dstB = blockHeightAddGap + getTargetImageSize();
                        dstT = blockHeightAddGap;
                        dstL = GAP * i + (i - 1) * getTargetImageSize();
                        dstR = GAP * i + i * getTargetImageSize();

                        drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    }
                    break;

                case 4://四张图
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    break;

                case 5:    //五张图
                    // The first two of five tiles meet either side of the centre line (22 to 47
                    // and 53 to 78) in a row ending at 47, using width-based block values for
                    // their vertical bounds.
                    if (i == 0) {
                        dstR = blockWidthSubGap;
                        dstL = blockWidthSubGap - getTargetImageSize();
                        dstT = blockWidthSubGap - getTargetImageSize();
                        dstB = blockWidthSubGap;
                        drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    } else if (i == 1) {
                        dstL = blockWidthAddGap;
                        dstR = blockWidthAddGap + getTargetImageSize();
                        dstT = blockWidthSubGap - getTargetImageSize();
                        dstB = blockWidthSubGap;
                        drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    } else {    // 后三张为第二行
                        // The last three start at 53 down and at 6, 37 and 68 across.
                        dstB = blockHeightAddGap + getTargetImageSize();
                        dstT = blockHeightAddGap;
                        dstL = (i - 1) * GAP + (i - 2) * getTargetImageSize();
                        dstR = (i - 1) * GAP + (i - 1) * getTargetImageSize();
                        drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    }
                    break;

                case 6:    //六张图  前三张为第一行，紧接着三张为第二行
                    // Upper row ends at blockHeightSubGap (22 to 47), lower row starts at
                    // blockHeightAddGap (53 to 78), both at 6, 37 and 68 across.
                    if (i < 3) {
                        dstT = blockHeightSubGap - getTargetImageSize();
                        dstB = blockHeightSubGap;
                        dstL = GAP * (i + 1) + getTargetImageSize() * i;
                        dstR = GAP * (i + 1) + getTargetImageSize() * (i + 1);
                    } else {
                        dstT = blockHeightAddGap;
                        dstB = blockHeightAddGap + getTargetImageSize();
                        dstL = (i - 2) * GAP + (i - 3) * getTargetImageSize();
                        dstR = (i - 2) * GAP + (i - 2) * getTargetImageSize();

                    }
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    break;

                case 7:    //七张图  第一张占第一行，接下来三张为第二行，最后三张为第三行
                    // The first of seven tiles sits alone, centred at the top: 37 to 62 across, 6
                    // to 31 down.
                    if (i == 0) {
                        dstT = GAP;
                        dstB = dstT + getTargetImageSize();
                        dstL = offset;
                        dstR = offset + getTargetImageSize();
                    }
                    // Tiles 1 to 3 form the middle row at offset, 37 to 62 down.
                    if (i == 1 || i == 2 || i == 3) {
                        dstT = offset;
                        dstB = dstT + getTargetImageSize();
                        dstL = GAP * i + (i - 1) * getTargetImageSize();
                        dstR = GAP * i + i * getTargetImageSize();
                    }
                    if (i > 3) {
                        // Tiles 4 to 6 form the bottom row from 53 + 25 / 2 = 65 down to 90.
                        dstT = blockHeightAddGap + getTargetImageSize() / 2;
                        dstB = dstT + getTargetImageSize();
                        dstL = GAP * (i - 3) + (i - 4) * getTargetImageSize();
                        dstR = GAP * (i - 3) + (i - 3) * getTargetImageSize();
                    }
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    break;

                case 8: //八张图  前两张图放第一行，接下来的三张图放第二行，最后三张为第三行
                    // The first two of eight tiles share the top row either side of the centre
                    // line (22 to 47 and 53 to 78 across); tiles 2 to 4 form the middle row and 5
                    // to 7 the bottom row.
                    if (i == 0) {
                        dstT = GAP;
                        dstB = dstT + getTargetImageSize();
                        dstL = blockWidthSubGap - getTargetImageSize();
                        dstR = blockWidthSubGap;
                    } else if (i == 1) {
                        dstT = GAP;
                        dstB = dstT + getTargetImageSize();
                        dstL = blockWidthAddGap;
                        dstR = blockWidthAddGap + getTargetImageSize();
                    } else if (i == 2 || i == 3 || i == 4) {
                        dstT = offset;
                        dstB = dstT + getTargetImageSize();
                        dstL = GAP * (i - 1) + (i - 2) * getTargetImageSize();
                        dstR = GAP * (i - 1) + (i - 1) * getTargetImageSize();
                    } else {
                        dstT = blockHeightAddGap + getTargetImageSize() / 2;
                        dstB = dstT + getTargetImageSize();
                        dstL = GAP * (i - 4) + (i - 5) * getTargetImageSize();
                        dstR = GAP * (i - 4) + (i - 4) * getTargetImageSize();
                    }
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    break;

                case 9:    //九张图
                    drawBitmapAtPosition(canvas, dstL, dstT, dstR, dstB, bitmap);
                    break;
            }
        }

    }

    /**
     * 获取行数或者列数
     */
    private final int getColumnCount() {
        // One column for 0 or 1 image, two for 2 to 4, three for 5 to 9; the same value serves as
        // the row count in the default grid.
        return store.size() < 2 ? 1 : (store.size() < 5 ? 2 : 3);
    }

    /**
     * 获取每张图片的尺寸
     */
    public final int getTargetImageSize() {
        // Uses maxWidth alone: width minus a gap around each column, divided by the column count,
        // or halved for one column. With width 100: 88 / 2 = 44, 82 / 2 = 41, 76 / 3 = 25.
        return (maxWidth - (getColumnCount() + 1) * GAP) / (getColumnCount() == 1 ? 2 : getColumnCount());
    }

    /**
     * 合成完成之后的图
     */
    @NotNull
    public final Bitmap synthesizeBitmap() {
        // RGB_565 has no alpha channel, so the result is fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565);
        drawDrawable(new Canvas(bitmap));
        return bitmap;
    }

    public static final class Companion {

        private Companion() {
        }
    }
}
