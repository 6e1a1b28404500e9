package com.syvonix.utility.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AbsVideoPlayerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startRefusesAMissingOrEmptyFileAndOtherwiseWaitsForPlay() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AbsVideoPlayer<File> player = new AbsVideoPlayer<>(activity);

        player.setVideoFile(folder.newFile("empty.mp4"));
        player.start();
        assertEquals("获取视频失败", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        File video = folder.newFile("clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        player.setVideoSource(new VideoSource<>("file", video), false, true, false);
        player.setVideoFile(video);
        player.start();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.ivCenterPlay.getVisibility());
        assertEquals(View.GONE, player.controllerLayout.getVisibility());
    }
}
