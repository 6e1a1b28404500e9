// Stand-in for ViewPagerIndicator's PageIndicator (com.viewpagerindicator). The build served on
// Maven Central (fr.avianey.com.viewpagerindicator:library) is typed on android.support.v4's
// ViewPager; the app uses it on AndroidX's, so this is the interface over androidx.viewpager.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();
}
