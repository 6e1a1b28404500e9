/*
 * Runs the network-disk file search screen. The search box text is built from SearchContentItem
 * tags followed by free input, a FileSearchFragment in the container shows results, and a cancel
 * button closes the screen. onCreate must run initViewModel first, because every listener and
 * observer reads searchViewModel through getViewModel, which throws while it is unset. Typing,
 * Enter and Delete feed the view model. Its search content items flow back through observeResults,
 * which rewrites the box and reapplies the file type. The controller's spaceFiles, isEmpty and
 * isInSearchHome LiveData are shared state that resetSearch returns to the search-home view.
 */
package com.syvonix.finochat.netdisk.search.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProviders;
import androidx.lifecycle.MutableLiveData;

import com.syvonix.finochat.model.space.SpaceFile;
import com.syvonix.finochat.modules.base.BaseActivity;
import com.syvonix.finochat.netdisk.R;
import com.syvonix.finochat.netdisk.search.model.FileSearchState;
import com.syvonix.finochat.netdisk.search.model.SearchContentItem;
import com.syvonix.finochat.netdisk.filesearch.FileSearchViewModel;
import com.syvonix.finochat.utils.Utils;
import com.syvonix.utility.utils.ActivityKt;
import com.syvonix.utility.utils.ResourceKt;
import com.syvonix.utility.views.ClearableEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import io.reactivex.functions.Consumer;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.TuplesKt;
import kotlin.Unit;

public final class FileSearchActivity extends BaseActivity {
    /**
     * Lazily created map from view id to the result of findViewById, filled by
     * _$_findCachedViewById and emptied by _$_clearFindViewByIdCache.
     */
    private HashMap viewCache;
    /**
     * Set once in initViewModel, and every read goes through a null check that throws, so any path
     * that reaches it before onCreate's initViewModel fails at once.
     */
    private FileSearchViewModel searchViewModel;

    /**
     * Shared entry point for opening this screen through Launcher.start.
     */
    public static final Launcher launcher = new Launcher(null);

