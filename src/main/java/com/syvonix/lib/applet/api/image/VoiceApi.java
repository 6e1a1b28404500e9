package com.syvonix.lib.applet.api.image;

import android.app.Activity;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Registers "stopVoice", "playVoice" and "pauseVoice" and routes each name to the handler of the
 * same name.
 */
public final class VoiceApi extends BaseApi {

    static {
        new Companion(null);
    }

    private final void pauseVoice(JSONObject param, ICallback callback) {
    }

    private final void playVoice(JSONObject param, ICallback callback) {
    }

    private final void stopVoice(JSONObject param, ICallback callback) {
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
        // Switches on the hash first and confirms with equals, so a name with a colliding hash is
        // not taken for a voice call. Unknown names get no callback.
        int hashCode = event.hashCode();
        if (hashCode != -1885976994) {
            if (hashCode != -55634724) {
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
