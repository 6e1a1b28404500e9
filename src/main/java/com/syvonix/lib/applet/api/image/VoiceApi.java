/*
 * Plays, pauses and stops one voice clip at a time with a single MediaPlayer. The player and the
 * path it was opened with are shared state. playVoice sets them only after start succeeds, release
 * clears both, and a later playVoice with the same path resumes the paused player instead of
 * opening a new one. A play call answers when the clip ends or errors, pause and stop answer at
 * once, and onDestroy frees the player.
 */
package com.syvonix.lib.applet.api.image;

import android.app.Activity;
import android.media.MediaPlayer;

import com.syvonix.lib.applet.api.ApiListener;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VoiceApi extends BaseApi {

    static {
        new Companion(null);
    }

    /** The voice playing now, if any. */
    private MediaPlayer player;

    private final void pauseVoice(JSONObject param, ICallback callback) {
        // Pausing with nothing playing still answers success.
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        callback.onSuccess(null);
    }

    /**
     * Plays the voice file (an applet file, finfile://..., or a URL) from its start, or the paused
     * one on; answers when it has played to its end, or fails when it can't be played.
     */
    private final void playVoice(JSONObject param, ICallback callback) {
        String filePath = param.optString("filePath");
        if (filePath.isEmpty()) {
            callback.onFail();
            return;
        }
        // This is the resume case: same path, player still held and not playing, as after
        // pauseVoice. The listeners are set anew, so only this call's callback hears the end or an
        // error.
        if (player != null && filePath.equals(playing) && !player.isPlaying()) {
            player.setOnCompletionListener(mp -> {
                release();
                callback.onSuccess(null);
            });
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener((mp, what, extra) -> {
                release();
                callback.onFail();
                return true;
            });
            player.start();
            return;
        }
        // Any other case drops the current player first, so a clip still playing with the same
        // path restarts from its beginning.
        release();
        MediaPlayer voice = new MediaPlayer();
        try {
            voice.setDataSource(filePath.startsWith("finfile://") && getContext() instanceof ApiListener
                    ? ((ApiListener) getContext()).getAppConfig().getLocalFileAbsolutePath(getContext(), filePath)
                    : filePath);
            voice.setOnCompletionListener(mp -> {
                release();
                callback.onSuccess(null);
            });
            voice.setOnErrorListener((mp, what, extra) -> {
                release();
                callback.onFail();
                return true;
            });
            // prepare is synchronous, so start follows only once the source is ready. An exception
            // from any step releases this new player and fails without touching the fields.
            voice.prepare();
            voice.start();
        } catch (Exception e) {
            voice.release();
            callback.onFail();
            return;
        }
        // Stored only after start succeeded, so a failed attempt leaves player and playing null.
        player = voice;
        playing = filePath;
    }

    private String playing;

    private final void stopVoice(JSONObject param, ICallback callback) {
        release();
        callback.onSuccess(null);
    }

    /**
     * Clears playing together with player, so a stale path can never match the resume check.
     */
    private void release() {
        if (player != null) {
            player.release();
            player = null;
            playing = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
    }

    public VoiceApi(@NotNull Activity activity) {
        super(activity);
    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"stopVoice", "playVoice", "pauseVoice"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        int hashCode = event.hashCode();
        if (hashCode != -1885976994) {
            if (hashCode != -55634724) {
                // Names other than these three return without calling the callback.
                if (hashCode == 1621662288 && event.equals("stopVoice")) {
                    stopVoice(param, callback);
                }
            } else if (event.equals("pauseVoice")) {
                pauseVoice(param, callback);
            }
        } else if (event.equals("playVoice")) {
            playVoice(param, callback);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
