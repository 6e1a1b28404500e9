// Stand-in for XhsEmoticonsKeyboard's EmoticonsFuncView (sj.keyboard, JitPack only, not on Maven
// Central): pages through every page of a PageSetAdapter and tells the listener which set and
// which page within it shows.
package sj.keyboard.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import sj.keyboard.adpater.PageSetAdapter;
import sj.keyboard.data.PageSetEntity;

public class EmoticonsFuncView extends ViewPager {
    public interface OnEmoticonsPageViewListener {
        void emoticonSetChanged(PageSetEntity pageSetEntity);

        /** Moved within one set, from oldPosition to newPosition. */
        void playBy(int oldPosition, int newPosition, PageSetEntity pageSetEntity);

        /** Came to position of a set from another set. */
        void playTo(int position, PageSetEntity pageSetEntity);
    }

    protected PageSetAdapter mPageSetAdapter;
    protected int mCurrentPagePosition;
    private PageSetEntity mCurrentPageSet;
    private OnEmoticonsPageViewListener mOnEmoticonsPageViewListener;

    public EmoticonsFuncView(Context context) {
        this(context, null);
    }

    public EmoticonsFuncView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                checkPageChange(position);
                mCurrentPagePosition = position;
            }
        });
    }

    public void setAdapter(PageSetAdapter adapter) {
        super.setAdapter(adapter);
        mPageSetAdapter = adapter;
        mCurrentPageSet = null;
        if (adapter != null && adapter.getCount() > 0) checkPageChange(0);
    }

    public void setCurrentPageSet(PageSetEntity pageSetEntity) {
        if (mPageSetAdapter == null || mPageSetAdapter.getCount() <= 0) return;
        setCurrentItem(mPageSetAdapter.getPageSetStartPosition(pageSetEntity));
    }

    public void checkPageChange(int position) {
        if (mPageSetAdapter == null) return;
        int end = 0;
        for (PageSetEntity set : mPageSetAdapter.getPageSetEntityList()) {
            int start = end;
            end += set.getPageCount();
            if (position >= end) continue;
            if (mCurrentPageSet != set) {
                mCurrentPageSet = set;
                if (mOnEmoticonsPageViewListener != null) {
                    mOnEmoticonsPageViewListener.playTo(position - start, set);
                    mOnEmoticonsPageViewListener.emoticonSetChanged(set);
                }
            } else if (mOnEmoticonsPageViewListener != null) {
                mOnEmoticonsPageViewListener.playBy(mCurrentPagePosition - start, position - start, set);
            }
            return;
        }
    }

    public void setOnIndicatorListener(OnEmoticonsPageViewListener listener) {
        mOnEmoticonsPageViewListener = listener;
    }
}
