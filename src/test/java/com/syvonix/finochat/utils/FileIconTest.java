package com.syvonix.finochat.utils;

import static org.junit.Assert.assertEquals;

import com.syvonix.finochat.sdkcommon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileIconTest {

    @Test
    public void fileIconFollowsTheExtensionInAnyCase() {
        FileIcon.Companion icons = FileIcon.Companion;
        assertEquals(R.drawable.sdk_file_pdf, icons.getFileIcon("PDF"));
        assertEquals(R.drawable.sdk_file_doc, icons.getFileIcon("docx"));
        assertEquals(R.drawable.sdk_file_zip, icons.getFileIcon("rar"));
        assertEquals(R.drawable.sdk_file_zip_7z, icons.getFileIcon("7z"));
        assertEquals(R.drawable.sdk_file_unknown, icons.getFileIcon(null));
        assertEquals(R.drawable.sdk_file_unknown, icons.getFileIcon("exe"));
    }

    @Test
    public void shareIconDiffersOnlyForAudio() {
        FileIcon.Companion icons = FileIcon.Companion;
        assertEquals(R.drawable.sdk_file_voice, icons.getFileIcon("amr"));
        assertEquals(R.drawable.turkey_file_mp3, icons.getShareFileIcon("MP3"));
        assertEquals(icons.getFileIcon("xlsx"), icons.getShareFileIcon("xlsx"));
    }

    @Test
    public void fileTypeMatchesExactlyElseFile() {
        assertEquals("pdf", FileIcon.Companion.getFileType("pdf"));
        assertEquals("file", FileIcon.Companion.getFileType("PDF"));
        assertEquals("file", FileIcon.Companion.getFileType("amr"));
    }
}
