/*
 * getItemOffsets reserves room after each item equal to the divider's intrinsic height when
 * vertical or its width otherwise, and onDraw paints the divider into that room for every attached
 * child. Any orientation other than VERTICAL is treated as horizontal. The drawable comes either
 * from the theme or from the caller.
 */
package com.renvenix.golo.talk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView分割线，默认取主题的android:listDivider，orientation同LinearLayoutManager
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	private Drawable divider;
	private int orientation;

	public DividerItemDecoration(Context context, int orientation) {
		// Reads listDivider from the context's theme; the TypedArray is recycled right after the
		// drawable is taken from it.
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		a.recycle();
		this.orientation = orientation;
	}

	public DividerItemDecoration(Context context, int orientation, Drawable divider) {
		this.divider = divider;
		this.orientation = orientation;
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			drawVertical(c, parent);
		} else {
			drawHorizontal(c, parent);
		}
	}

	/**
	 * 每一项下方画一条横线
	 */
	private void drawVertical(Canvas c, RecyclerView parent) {
		// The line spans the parent's width minus its padding, so it does not run under the padded
		// edges.
		int left = parent.getPaddingLeft();
		int right = parent.getWidth() - parent.getPaddingRight();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Placed after the child's bottom margin and shifted by translationY, so the line
			// follows an item while it is moving.
			int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
			divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
			divider.draw(c);
		}
	}

	/**
	 * 每一项右侧画一条竖线
	 */
	private void drawHorizontal(Canvas c, RecyclerView parent) {
		int top = parent.getPaddingTop();
		int bottom = parent.getHeight() - parent.getPaddingBottom();
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			// Mirrors the vertical case on the x axis: the line starts after the right margin and
			// follows translationX.
			int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
			divider.setBounds(left, top, left + divider.getIntrinsicWidth(), bottom);
			divider.draw(c);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// The offset is added to every item, including the last, so the last item also gets a
			// gap after it.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
}
