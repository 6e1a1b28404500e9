/*
 * A compound view that puts a SeekBar and two labels from one layout together, and shows the
 * current position and the maximum as time text. setMax and setProgress change the bar and set the
 * matching label, reading the value as milliseconds. Because progress is capped at the bar's
 * current maximum, setMax must come before setProgress. The child views are looked up by id on
 * every call, and none are cached.
 */
package com.syvonix.utility.media;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.syvonix.utility.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Locale;

public final class VideoSeekBar extends FrameLayout {
    private static final String FORMAT_MM_SS = "mm:ss";
    private static final String FORMAT_HH_MM_SS = "hh:mm:ss";
    /**
     * The value is 3,600,000; getTime uses it as the point where the time text switches from two
     * parts to three.
     */
    private static final int MILLISECOND_OF_MINUTE = 60 * 1000 * 60;

    public static final Companion Companion = new Companion();

    public VideoSeekBar(@NotNull Context context, @Nullable AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this view as root adds the seek bar and the labels as its children.
        LayoutInflater.from(context).inflate(R.layout.fc_video_player_seek_bar, this);
    }

    public VideoSeekBar(@NotNull Context context) {
        this(context, null, 0);
    }

    public VideoSeekBar(@NotNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final int getMax() {
        return ((SeekBar) findViewById(R.id.seekBar)).getMax();
    }

    public final void setMax(int max) {
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        seekBar.setMax(max);
        TextView tvMax = (TextView) findViewById(R.id.tvMax);
        tvMax.setText(Companion.getTime(max));
    }

    public final int getProgress() {
        return ((SeekBar) findViewById(R.id.seekBar)).getProgress();
    }

    public final void setProgress(int progress) {
        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // Progress is capped only from above; with a max of 60,000, a progress of 75,000 becomes
        // 60,000 and shows as 01:00.
        int clampedProgress = Math.min(progress, seekBar.getMax());
        SeekBar progressBar = (SeekBar) findViewById(R.id.seekBar);
        progressBar.setProgress(clampedProgress);
        TextView tvProgress = (TextView) findViewById(R.id.tvProgress);
        tvProgress.setText(Companion.getTime(clampedProgress));
    }

    /**
     * The labels change only through setProgress and setMax, so a listener that wants the text to
     * follow a drag has to call setProgress itself.
     */
    public final void setOnSeekBarChangeListener(@NotNull SeekBar.OnSeekBarChangeListener listener) {
        ((SeekBar) findViewById(R.id.seekBar)).setOnSeekBarChangeListener(listener);
    }

    public static final class Companion {
        /**
         * Formats the value as a duration; 125,000 ms gives
         * 02:05.
         */
        private final String getTime(long timeMillis) {
            // Integer division drops partial seconds, so 125,999 ms shows the same as 125,000 ms.
            long totalSeconds = timeMillis / 1000;
            long hours = totalSeconds / 3600;
            long minutes = (totalSeconds / 60) % 60;
            long seconds = totalSeconds % 60;
            // For 3,725,000 ms there are 3,725 seconds, giving 1 hour, 62 % 60 = 2 minutes and 5
            // seconds, so the text is 01:02:05; hours do not wrap at 24.
            return timeMillis < (long) VideoSeekBar.MILLISECOND_OF_MINUTE
                    ? String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
                    : String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
        }

        private Companion() {
        }
    }
}
