// Stand-in for Zhihu's Matisse picker (com.zhihu.android:matisse, not on Maven Central): the
// preview of the chosen items (extra_default_bundle), drawn with the spec's image engine; "apply"
// returns the selection (extra_result_apply true, extra_result_bundle), back returns it unapplied.
package com.zhihu.matisse.internal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zhihu.matisse.internal.entity.Item;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import com.zhihu.matisse.internal.model.SelectedItemCollection;

public class SelectedPreviewActivity extends Activity {
    public static final String EXTRA_DEFAULT_BUNDLE = "extra_default_bundle";
    public static final String EXTRA_RESULT_BUNDLE = "extra_result_bundle";
    public static final String EXTRA_RESULT_APPLY = "extra_result_apply";

    private final SelectedItemCollection collection = new SelectedItemCollection(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SelectionSpec spec = SelectionSpec.getInstance();
        if (spec.themeId != 0) {
            setTheme(spec.themeId);
        }
        super.onCreate(savedInstanceState);
        collection.onCreate(getIntent().getBundleExtra(EXTRA_DEFAULT_BUNDLE));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        for (Item item : collection.asList()) {
            ImageView image = new ImageView(this);
            root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            if (spec.imageEngine != null) {
                spec.imageEngine.loadImage(this, 0, 0, image, item.getContentUri());
            }
        }
        Button apply = new Button(this);
        apply.setText(android.R.string.ok);
        apply.setOnClickListener(v -> finishWith(true));
        root.addView(apply);
        setContentView(root);
    }

    @Override
    public void onBackPressed() {
        finishWith(false);
    }

    private void finishWith(boolean apply) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT_BUNDLE, collection.getDataWithBundle());
        result.putExtra(EXTRA_RESULT_APPLY, apply);
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
