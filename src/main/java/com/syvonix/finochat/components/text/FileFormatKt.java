/*
 * Formats a byte count as a short size string. It divides by 1024 until the value drops below 1 to
 * pick B, KB, MB, GB or TB, then rounds half-up with BigDecimal: to whole numbers for kilobytes
 * and to two decimals for the larger units.
 */
package com.syvonix.finochat.components.text;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

public final class FileFormatKt {

    @NotNull
    public static final String formatFileSize(long sizeInBytes) {
        float k = 1024;

        double size = (double) sizeInBytes / k;
        if (size < 1) {
            // b
            return sizeInBytes == 0 ? "0B" :  "" + sizeInBytes + "B";
        }

        size /= k;
        if (size < 1) {
            // kb
            return new BigDecimal(String.valueOf((double) sizeInBytes / k)).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }

        size /= k;
        if (size < 1) {
            // mb
            return new BigDecimal(String.valueOf((double) sizeInBytes / k / k)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }

        size /= k;
        if (size < 1) {
            // gb
            return new BigDecimal(String.valueOf((double) sizeInBytes / k / k / k)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
        }

        // tb
        return new BigDecimal(size).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
    }
}
