// Stand-in for XhsEmoticonsKeyboard's EmoticonPageSetEntity (sj.keyboard, JitPack only, not on
// Maven Central): a set of emoticon grid pages cut from one list.
package sj.keyboard.data;

import java.util.ArrayList;
import java.util.List;

import sj.keyboard.interfaces.PageViewInstantiateListener;

public class EmoticonPageSetEntity<T> extends PageSetEntity<EmoticonPageEntity> {
    final int mLine;
    final int mRow;
    final EmoticonPageEntity.DelBtnStatus mDelBtnStatus;
    final ArrayList<T> mEmoticonList;

    public EmoticonPageSetEntity(Builder<T> builder) {
        super(builder);
        mLine = builder.line;
        mRow = builder.row;
        mDelBtnStatus = builder.delBtnStatus;
        mEmoticonList = builder.emoticonList;
    }

    public int getLine() { return mLine; }
    public int getRow() { return mRow; }
    public EmoticonPageEntity.DelBtnStatus getDelBtnStatus() { return mDelBtnStatus; }
    public ArrayList<T> getEmoticonList() { return mEmoticonList; }

    public static class Builder<T> extends PageSetEntity.Builder<EmoticonPageEntity> {
        protected int line;
        protected int row;
        protected EmoticonPageEntity.DelBtnStatus delBtnStatus = EmoticonPageEntity.DelBtnStatus.GONE;
        protected ArrayList<T> emoticonList;
        protected PageViewInstantiateListener pageViewInstantiateListener;

        public Builder setLine(int line) { this.line = line; return this; }
        public Builder setRow(int row) { this.row = row; return this; }
        public Builder setShowDelBtn(EmoticonPageEntity.DelBtnStatus status) { delBtnStatus = status; return this; }
        public Builder setEmoticonList(ArrayList<T> list) { emoticonList = list; return this; }
        public Builder setIPageViewInstantiateItem(PageViewInstantiateListener listener) {
            pageViewInstantiateListener = listener;
            return this;
        }

        /** Cuts the list into pages of line x row cells, one cell each kept for a delete button. */
        @Override
        @SuppressWarnings("unchecked")
        public EmoticonPageSetEntity<T> build() {
            int size = emoticonList == null ? 0 : emoticonList.size();
            int perPage = line * row - (delBtnStatus == EmoticonPageEntity.DelBtnStatus.GONE ? 0 : 1);
            if (perPage > 0) {
                for (int start = 0; start < size; start += perPage) {
                    EmoticonPageEntity<T> page = new EmoticonPageEntity<>();
                    page.setLine(line);
                    page.setRow(row);
                    page.setDelBtnStatus(delBtnStatus);
                    page.setEmoticonList(new ArrayList<>(emoticonList.subList(start, Math.min(size, start + perPage))));
                    page.setIPageViewInstantiateItem(pageViewInstantiateListener);
                    pageEntityList.add(page);
                }
            }
            pageCount = pageEntityList.size();
            return new EmoticonPageSetEntity<>(this);
        }
    }
}
