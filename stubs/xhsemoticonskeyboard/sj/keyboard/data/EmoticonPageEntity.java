// Stand-in for XhsEmoticonsKeyboard's EmoticonPageEntity (sj.keyboard, JitPack only, not on Maven
// Central): one grid page of emoticons, line rows by row columns, with an optional delete cell.
package sj.keyboard.data;

import java.util.List;

public class EmoticonPageEntity<T> extends PageEntity<EmoticonPageEntity> {
    /** Where the delete cell goes: none, right after the last emoticon, or in the last cell. */
    public enum DelBtnStatus { GONE, FOLLOW, LAST }

    private List<T> mEmoticonList;
    private int mLine;
    private int mRow;
    private DelBtnStatus mDelBtnStatus = DelBtnStatus.GONE;

    public List<T> getEmoticonList() { return mEmoticonList; }
    public void setEmoticonList(List<T> emoticonList) { mEmoticonList = emoticonList; }
    public int getLine() { return mLine; }
    public void setLine(int line) { mLine = line; }
    public int getRow() { return mRow; }
    public void setRow(int row) { mRow = row; }
    public DelBtnStatus getDelBtnStatus() { return mDelBtnStatus; }
    public void setDelBtnStatus(DelBtnStatus status) { mDelBtnStatus = status; }
}
