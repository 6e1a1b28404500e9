// Stand-in for XhsEmoticonsKeyboard's EmoticonsToolBarView (sj.keyboard, JitPack only, not on
// Maven Central): one button per page set, showing the set's icon; a click picks the set.
package sj.keyboard.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sj.keyboard.data.PageSetEntity;
import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.utils.imageloader.ImageBase;

public class EmoticonsToolBarView extends HorizontalScrollView {
    public interface OnToolBarItemClickListener {
        void onToolBarItemClick(PageSetEntity pageSetEntity);
    }

    private static final int SELECTED_BG = Color.parseColor("#FFE0E0E0");

    private final LinearLayout mItems;
    private OnToolBarItemClickListener mItemClickListeners;

    public EmoticonsToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        mItems.setOrientation(LinearLayout.HORIZONTAL);
        addView(mItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void addToolItemView(final PageSetEntity pageSetEntity) {
        ImageView item = new ImageView(getContext());
        int pad = EmoticonsKeyboardUtils.dip2px(getContext(), 8);
        item.setPadding(pad, pad, pad, pad);
        item.setScaleType(ImageView.ScaleType.FIT_CENTER);
        item.setTag(pageSetEntity.getUuid());
        String uri = pageSetEntity.getIconUri();
        if (ImageBase.Scheme.ofUri(uri) == ImageBase.Scheme.DRAWABLE) {
            int id = getResources().getIdentifier(ImageBase.Scheme.DRAWABLE.crop(uri), "drawable", getContext().getPackageName());
            if (id != 0) item.setImageResource(id);
        }
        if (pageSetEntity.getIconTint() != 0) item.setColorFilter(getResources().getColor(pageSetEntity.getIconTint(), null));
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListeners != null) mItemClickListeners.onToolBarItemClick(pageSetEntity);
            }
        });
        mItems.addView(item, new LinearLayout.LayoutParams(EmoticonsKeyboardUtils.dip2px(getContext(), 48), LayoutParams.MATCH_PARENT));
    }

    /** Marks the button of the set with this uuid and scrolls it into view. */
    public void setToolBtnSelect(String uuid) {
        for (int i = 0; i < mItems.getChildCount(); i++) {
            View item = mItems.getChildAt(i);
            boolean selected = uuid != null && uuid.equals(item.getTag());
            item.setBackgroundColor(selected ? SELECTED_BG : Color.TRANSPARENT);
            if (selected) smoothScrollTo(item.getLeft(), 0);
        }
    }

    public void setOnToolBarItemClickListener(OnToolBarItemClickListener listener) {
        mItemClickListeners = listener;
    }
}
