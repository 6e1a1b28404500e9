/*
 * Records microphone audio for an applet between a startRecord and a stopRecord call, then answers
 * with the recorded file's path. The two fields carry state between the calls. startRecord sets
 * the recorder only after recording has really begun, and stopRecord takes the recorder and clears
 * it before stopping and releasing it. Only one recording can run at a time: a second start fails
 * while one runs, and a stop with no recording fails.
 */
package com.syvonix.mop.plugins.apis.media;

import android.content.Context;
import android.media.MediaRecorder;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class AudioRecordPlugin extends BaseApi {

    /** The recording under way, and the file it goes to; null when none is. */
    private MediaRecorder recorder;
    private File recordFile;

    /** Records from the microphone into a new AAC file in the cache folder until stopRecord. */
    private void startRecord(JSONObject param, ICallback callback) {
        // A recording is already running, so the call fails and the current recording is left
        // untouched.
        if (recorder != null) {
            callback.onFail();
            return;
        }
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // createTempFile makes an empty file in the cache folder, named with the prefix
            // "record", a unique middle part and the suffix ".aac".
            recordFile = File.createTempFile("record", ".aac", getContext().getCacheDir());
            // MediaRecorder needs the source, then the format, then the encoder and the output
            // before prepare; another order throws IllegalStateException, which the catch below
            // handles.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(recordFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // The recorder was never stored, so it is released here and the field stays null; a
            // later startRecord can then try again.
            mediaRecorder.release();
            callback.onFail();
            return;
        }
        // The recorder is stored only after start succeeded, so a failed start leaves nothing for
        // stopRecord.
        recorder = mediaRecorder;
        callback.onSuccess(new JSONObject());
    }

    /** Ends the recording and answers {"tempFilePath": the file}; fails when nothing records. */
    private void stopRecord(JSONObject param, ICallback callback) {
        MediaRecorder mediaRecorder = recorder;
        // The field is cleared before stop, so even if stop throws, the plugin is ready for a new
        // startRecord.
        recorder = null;
        if (mediaRecorder == null) {
            callback.onFail();
            return;
        }
        try {
            // stop throws a RuntimeException when no valid audio was captured, for example when it
            // is called right after start; that is answered with onFail.
            mediaRecorder.stop();
            callback.onSuccess(new JSONObject().put("tempFilePath", recordFile.getAbsolutePath()));
        } catch (RuntimeException | JSONException e) {
            callback.onFail();
        } finally {
            // The recorder is released on both success and failure, because it cannot be reused
            // after stop.
            mediaRecorder.release();
        }
    }

    public AudioRecordPlugin(Context context) {
        super(context);
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event) {
            case "startRecord":
                startRecord(param, callback);
                break;
            case "stopRecord":
                stopRecord(param, callback);
                break;
            default:
                break;
        }
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"startRecord", "stopRecord"};
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
