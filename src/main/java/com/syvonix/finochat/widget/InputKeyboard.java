/*
 * Builds the chat input bar on top of BaseInputKeyboard: a text field, emoji, add and send
 * buttons, and a function panel that can show an emoticon pager or a function view. The
 * constructor inflates the layout, wires the buttons and the back key, then sets up the emoticon
 * panel, the text field and the panel listeners, in that order. The panel's current key, read
 * through getFuncLayout, is the shared state: the emoji click and onFuncChange both test it
 * together with the soft-keyboard state, so the icon tracks what the next tap will do. setAdapter
 * feeds emoticon page sets to the toolbar and the pager.
 */
package com.syvonix.finochat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.syvonix.finochat.sdkcommon.R;
import com.jakewharton.rxbinding2.widget.RxTextView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sj.keyboard.widget.EmoticonsEditText;
import sj.keyboard.widget.EmoticonsFuncView;
import sj.keyboard.widget.EmoticonsIndicatorView;
import sj.keyboard.widget.EmoticonsToolBarView;
import sj.keyboard.widget.FuncLayout;

import com.trello.rxlifecycle2.kotlin.RxlifecycleKt;
import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageEntity;
import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public final class InputKeyboard extends BaseInputKeyboard {

    /**
     * Panel keys handed to FuncLayout: the emoticon view is registered under -1, and the add
     * button toggles -2.
     */
    private static int FUNC_TYPE_EMOTION = -1;
    public static int FUNC_TYPE_FUNCTION = -2;

    /**
     * Gives callers access to the two panel keys through getters.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        public final int getFUNC_TYPE_EMOTION() {
            return FUNC_TYPE_EMOTION;
        }

        public final int getFUNC_TYPE_FUNCTION() {
            return FUNC_TYPE_FUNCTION;
        }
    }

    public InputKeyboard(@NotNull final Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        // Inflation must come first, because every findViewById below, including those in the init
        // methods, looks up views from this layout.
        inflate(context, R.layout.layout_input_keyboard, this);
        ((ImageView) findViewById(R.id.btn_emoji)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // With the emoticon panel already current and no soft keyboard up, a tap switches
                // back to typing; otherwise it opens or closes the emoticon panel.
                if (getFuncLayout().getCurrentFuncKey() == InputKeyboard.Companion.getFUNC_TYPE_EMOTION()
                        && !isSoftKeyboardPopped()) {
                    EmoticonsKeyboardUtils.openSoftKeyboard((EmoticonsEditText) findViewById(R.id.et_input));
                } else {
                    toggleFuncView(InputKeyboard.Companion.getFUNC_TYPE_EMOTION());
                }
            }
        });
        ((ImageView) findViewById(R.id.btn_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                toggleFuncView(InputKeyboard.Companion.getFUNC_TYPE_FUNCTION());
            }
        });
        ((EmoticonsEditText) findViewById(R.id.et_input)).setOnBackKeyClickListener(new EmoticonsEditText.OnBackKeyClickListener() {
            @Override
            public final void onBackKeyClick() {
                // Back only acts while the function panel is showing; the lock flag is set before
                // reset, and neither runs when the panel is hidden.
                if (getFuncLayout().isShown()) {
                    setMDispatchKeyEventPreImeLock(true);
                    reset();
                }
            }
        });
        initEmoticonFuncView();
        initEditView();
        initFuncView();
    }

    @SuppressLint({"ClickableViewAccessibility"})
    private void initEditView() {
        ((EmoticonsEditText) findViewById(R.id.et_input)).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Reports the default keyboard height on every touch, before the soft keyboard
                // itself opens, and returns false so the field still gets its normal focus and
                // caret handling.
                onSoftKeyboardHeightChanged(EmoticonsKeyboardUtils.getDefKeyboardHeight(getContext()));
                return false;
            }
        });

        final EmoticonsEditText et_input = (EmoticonsEditText) findViewById(R.id.et_input);
        // RxTextView emits the current text as soon as this subscribes, so the buttons start in
        // the right state; the binding ties the subscription to this view's lifecycle.
        RxlifecycleKt.bindToLifecycle(RxTextView.textChanges(et_input),
                this).subscribe(new Consumer<CharSequence>() {
            @Override
            public final void accept(CharSequence it) {

                Button btn_send = (Button) findViewById(R.id.btn_send);
                // Send and add swap places: any text shows send and hides add, and an empty field
                // does the reverse.
                btn_send.setVisibility(it.length() > 0 ? View.VISIBLE : View.GONE);
                ImageView btn_add = (ImageView) findViewById(R.id.btn_add);
                btn_add.setVisibility(it.length() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void initEmoticonFuncView() {
        View view = View.inflate(getContext(), R.layout.view_func_emoticon, null);
        getFuncLayout().addFuncView(FUNC_TYPE_EMOTION, view);
        // The panel was inflated with no parent, so these lookups depend on addFuncView having
        // placed it inside this view's hierarchy.
        final EmoticonsFuncView view_epv = (EmoticonsFuncView) findViewById(R.id.view_epv);
        final EmoticonsIndicatorView view_eiv = (EmoticonsIndicatorView) findViewById(R.id.view_eiv);
        final EmoticonsToolBarView view_etv = (EmoticonsToolBarView) findViewById(R.id.view_etv);
        // Pager events drive the other two views: a page-set change selects the matching toolbar
        // button by uuid, and page moves are passed on to the indicator.
        view_epv.setOnIndicatorListener(new sj.keyboard.widget.EmoticonsFuncView.OnEmoticonsPageViewListener() {
            @Override
            public void emoticonSetChanged(@NotNull PageSetEntity pageSetEntity) {
                view_etv.setToolBtnSelect(pageSetEntity.getUuid());
            }

            @Override
            public void playBy(int type, int position, @NotNull PageSetEntity pageSetEntity) {
                view_eiv.playBy(type, position, pageSetEntity);
            }

            @Override
            public void playTo(int position, @NotNull PageSetEntity pageSetEntity) {
                view_eiv.playTo(position, pageSetEntity);
            }
        });
        // The reverse link: a toolbar tap jumps the pager to that page set.
        view_etv.setOnToolBarItemClickListener(new EmoticonsToolBarView.OnToolBarItemClickListener() {
            @Override
            public final void onToolBarItemClick(PageSetEntity it) {
                view_epv.setCurrentPageSet(it);
            }
        });
    }

    private void initFuncView() {
        // This view is registered as the change listener, and both panel close and panel pop call
        // onFuncChange with the current key, so the emoji icon is refreshed whichever way the
        // panel moves.
        getFuncLayout().setOnFuncChangeListener(this);
        getFuncLayout().addOnKeyBoardListener(new FuncLayout.OnFuncKeyBoardListener() {
            @Override
            public void OnFuncClose() {
                onFuncChange(getFuncLayout().getCurrentFuncKey());
            }

            @Override
            public void OnFuncPop(int height) {
                onFuncChange(getFuncLayout().getCurrentFuncKey());
            }
        });
    }

    public final Button getBtnSend() {
        return (Button) findViewById(R.id.btn_send);
    }

    @NotNull
    @Override
    public EmoticonsEditText getEmotionEditText() {
        return (EmoticonsEditText) findViewById(R.id.et_input);
    }

    @NotNull
    @Override
    public FuncLayout getFuncLayout() {
        View view = this.findViewById(R.id.funcLayout);
        return (FuncLayout) view;
    }

    @Override
    public void onFuncChange(int key) {
        super.onFuncChange(key);
        // Same test as the emoji button's click: while the emoticon panel is current and the soft
        // keyboard is not up, the button shows one selector, and the emoji selector otherwise.
        if (getFuncLayout().getCurrentFuncKey() == FUNC_TYPE_EMOTION && !isSoftKeyboardPopped()) {
            ((ImageView) findViewById(R.id.btn_emoji)).setImageResource(R.drawable.selector_voice_keyboard);
        } else {
            ((ImageView) findViewById(R.id.btn_emoji)).setImageResource(R.drawable.selector_emoji);
        }
    }

    @Override
    public void setAdapter(@Nullable PageSetAdapter adapter) {
        // A null adapter adds no toolbar items but is still passed to the pager. Each page set is
        // appended to whatever tool items the toolbar already holds.
        if (adapter != null) {
            ArrayList<PageSetEntity> pageSetEntities = adapter.getPageSetEntityList();
            if (pageSetEntities != null) {
                for (PageSetEntity pageSetEntity : pageSetEntities) {
                    EmoticonsToolBarView view_etv = (EmoticonsToolBarView) findViewById(R.id.view_etv);
                    view_etv.addToolItemView(pageSetEntity);
                }
            }
        }
        EmoticonsFuncView view_epv = (EmoticonsFuncView) findViewById(R.id.view_epv);
        view_epv.setAdapter(adapter);
    }
}
