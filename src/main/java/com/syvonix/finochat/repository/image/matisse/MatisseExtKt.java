/*
 * Opens the picker library's selected-items preview screen for one image and reads back the items
 * the user applied. matissePreview builds an Item through a non-public constructor and packs it
 * into a SelectedItemCollection bundle. It then sets the process-wide SelectionSpec and launches
 * the screen for a result. obtainMatissePreviewResult must then be given the result Intent of that
 * launch, matched by the same request code.
 */
package com.syvonix.finochat.repository.image.matisse;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.syvonix.finochat.sdkcommon.R;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;
import com.zhihu.matisse.internal.ui.SelectedPreviewActivity;

import java.lang.reflect.Constructor;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MatisseExtKt {
    public static final void matissePreview(@NotNull Activity receiver, long id, @NotNull String mimeType, long size, int requestCode) {
        try {
            Intent intent = AnkoInternals.createIntent(receiver, SelectedPreviewActivity.class, new Pair[0]);
            SelectedItemCollection collection = new SelectedItemCollection(receiver);
            collection.onCreate((Bundle) null);
            // The Item constructor taking (long, String, long, long) is looked up and opened with
            // setAccessible so it can be called from here; the last long is passed as 0.
            Constructor c = Item.class.getDeclaredConstructor(new Class[]{Long.TYPE, String.class, Long.TYPE, Long.TYPE});
            c.setAccessible(true);
            Object item = c.newInstance(new Object[]{id, mimeType, size, 0});
            collection.add((Item) item);
            intent.putExtra("extra_default_bundle", collection.getDataWithBundle());
            // SelectionSpec is a shared singleton that the preview screen reads. These writes
            // overwrite whatever an earlier picker launch left there, allowing a single
            // non-countable image selection loaded through the Glide engine below.
            SelectionSpec spec = SelectionSpec.getInstance();
            spec.hasInited = true;
            spec.mimeTypeSet = MimeType.ofImage();
            spec.themeId = R.style.Matisse_Dracula;
            spec.orientation = -1;
            spec.imageEngine = new MatisseGlideEngine();
            spec.countable = false;
            spec.maxSelectable = 1;
            receiver.startActivityForResult(intent, requestCode);
        } catch (Throwable throwable) {
            // Any reflection failure is rethrown as the original throwable rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Nullable
    public static final List<Uri> obtainMatissePreviewResult(@NotNull Activity receiver, @Nullable Intent data) {
        // A null Intent yields null here, so the check below returns null both when there is no
        // Intent and when the apply flag is false.
        Object applied = data != null ? data.getBooleanExtra("extra_result_apply", false) : null;
        if (!Intrinsics.areEqual(applied, true)) {
            return null;
        } else {
            SelectedItemCollection collection = new SelectedItemCollection(receiver);
            Bundle saved = data.getBundleExtra("extra_result_bundle");
            // Rebuilds the selection from the bundle the preview screen returned before turning it
            // into Uris.
            collection.onCreate(saved);
            return collection.asListOfUri();
        }
    }

    // Rethrows checked reflection exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
