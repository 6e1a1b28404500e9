/*
 * Exposes four image calls to the applet bridge and hands each one to a single ImageModuleHandler,
 * which is built from the activity and listener on first use. invoke matches the event name and
 * calls the handler method for it, and fails the callback on any other name. onActivityResult
 * forwards activity results to the same handler. Because the handler is created lazily, whichever
 * of these calls runs first creates it, and every later call reuses that instance.
 */
package com.syvonix.lib.applet.api.image;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class ImageApi extends BaseApi {
    /**
     * Holds the property reference for the lazily delegated handler; the getter reads it, but only
     * the Lazy supplies the value.
     */
    static final KProperty[] $$delegatedProperties;
    private final Activity activity;
    private final ApiListener apiListener;
    private final Lazy imageModuleHandler$delegate;

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageApi.class), "imageModuleHandler",
                "getImageModuleHandler()Lcom/syvonix/lib/applet/api/media/ImageModuleHandler;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        // Companion has no members, and this instance is created but not kept.
        new Companion(null);
    }

    /**
     * Supplies the handler to LazyKt.lazy. It reads the outer fields, so it runs only after the
     * constructor has set them.
     */
    final class ImageModuleHandlerProvider extends Lambda<ImageModuleHandler> implements Function0<ImageModuleHandler> {
        ImageModuleHandlerProvider() {
            super(0);
        }

        @Override
        @NotNull
        public final ImageModuleHandler invoke() {
            return new ImageModuleHandler(ImageApi.this.activity, ImageApi.this.apiListener);
        }
    }

    public ImageApi(@NotNull Activity activity, @NotNull ApiListener apiListener) {
        super(activity);
        this.activity = activity;
        this.apiListener = apiListener;
        // Kotlin's lazy with no mode is synchronized, so the provider runs at most once, even if
        // two calls arrive at the same time.
        this.imageModuleHandler$delegate = LazyKt.lazy(new ImageModuleHandlerProvider());
    }

    private final ImageModuleHandler getImageModuleHandler() {
        Lazy lazy = this.imageModuleHandler$delegate;
        KProperty property = $$delegatedProperties[0];
        return (ImageModuleHandler) lazy.getValue();
    }

    /**
     * The bridge name chooseImage maps to the handler's showSourceSheet.
     */
    private final void chooseImage(JSONObject param, ICallback callback) {
        getImageModuleHandler().showSourceSheet(param, callback);
    }

    private final void compressImage(JSONObject param, ICallback callback) {
        getImageModuleHandler().compressImage(param, callback);
    }

    private final void previewImage(JSONObject param, ICallback callback) {
        getImageModuleHandler().previewImage(param, callback);
    }

    /**
     * The bridge name saveImageToPhotosAlbum maps to the handler's saveImage.
     */
    private final void saveImageToPhotosAlbum(JSONObject param, ICallback callback) {
        getImageModuleHandler().saveImage(param, callback);
    }

    @Override
    @NotNull
    public String[] apis() {
        // Lists the event names that invoke dispatches; keep this list in step with the branches
        // there.
        return new String[]{"chooseImage", "previewImage", "compressImage", "saveImageToPhotosAlbum"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Each branch compares the hash first and then confirms with equals, so a different name
        // that happens to share a hash still ends in onFail.
        int hashCode = event.hashCode();
        if (hashCode != -1701611132) {
            if (hashCode != -1383206285) {
                if (hashCode != -1330493515) {
                    if (hashCode == 1717934873 && event.equals("compressImage")) {
                        compressImage(param, callback);
                        return;
                    }
                } else if (event.equals("saveImageToPhotosAlbum")) {
                    saveImageToPhotosAlbum(param, callback);
                    return;
                }
            } else if (event.equals("previewImage")) {
                previewImage(param, callback);
                return;
            }
        } else if (event.equals("chooseImage")) {
            chooseImage(param, callback);
            return;
        }
        // Reached for any name that matched no branch.
        callback.onFail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        // Calling the getter here creates the handler if no image call has run yet.
        getImageModuleHandler().onActivityResult(requestCode, resultCode, intent, callback);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
