/*
 * Routes seven file events to one FileOperations instance built per FileApi from the same context
 * and listener. Unknown events fall through the switch to onFail. Activity results are passed on
 * to FileOperations after the base class handles them.
 */
package com.syvonix.lib.applet.api.file;

import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class FileApi extends BaseApi {

    static {
        // Companion has no members besides its constructors, so this instance is created and
        // discarded.
        new Companion(null);
    }

    private final FileOperations fileOperations;

    public FileApi(@NotNull Context context, @NotNull ApiListener apiListener) {
        super(context);
        fileOperations = new FileOperations(context, apiListener);
    }

    @NotNull
    @Override
    public String[] apis() {
        return new String[]{
                "saveFile",
                "removeSavedFile",
                "getFileInfo",
                "getSavedFileList",
                "getSavedFileInfo",
                "openDocument",
                "chooseMessageFile"
        };
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event) {
            case "saveFile":
                fileOperations.saveFile(param, callback);
                return;
            case "getFileInfo":
                fileOperations.getFileInfo(param, callback);
                return;
            case "removeSavedFile":
                fileOperations.removeSavedFile(param, callback);
                return;
            case "getSavedFileList":
                // Listing saved files takes no parameters, so param is not passed on.
                fileOperations.getSavedFileList(callback);
                return;
            case "getSavedFileInfo":
                fileOperations.getSavedFileInfo(param, callback);
                return;
            case "openDocument":
                fileOperations.openDocument(param, callback);
                return;
            case "chooseMessageFile":
                fileOperations.chooseMessageFile(param, callback);
                return;
        }
        // Reached only when no case matched, since every case returns.
        callback.onFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data, @NotNull ICallback callback) {
        super.onActivityResult(requestCode, resultCode, data, callback);
        // Every result is forwarded whatever its request code.
        fileOperations.onActivityResult(requestCode, resultCode, data, callback);
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Takes Kotlin's DefaultConstructorMarker, ignores it and delegates to the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
