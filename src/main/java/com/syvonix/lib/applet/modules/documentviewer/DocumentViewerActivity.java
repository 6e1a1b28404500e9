/*
 * Displays a local document inside a reader view embedded in this activity. Callers use
 * Companion.start, which puts the path and extension into the intent. onCreate initialises the
 * reader engine, attaches the lazily built TbsReaderView at full size to flContent, reads both
 * extras and passes them to openDocument. openDocument settles the extension, checks that the
 * reader accepts it, gives an extensionless file that extension, copies the file into the app
 * cache directory and opens the copy. The reader view is stopped in onDestroy, and reader
 * callbacks are ignored.
 */
package com.syvonix.lib.applet.modules.documentviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.display.FilePathUtils;
import com.syvonix.lib.applet.tbs.TbsInitializer;
import com.syvonix.lib.applet.utils.FileUtil;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class DocumentViewerActivity extends com.trello.rxlifecycle2.components.support.RxAppCompatActivity implements TbsReaderView.ReaderCallback {

    /**
     * Built on first use, so the initializer receives a fully constructed activity as its context.
     */
    private final Lazy tbsInitializer$delegate = LazyKt.lazy(new Function0<TbsInitializer>() {
        @NotNull
        @Override
        public TbsInitializer invoke() {
            return new TbsInitializer(DocumentViewerActivity.this);
        }
    });

    private final TbsInitializer getTbsInitializer() {
        return (TbsInitializer) tbsInitializer$delegate.getValue();
    }

    /**
     * Created on first access with this activity as both host and ReaderCallback; this one
     * instance is attached in onCreate, opened in openDocument and stopped in onDestroy.
     */
    private final Lazy tbsReaderView$delegate = LazyKt.lazy(new Function0<TbsReaderView>() {
        @NotNull
        @Override
        public TbsReaderView invoke() {
            return new TbsReaderView((Activity) DocumentViewerActivity.this, DocumentViewerActivity.this);
        }
    });

    /**
     * Returns without showing anything when the path is blank, when no extension can be found, or
     * when preOpen rejects the extension. For example, the path /x/report.docx with a blank ext
     * uses docx, taken from the path.
     */
    private final void openDocument(String filePath, String fileExt) {
        if (StringsKt.isBlank((CharSequence) filePath)) {
            return;
        }

        if (fileExt == null || StringsKt.isBlank((CharSequence) fileExt)) {
            fileExt = FilePathUtils.getFileExtension(filePath);
        }
        if (fileExt == null || StringsKt.isBlank((CharSequence) fileExt)) {
            return;
        }
        // preOpen is asked about the chosen extension before any file is touched, so an
        // unsupported type leaves the file on disk unchanged.
        if (!getTbsReaderView().preOpen(fileExt, false)) {
            return;
        }

        // A file without an extension is renamed so that it carries the given one
        String originFileExt = FilePathUtils.getFileExtension(filePath);
        String sourcePath = filePath;
        // A path without an extension is renamed on disk, and the reader is then given the new
        // name. For example, /x/doc with ext pdf becomes /x/doc.pdf. If the rename fails, the
        // original file is copied under the new name instead.
        if (originFileExt == null || StringsKt.isBlank((CharSequence) originFileExt)) {
            File originFile = new File(filePath);
            File newFile = new File(filePath + "." + fileExt);
            if (originFile.renameTo(newFile)) {
                sourcePath = newFile.getAbsolutePath();
            }
            filePath = newFile.getAbsolutePath();
        }

        // Takes the name from the possibly renamed path, so /x/doc.pdf is copied to
        // cacheDir/doc.pdf, and the reader opens that copy rather than the source.
        String fileName = FilePathUtils.getFileName(filePath);
        File cacheDir = getCacheDir();
        Intrinsics.checkExpressionValueIsNotNull(cacheDir, "cacheDir");
        String tempPath = cacheDir.getAbsolutePath();
        String filePathTemp = tempPath + File.separator + fileName;
        FileUtil.copyFile(sourcePath, filePathTemp);
        Bundle bundle = new Bundle();
        // The reader takes its input as a Bundle: filePath is the document and tempPath is its
        // working directory, both under cacheDir here.
        bundle.putString("filePath", filePathTemp);
        bundle.putString("tempPath", tempPath);
        getTbsReaderView().openFile(bundle);
    }

    private final TbsReaderView getTbsReaderView() {
        return (TbsReaderView) tbsReaderView$delegate.getValue();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fin_applet_activity_document_viewer);

        // Engine set-up runs before the reader view is first created by the getter in the next
        // statement.
        TbsInitializer.initX5$default(getTbsInitializer(), false, null, 3, null);

        FrameLayout flContent = (FrameLayout) findCachedView(R.id.flContent);
        flContent.addView(
                getTbsReaderView(),
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        // Both extras are required: a missing one throws NullPointerException inside onCreate. An
        // empty ext is accepted and makes openDocument take the extension from the path.
        String filePath = getIntent().getStringExtra(EXTRA_FILE_PATH);
        if (filePath == null) Intrinsics.throwNpe();
        String fileExt = getIntent().getStringExtra(EXTRA_FILE_EXT);
        if (fileExt == null) Intrinsics.throwNpe();
        openDocument(filePath, fileExt);
    }

    /**
     * Reader actions are ignored; this override exists only to satisfy ReaderCallback.
     */
    @Override
    public void onCallBackAction(@Nullable Integer integer, @Nullable Object o, @Nullable Object o1) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getTbsReaderView().onStop();
    }

    /**
     * Intent extra keys shared by start and onCreate; changing the key on only one side breaks the
     * hand-off.
     */
    private static final String EXTRA_FILE_PATH = "filePath";
    private static final String EXTRA_FILE_EXT = "fileExt";

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 开启文档预览
         * @param fileExt 文件后缀，为空时从 filePath 中获取
         */
        public final void start(
                @NotNull Context context,
                @NotNull String filePath,
                @NotNull String fileExt
        ) {
            Intent intent = new Intent(context, DocumentViewerActivity.class)
                    .putExtra(EXTRA_FILE_PATH, filePath)
                    .putExtra(EXTRA_FILE_EXT, fileExt);
            // A non-Activity context, such as the Application, needs FLAG_ACTIVITY_NEW_TASK to
            // start an activity; an Activity context launches into its own task.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    private HashMap viewCache;

    /**
     * Same id-to-view cache as in AboutAppletActivity; here only flContent is looked up through
     * it.
     */
    public View findCachedView(int i) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
