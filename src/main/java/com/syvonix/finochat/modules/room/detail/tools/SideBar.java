/*
 * Draws a vertical strip of distinct index letters and reports the letter under the user's finger.
 * Letters are added one at a time and kept unique; invalidate sorts them with "@" first and "#"
 * last unless setSorted(true) marks them as already ordered. Drawing and touch handling both
 * divide the view height into 27 equal cells. During a press, a background appears, the chosen
 * letter is highlighted and optionally shown in a popup TextView, and lifting or cancelling clears
 * all three.
 */
package com.syvonix.finochat.modules.room.detail.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.syvonix.finochat.sdkcommon.R;

import java.util.ArrayList;
import java.util.Collections;

public class SideBar extends View {

    private ArrayList<String> characters = new ArrayList<>();
    /**
     * Index of the highlighted letter, or -1 when none is highlighted.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView mTextDialog;
    private final int textColor = Color.rgb(33, 65, 98);
    private final int textColorSelected = Color.parseColor("#3399ff");

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    private boolean isSorted = false;

    public void setOnTouchingLetterChangedListener(
            OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public void add(String letter) {
        // Duplicates are ignored, so each letter appears once however often it is added; the list
        // is not re-sorted until invalidate runs.
        if (!characters.contains(letter)) characters.add(letter);
    }

    public void clear() {
        characters.clear();
    }

    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    public void setSorted(boolean sorted) {
        isSorted = sorted;
    }

    @Override
    public void invalidate() {
        super.invalidate();

        // Each call to invalidate re-sorts the letters first, so newly added letters are in order
        // before the next draw.
        if (characters.size() > 0 && !isSorted) {
            Collections.sort(characters, (lhs, rhs) -> {
                if (lhs.equals("@") || rhs.equals("#")) {
                    return -1;
                } else if (lhs.equals("#") || rhs.equals("@")) {
                    return 1;
                } else {
                    return lhs.compareTo(rhs);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int singleHeight = height / 27;

        if (characters.size() > 0) {

            for (int i = 0; i < characters.size(); i++) {

                paint.setColor(textColor);
                paint.setTypeface(Typeface.DEFAULT_BOLD);
                paint.setAntiAlias(true);
                // 13.3 scaled by display density, about 26.6 px at density 2.0.
                paint.setTextSize(13.3f * getContext().getResources().getDisplayMetrics().density);

                if (i == choose) {
                    paint.setColor(textColorSelected);
                    paint.setFakeBoldText(true);
                }

                float xPos = width / 2 - paint.measureText(characters.get(i)) / 2;
                // Shift binds more loosely than multiply, so the offset is (28 - count) * cell /
                // 2; with a 20 px cell and 10 letters, row i has its baseline at 20 * i + 180.
                float yPos = singleHeight * i + ((28 - characters.size()) * singleHeight >> 1);
                canvas.drawText(characters.get(i), xPos, yPos, paint);
                // Reset clears the selected color and fake bold so the next letter starts from
                // default paint settings.
                paint.reset();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = onTouchingLetterChangedListener;
        final int cellHeight = getHeight() / 27;
        // With a height of 540 the cell is 20 px, and 10 letters form a 200 px column starting at
        // 170, so a touch at y = 230 gives (230 - 170) / 200 * 10 = index 3.
        final int offsetTop = (getHeight() - characters.size() * cellHeight) / 2;
        final int singleHeight = characters.size() * cellHeight;
        // Map the touch position inside the vertically centered letter column to a letter index
        final int c = (int) ((float) ((int) y - offsetTop) / singleHeight * characters.size());

        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP and ACTION_CANCEL clear the highlight and background and hide the
                // letter popup; down and move go to default.
                setBackgroundResource(android.R.color.transparent);
                choose = -1;
                invalidate();
                if (mTextDialog != null) {
                    mTextDialog.setVisibility(INVISIBLE);
                }
                break;

            default:
                setBackgroundResource(R.drawable.sidebar_bg);
                // The listener and popup fire only when the finger enters a different letter with
                // an index inside the list; touches above or below the column keep the last
                // choice.
                if (oldChoose != c) {
                    if (c >= 0 && c < characters.size()) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(characters.get(c));
                        }
                        if (mTextDialog != null) {
                            mTextDialog.setText(characters.get(c));
                            mTextDialog.setVisibility(VISIBLE);
                        }
                        choose = c;
                        invalidate();
                    }
                }
                break;
        }
        // Every event is consumed so the strip keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }
}
