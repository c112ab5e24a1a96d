/*
 * Draws the alphabet list as evenly spaced letters in a narrow vertical bar and turns touches into
 * letter choices. A touch's Y position maps to an index into alphabet. When that index changes,
 * the listener and the optional popup text get the letter and the chosen letter is redrawn in
 * blue; lifting or cancelling clears the choice.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 好友列表右侧的字母索引栏
 * <p>
 * The listener always receives an element of {@link #alphabet} itself, never a copy, because the
 * lists look letters up with SparseArray.indexOfValue, which compares references.
 */
public class SideBar extends View {

	/**
	 * "☆" (back to top), A to Z, and "#" for names that do not start with a letter. Every value
	 * PinYinUtil.getAlphaToUpperCase returns must be in this list.
	 */
	public static List<String> alphabet = new ArrayList<String>(Arrays.asList("☆", "A", "B", "C", "D", "E",
			"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#"));

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private int choose = -1;// 当前按下的字母
	private Paint paint = new Paint();
	private TextView mTextDialog;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 按下时显示当前字母的提示框
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gets a narrow bar of 30dp instead of the whole parent width.
		int width = (int) (30 * getResources().getDisplayMetrics().density);
		int mode = MeasureSpec.getMode(widthMeasureSpec);
		if (mode == MeasureSpec.EXACTLY) {
			width = MeasureSpec.getSize(widthMeasureSpec);
		} else if (mode == MeasureSpec.AT_MOST) {
			// AT_MOST keeps the 30dp default unless the parent allows less.
			width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
		}
		setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Integer division: 560px over 28 entries gives 20px per slot.
		int singleHeight = height / alphabet.size();
		// Letters fill 80% of a slot but never exceed 14sp.
		float textSize = Math.min(singleHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity);

		for (int i = 0; i < alphabet.size(); i++) {
			paint.setColor(Color.parseColor("#666666"));
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setAntiAlias(true);
			paint.setTextSize(textSize);
			if (i == choose) {
				paint.setColor(Color.parseColor("#00a2ff"));
				paint.setFakeBoldText(true);
			}
			// 字母水平居中，纵向按等分排列
			float xPos = width / 2 - paint.measureText(alphabet.get(i)) / 2;
			// The baseline sits at the bottom of slot i, so letter 0 is drawn at y = singleHeight.
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(alphabet.get(i), xPos, yPos, paint);
			// Reset so the next letter does not inherit the blue colour and fake bold of the
			// chosen one.
			paint.reset();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		final int oldChoose = choose;
		// 按下位置对应的字母下标
		final int c = (int) (event.getY() / getHeight() * alphabet.size());

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		// Covers down and move events.
		default:
			setBackgroundColor(Color.parseColor("#20000000"));
			// Fires only when the letter changes, so dragging within one slot sends a single
			// callback; indexes outside the list, from touches above or below the bar, are
			// skipped.
			if (oldChoose != c && c >= 0 && c < alphabet.size()) {
				String letter = alphabet.get(c);
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(letter);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(letter);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps the bar receiving the rest of each gesture.
		return true;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
