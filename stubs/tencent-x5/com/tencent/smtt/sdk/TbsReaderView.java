// Stand-in for the Tencent X5 web view engine (com.tencent.smtt). Central serves its loader
// (tbssdk), but that fetches the engine from the maker's server at start and has no document
// reader, so none of it can be had here: a document reader for what the platform can show
// itself, PDF pages (PdfRenderer) and plain text.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /** Whether files with this extension can be shown: pdf and txt. */
    public boolean preOpen(String fileExt, boolean unused) {
        String ext = fileExt == null ? "" : fileExt.toLowerCase(Locale.ROOT);
        return ext.equals("pdf") || ext.equals("txt");
    }

    /** Shows the file named by the bundle's "filePath", one page under another. */
    public void openFile(Bundle args) {
        onStop();
        removeAllViews();
        File file = new File(args.getString("filePath"));
        LinearLayout pages = new LinearLayout(getContext());
        pages.setOrientation(LinearLayout.VERTICAL);
        try {
            if (file.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
                int width = getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < renderer.getPageCount(); i++) {
                    try (PdfRenderer.Page page = renderer.openPage(i)) {
                        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()), Bitmap.Config.ARGB_8888);
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        ImageView image = new ImageView(getContext());
                        image.setAdjustViewBounds(true);
                        image.setImageBitmap(bitmap);
                        pages.addView(image);
                    }
                }
            } else {
                TextView text = new TextView(getContext());
                text.setText(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                pages.addView(text);
            }
        } catch (IOException | RuntimeException e) {
            TextView error = new TextView(getContext());
            error.setText(e.toString());
            pages.addView(error);
        }
        ScrollView scroll = new ScrollView(getContext());
        scroll.addView(pages);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onStop() {
        if (renderer != null) renderer.close();
        renderer = null;
        try {
            if (descriptor != null) descriptor.close();
        } catch (IOException ignored) {
            // Closing a read-only file loses nothing.
        }
        descriptor = null;
    }
}
