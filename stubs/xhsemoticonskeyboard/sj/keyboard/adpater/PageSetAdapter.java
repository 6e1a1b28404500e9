// Stand-in for XhsEmoticonsKeyboard's PageSetAdapter (sj.keyboard, JitPack only, not on Maven
// Central): pages every page of every page set in a row, for EmoticonsFuncView.
package sj.keyboard.adpater;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

import sj.keyboard.data.PageEntity;
import sj.keyboard.data.PageSetEntity;

public class PageSetAdapter extends PagerAdapter {
    private final ArrayList<PageSetEntity> mPageSetEntityList = new ArrayList<>();

    public ArrayList<PageSetEntity> getPageSetEntityList() { return mPageSetEntityList; }

    public void add(PageSetEntity pageSetEntity) {
        if (pageSetEntity != null) mPageSetEntityList.add(pageSetEntity);
    }

    /** The first overall page position of the set, or 0 when the set isn't held. */
    public int getPageSetStartPosition(PageSetEntity pageSetEntity) {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) {
            if (set == pageSetEntity || set.getUuid().equals(pageSetEntity.getUuid())) return count;
            count += set.getPageCount();
        }
        return 0;
    }

    public PageEntity getPageEntity(int position) {
        for (PageSetEntity set : mPageSetEntityList) {
            if (position < set.getPageCount()) return (PageEntity) set.getPageEntityList().get(position);
            position -= set.getPageCount();
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (PageSetEntity set : mPageSetEntityList) count += set.getPageCount();
        return count;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageEntity(position).instantiateItem(container, position, null);
        if (view == null) return null;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
