// Stand-in for XhsEmoticonsKeyboard's EmoticonsAdapter (sj.keyboard, JitPack only, not on Maven
// Central): the cells of one emoticon page; the display listener binds each cell.
package sj.keyboard.adpater;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sj.keyboard.data.EmoticonPageEntity;
import sj.keyboard.interfaces.EmoticonDisplayListener;
import sj.keyboard.utils.EmoticonsKeyboardUtils;

public class EmoticonsAdapter<T> extends BaseAdapter {
    protected final Context mContext;
    protected final EmoticonPageEntity<T> mEmoticonPageEntity;
    protected EmoticonDisplayListener<Object> mOnDisPlayListener;

    public EmoticonsAdapter(Context context, EmoticonPageEntity<T> emoticonPageEntity) {
        mContext = context;
        mEmoticonPageEntity = emoticonPageEntity;
    }

    public void setOnDisPlayListener(EmoticonDisplayListener listener) {
        @SuppressWarnings("unchecked") EmoticonDisplayListener<Object> l = listener;
        mOnDisPlayListener = l;
    }

    private int emoticonCount() {
        List<T> list = mEmoticonPageEntity.getEmoticonList();
        return list == null ? 0 : list.size();
    }

    /** FOLLOW adds the delete cell after the last emoticon; LAST fills the grid and ends with it. */
    @Override
    public int getCount() {
        switch (mEmoticonPageEntity.getDelBtnStatus()) {
            case FOLLOW: return emoticonCount() + 1;
            case LAST: return Math.max(emoticonCount() + 1, mEmoticonPageEntity.getLine() * mEmoticonPageEntity.getRow());
            default: return emoticonCount();
        }
    }

    @Override
    public Object getItem(int position) {
        return position < emoticonCount() ? mEmoticonPageEntity.getEmoticonList().get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    protected boolean isDelBtn(int position) {
        return mEmoticonPageEntity.getDelBtnStatus() != EmoticonPageEntity.DelBtnStatus.GONE && position == getCount() - 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LinearLayout root = new LinearLayout(mContext);
            root.setGravity(Gravity.CENTER);
            int size = EmoticonsKeyboardUtils.dip2px(mContext, 40);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            TextView emoticon = new TextView(mContext);
            emoticon.setGravity(Gravity.CENTER);
            emoticon.setTextSize(24);
            root.addView(emoticon, new LinearLayout.LayoutParams(size, size));
            viewHolder.rootView = root;
            viewHolder.ly_root = root;
            viewHolder.iv_emoticon = emoticon;
            root.setTag(viewHolder);
            convertView = root;
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A reused cell starts blank, so cells past the emoticons stay empty.
        viewHolder.iv_emoticon.setText(null);
        viewHolder.iv_emoticon.setBackground(null);
        viewHolder.rootView.setOnClickListener(null);
        if (mOnDisPlayListener != null) {
            mOnDisPlayListener.onBindView(position, parent, viewHolder, getItem(position), isDelBtn(position));
        }
        return convertView;
    }

    public static class ViewHolder {
        public View rootView;
        public LinearLayout ly_root;
        public TextView iv_emoticon;
    }
}
