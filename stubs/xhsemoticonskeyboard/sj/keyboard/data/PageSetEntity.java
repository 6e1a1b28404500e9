// Stand-in for XhsEmoticonsKeyboard's PageSetEntity (sj.keyboard, JitPack only, not on Maven
// Central): a named set of pages with its toolbar icon.
package sj.keyboard.data;

import java.util.LinkedList;
import java.util.UUID;

public class PageSetEntity<T extends PageEntity> {
    protected final String uuid = UUID.randomUUID().toString();
    protected final int mPageCount;
    protected final boolean mIsShowIndicator;
    protected final LinkedList<T> mPageEntityList;
    protected final String mIconUri;
    protected final String mSetName;
    protected final int mIconTint;

    public PageSetEntity(Builder<?> builder) {
        mPageCount = builder.pageCount;
        mIsShowIndicator = builder.isShowIndicator;
        mPageEntityList = new LinkedList<>();
        for (Object page : builder.pageEntityList) {
            @SuppressWarnings("unchecked") T t = (T) page;
            mPageEntityList.add(t);
        }
        mIconUri = builder.iconUri;
        mSetName = builder.setName;
        mIconTint = builder.iconTint;
    }

    public String getUuid() { return uuid; }
    public int getPageCount() { return mPageEntityList == null ? 0 : mPageEntityList.size(); }
    public LinkedList<T> getPageEntityList() { return mPageEntityList; }
    public String getIconUri() { return mIconUri; }
    public String getSetName() { return mSetName; }
    /** The colour resource the toolbar icon is tinted with, 0 for none. */
    public int getIconTint() { return mIconTint; }
    public boolean isShowIndicator() { return mIsShowIndicator; }

    public static class Builder<T extends PageEntity> {
        protected int pageCount;
        protected boolean isShowIndicator = true;
        protected LinkedList<T> pageEntityList = new LinkedList<>();
        protected String iconUri;
        protected String setName;
        protected int iconTint;

        public Builder setShowIndicator(boolean showIndicator) { isShowIndicator = showIndicator; return this; }
        public Builder setIconUri(String iconUri) { this.iconUri = iconUri; return this; }
        public Builder setIconTint(int colorRes) { iconTint = colorRes; return this; }
        public Builder setSetName(String setName) { this.setName = setName; return this; }
        public Builder addPageEntity(T pageEntity) { pageEntityList.add(pageEntity); return this; }

        public PageSetEntity<T> build() { return new PageSetEntity<>(this); }
    }
}