    /**
     * Static accessor that lets the anonymous listeners and the observer reach the view model; it
     * throws the uninitialized-property exception instead of returning null.
     */
    public static final FileSearchViewModel getViewModel(FileSearchActivity fileSearchActivity) {
        FileSearchViewModel fileSearchViewModel = fileSearchActivity.searchViewModel;
        if (fileSearchViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        return fileSearchViewModel;
    }

    /**
     * Returns the screen to its search-home state: results emptied, the empty flag cleared and
     * search home marked active.
     */
    private final void resetSearch() {
        FileSearchViewModel fileSearchViewModel = this.searchViewModel;
        if (fileSearchViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        FileSearchState controller = fileSearchViewModel.getController();
        ArrayList<SpaceFile> files = (ArrayList) controller.getSpaceFiles().getValue();
        if (files != null) {
            // The list is cleared in place, so observers holding the same list see no change until
            // the value is posted again.
            files.clear();
        }
        MutableLiveData spaceFiles = controller.getSpaceFiles();
        // Posting the same, now empty, list makes LiveData notify observers; postValue delivers it
        // later on the main thread, while the two setValue calls below take effect immediately.
        spaceFiles.postValue(spaceFiles.getValue());
        controller.isEmpty().setValue(false);
        controller.getIsInSearchHome().setValue(true);
    }

    /**
     * Returns false when the view model cannot initialise from the launching intent, which makes
     * onCreate finish; both createViewModel calls return the same activity-scoped instance, so the
     * intent is applied to the stored view model.
     */
    private final boolean initViewModel() {
        this.searchViewModel = createViewModel();
        return createViewModel().initFromIntent(getIntent());
    }

    /**
     * Subscribes the search box to the controller's search content items, so tags and input
     * changed elsewhere are rendered in the box.
     */
    private final void observeResults() {
        final FileSearchViewModel fileSearchViewModel = this.searchViewModel;
        if (fileSearchViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        // Shows the search content items in the search box, coloring the non-input parts
        final class SearchContentObserver extends Lambda implements kotlin.jvm.functions.Function1 {
            SearchContentObserver() {
                super(1);
            }

            /**
             * Concatenates every item's content and colours the span from 0 up to the summed
             * length of the non-input items; for example, tags "PDF" and "Image" followed by input
             * "rep" give "PDFImagerep" with the first 8 characters coloured.
             */
            public final void render(ArrayList<SearchContentItem> items) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                Intrinsics.checkExpressionValueIsNotNull(items, "it");
                Iterator<SearchContentItem> iterator = items.iterator();
                int i = 0;
                while (iterator.hasNext()) {
                    SearchContentItem next = iterator.next();
                    spannableStringBuilder.append(next.getContent());
                    if (!next.isInput()) {
                        i += next.getContent().length();
                    }
                }
                // If every item is input, i stays 0 and the span covers nothing.
                spannableStringBuilder.setSpan(new ForegroundColorSpan(ResourceKt.attrColor(FileSearchActivity.this, R.attr.TP_color_normal)), 0, i, 33);
                ClearableEditText clearableEditText = (ClearableEditText) FileSearchActivity.this._$_findCachedViewById(R.id.edtSearch);
                Intrinsics.checkExpressionValueIsNotNull(clearableEditText, "edtSearch");
                // Setting the text fires the textChanges subscription in bindListeners, which
                // pushes the whole rendered string back through setInputText.
                clearableEditText.setText(spannableStringBuilder);
                ((ClearableEditText) FileSearchActivity.this._$_findCachedViewById(R.id.edtSearch)).setSelection(spannableStringBuilder.length());
                // The file-type filter is reapplied after every change to the items.
                FileSearchActivity.getViewModel(FileSearchActivity.this).applyFileType();
            }

            @Override
            public Object invoke(Object o) {
                render((ArrayList) o);
                return Unit.INSTANCE;
            }
        }
        observe(fileSearchViewModel.getController().getSearchContentItems(), new SearchContentObserver());
    }

    private final void showSearchFragment() {
        // The fragment is only added when the container is empty, so a fragment the fragment
        // manager restores after recreation is not joined by a second instance.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            Integer.valueOf(ActivityKt.replaceFragment(this, R.id.container, FileSearchFragment.Companion.newInstance()));
        }
    }

    @SuppressLint("CheckResult")
    private final void bindListeners() {
        // Each text change copies the full box text into the view model; RxTextView.textChanges
        // also emits the current text as soon as it is subscribed.
        com.jakewharton.rxbinding2.widget.RxTextView.textChanges((ClearableEditText) _$_findCachedViewById(R.id.edtSearch))
                .compose(bindToLifecycle()).subscribe(new Consumer<CharSequence>() {
            @Override
            public final void accept(CharSequence sequence) {
                FileSearchViewModel viewModel = FileSearchActivity.getViewModel(FileSearchActivity.this);
                AppCompatEditText editText = (ClearableEditText) FileSearchActivity.this._$_findCachedViewById(R.id.edtSearch);
                Intrinsics.checkExpressionValueIsNotNull(editText, "edtSearch");
                viewModel.setInputText(String.valueOf(editText.getText()));
                // An empty box, including that first empty emission, also clears the filters.
                if (sequence == null || sequence.length() == 0) {
                    FileSearchActivity.getViewModel(FileSearchActivity.this).clearFilters();
                }
            }
        });
        ((ClearableEditText) _$_findCachedViewById(R.id.edtSearch)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public final boolean onKey(View view, int keyCode, KeyEvent event) {
                // A key listener runs before the edit text handles the key, and returning false
                // lets the edit text still process it.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Intrinsics.checkExpressionValueIsNotNull(event, "event");
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Enter on key-down turns the current input into a tag and then reapplies
                        // the file type; the matching key-up is ignored.
                        FileSearchActivity.getViewModel(FileSearchActivity.this).updateInputTag();
                        FileSearchActivity.getViewModel(FileSearchActivity.this).applyFileType();
                        return false;
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    Intrinsics.checkExpressionValueIsNotNull(event, "event");
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        FileSearchViewModel viewModel = FileSearchActivity.getViewModel(FileSearchActivity.this);
                        EditText editText = (ClearableEditText) FileSearchActivity.this._$_findCachedViewById(R.id.edtSearch);
                        Intrinsics.checkExpressionValueIsNotNull(editText, "edtSearch");
                        // The cursor position is read before the deletion is applied, so the view
                        // model sees where the cursor stood when Delete was pressed.
                        viewModel.removeTagAt(editText.getSelectionStart());
                    }
                }
                return false;
            }
        });
        ((TextView) _$_findCachedViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cancel closes the screen directly, without the reset step that onBackPressed can
                // take.
                FileSearchActivity.this.finish();
            }
        });
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the cached view for an id, looking it up with findViewById on a miss; a null result
     * is stored too, but since get then returns null the lookup repeats on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view != null) {
            return view;
        }
        View findViewById = findViewById(i);
        this.viewCache.put(Integer.valueOf(i), findViewById);
        return findViewById;
    }

    public boolean dispatchTouchEvent(@NotNull MotionEvent motionEvent) {
        Intrinsics.checkParameterIsNotNull(motionEvent, "event");
        // Actions other than 0 go to the window first and reach onTouchEvent only if the window
        // did not consume them.
        if (motionEvent.getAction() != 0) {
            if (getWindow().superDispatchTouchEvent(motionEvent) || onTouchEvent(motionEvent)) {
                return true;
            }
            return false;
        } else if (Utils.isEventOutSideView((ClearableEditText) _$_findCachedViewById(R.id.edtSearch), motionEvent)) {
            ActivityKt.hideSoftInput(this);
            return super.dispatchTouchEvent(motionEvent);
        } else {
            resetSearch();
            return super.dispatchTouchEvent(motionEvent);
        }
    }

    /**
     * Returns the view model scoped to this activity, and repeated calls return the same instance
     * while the activity's ViewModelStore lives.
     */
    @NotNull
    public final FileSearchViewModel createViewModel() {
        ViewModel viewModel = ViewModelProviders.of(this).get(FileSearchViewModel.class);
        Intrinsics.checkExpressionValueIsNotNull(viewModel, "ViewModelProviders.of(th…rchViewModel::class.java)");
        return (FileSearchViewModel) viewModel;
    }

    public boolean onOptionsItemSelected(@NotNull MenuItem menuItem) {
        Intrinsics.checkParameterIsNotNull(menuItem, "item");
        // Only this item id triggers the back logic, yet the method reports every item as handled.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return true;
    }

    public void onBackPressed() {
        FileSearchViewModel fileSearchViewModel = this.searchViewModel;
        if (fileSearchViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        }
        // A null isInSearchHome compares unequal to true, so back resets instead of finishing.
        if (Intrinsics.areEqual((Boolean) fileSearchViewModel.getController().getIsInSearchHome().getValue(), Boolean.valueOf(true))) {
            finish();
        } else {
            // Back from a results view returns to search home first, and a second back then
            // finishes.
            resetSearch();
        }
    }

    /**
     * The order matters: the layout comes before any view lookup, and the view model before the
     * listeners and the observer, because both read it through getViewModel.
     */
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.fc_activity_file_search);
        if (!initViewModel()) {
            finish();
            // Returning here means no listener is bound when the view model could not read the
            // intent.
            return;
        }
        showSearchFragment();
        bindListeners();
        observeResults();
    }

    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Public constructor taking an unused marker, which the static launcher field calls with
         * null.
         */
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Opens FileSearchActivity from the given context, putting userId in the intent under the
         * key EXTRA_USER_ID.
         */
        public final void start(@NotNull Context context, @NotNull String userId) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(userId, "userId");
            AnkoInternals.internalStartActivity(context, FileSearchActivity.class, new kotlin.Pair[]{TuplesKt.to("EXTRA_USER_ID", userId)});
        }
    }
}
