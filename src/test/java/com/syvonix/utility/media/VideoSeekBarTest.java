package com.syvonix.utility.media;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.syvonix.utility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoSeekBarTest {

    @Test
    public void progressIsClampedToTheDurationAndShownAsClockTime() {
        VideoSeekBar bar = new VideoSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(90_000);
        assertEquals("01:30", ((TextView) bar.findViewById(R.id.tvMax)).getText().toString());

        bar.setProgress(125_000);
        assertEquals("01:30", ((TextView) bar.findViewById(R.id.tvProgress)).getText().toString());

        bar.setProgress(5_000);
        assertEquals("00:05", ((TextView) bar.findViewById(R.id.tvProgress)).getText().toString());
    }

    @Test
    public void aThirteenHourDurationShowsThirteenHours() {
        VideoSeekBar bar = new VideoSeekBar(RuntimeEnvironment.getApplication());
        bar.setMax(46_800_000);
        assertEquals("13:00:00", ((TextView) bar.findViewById(R.id.tvMax)).getText().toString());
    }
}
