/*
 * Draws the 27 entries of LETTERS in equal slots down the view's height and maps each touch's y
 * position to a slot. While a finger is down the bar gets a light tint; entering a new slot
 * highlights its letter, calls the listener and shows the letter in the optional TextView, and a
 * release or cancel clears all of that.
 */
package com.renvenix.golo.talk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renvenix.golo.talk.R;

/**
 * 右侧A-Z/#字母索引条，触摸时把字母显示在setTextView设置的TextView上并回调监听
 */
public class SideBar extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private TextView textDialog;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 当前选中的字母下标，-1为未选中 */
	private int choose = -1;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.onTouchingLetterChangedListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// Slot height is the view height split 27 ways, e.g. 540 px gives 20 px per slot.
		float singleHeight = (float) getHeight() / LETTERS.length;
		float maxSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
		// Text is 80% of a slot but capped at 14 sp, so letters shrink on short bars and never
		// grow past 14 sp.
		paint.setTextSize(Math.min(singleHeight * 0.8f, maxSize));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? ContextCompat.getColor(getContext(), R.color.colorPrimary) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			// Centred horizontally by subtracting half the measured text width.
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2f;
			// 每格内垂直居中
			float y = singleHeight * i + singleHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int oldChoose = choose;
		// Slot index from y, e.g. y 250 on a 540-px bar gives 250 / 540 × 27 = 12.5, truncated to
		// 12, the letter M; a y below the bottom gives 27 or more and fails the range check below.
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundColor(Color.TRANSPARENT);
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(View.INVISIBLE);
			}
			invalidate();
			break;
		default:
			setBackgroundColor(0x22000000);
			// The listener fires only when the slot changes, so moving within one letter does not
			// repeat the callback.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (textDialog != null) {
					textDialog.setText(LETTERS[c]);
					textDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
