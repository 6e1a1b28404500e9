// Stand-in for XhsEmoticonsKeyboard's PageEntity (sj.keyboard, JitPack only, not on Maven
// Central): one page of a page set, holding its view once built.
package sj.keyboard.data;

import android.view.View;
import android.view.ViewGroup;

import sj.keyboard.interfaces.PageViewInstantiateListener;

public class PageEntity<T extends PageEntity> implements PageViewInstantiateListener<T> {
    protected View mRootView;
    protected PageViewInstantiateListener<T> mPageViewInstantiateListener;

    public View getRootView() { return mRootView; }

    public void setRootView(View rootView) { mRootView = rootView; }

    public void setIPageViewInstantiateItem(PageViewInstantiateListener<T> listener) {
        mPageViewInstantiateListener = listener;
    }

    /** The listener builds the view when one is set; else the view already held is used. */
    @Override
    @SuppressWarnings("unchecked")
    public View instantiateItem(ViewGroup container, int position, T pageEntity) {
        if (mPageViewInstantiateListener != null) {
            return mPageViewInstantiateListener.instantiateItem(container, position, (T) this);
        }
        return getRootView();
    }
}
