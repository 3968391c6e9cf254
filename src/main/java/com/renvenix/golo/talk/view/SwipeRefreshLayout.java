/*
 * Lays out its first child to fill the padded area and decides, from the touch stream, whether a
 * vertical drag belongs to the child or starts a refresh. onInterceptTouchEvent and onTouchEvent
 * share initialY and beingDragged through startDragIfNeeded; once dragging, onTouchEvent turns
 * finger travel into dragDistance and indicatorOffset, and dispatchDraw paints a white circle
 * holding the progress drawable at that offset over the child. While refreshing, both touch
 * handlers return false so touches go to the child, until setRefreshing(false) calls reset.
 */
package com.renvenix.golo.talk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CircularProgressDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 上下双向刷新布局，包裹一个可滚动的子View（RecyclerView）：
 * 子View已到顶部时下拉刷新（TOP），已到底部时上拉刷新（BOTTOM），由setDirection决定允许的方向。
 * 拉动超过触发距离后松手即进入刷新并回调OnRefreshListener，刷新中显示一个圆形进度指示器，
 * 直到setRefreshing(false)。
 */
public class SwipeRefreshLayout extends ViewGroup {
	/**
	 * Only half of the finger's travel counts, so reaching the trigger takes twice the trigger
	 * distance of movement.
	 */
	private static final float DRAG_RATE = 0.5f;
	private static final int CIRCLE_DIAMETER_DP = 40;
	private static final int TRIGGER_DISTANCE_DP = 64;

	private View target;
	private OnRefreshListener listener;
	/**
	 * Allowed directions; BOTH lets either end start a drag.
	 */
	private SwipeRefreshLayoutDirection direction = SwipeRefreshLayoutDirection.TOP;
	/** 当前拉动或刷新的方向（TOP或BOTTOM） */
	private SwipeRefreshLayoutDirection current = SwipeRefreshLayoutDirection.TOP;
	private boolean refreshing;
	private boolean beingDragged;
	/**
	 * The y the drag is measured from; startDragIfNeeded shifts it by touchSlop so the drag starts
	 * at zero instead of jumping.
	 */
	private float initialY;
	private float dragDistance;
	/** 指示器从边缘拉出的距离，0为隐藏 */
	private float indicatorOffset;
	/** 底部指示器所在位置的上限（px），0为不限 */
	private int refreshPosition;

	private final int touchSlop;
	private final int circleSize;
	private final int triggerDistance;
	private final int restOffset;
	private final CircularProgressDrawable progress;
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		circleSize = (int) (CIRCLE_DIAMETER_DP * density);
		triggerDistance = (int) (TRIGGER_DISTANCE_DP * density);
		// The resting offset while refreshing is the circle plus a 16 dp gap, e.g. at density 2.0
		// that is 80 + 32 = 112 px from the edge.
		restOffset = circleSize + (int) (16 * density);
		progress = new CircularProgressDrawable(context);
		progress.setStyle(CircularProgressDrawable.DEFAULT);
		// The callback lets the drawable's animation invalidate this view; verifyDrawable accepts
		// it below for the same reason.
		progress.setCallback(this);
		circlePaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		// A 1 dp stroke for the circle's outline.
		borderPaint.setStrokeWidth(density);
		borderPaint.setColor(0x33000000);
	}

	public interface OnRefreshListener {
		void onRefresh(SwipeRefreshLayoutDirection direction);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setColorSchemeResources(int... colorResIds) {
		int[] colors = new int[colorResIds.length];
		for (int i = 0; i < colorResIds.length; i++) {
			colors[i] = ContextCompat.getColor(getContext(), colorResIds[i]);
		}
		progress.setColorSchemeColors(colors);
	}

	public void setDirection(SwipeRefreshLayoutDirection direction) {
		this.direction = direction;
		// With BOTH, current keeps its last value until a drag picks a side; a single direction
		// fixes current, so setRefreshing(true) draws at that edge.
		if (direction != SwipeRefreshLayoutDirection.BOTH) {
			current = direction;
		}
	}

	/**
	 * 底部刷新指示器显示位置的上限（如屏幕高度），布局比它高时指示器停在该位置而不是布局底部
	 */
	public void setRefreshPosition(int position) {
		refreshPosition = position;
		invalidate();
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	/**
	 * 代码设置刷新状态，不回调监听
	 */
	public void setRefreshing(boolean refreshing) {
		// A call that matches the current state does nothing, so the spinner is not restarted.
		if (refreshing == this.refreshing) {
			return;
		}
		if (refreshing) {
			startRefresh(false);
		} else {
			reset();
		}
	}

	/**
	 * notify is true only for a release past the trigger, so refreshes started from code do not
	 * call the listener.
	 */
	private void startRefresh(boolean notify) {
		refreshing = true;
		beingDragged = false;
		// Jumps to the resting offset and shows a fixed 80% arc, without the arrow, while
		// spinning.
		indicatorOffset = restOffset;
		progress.setArrowEnabled(false);
		progress.setStartEndTrim(0f, 0.8f);
		progress.start();
		invalidate();
		if (notify && listener != null) {
			listener.onRefresh(current);
		}
	}

	private void reset() {
		refreshing = false;
		beingDragged = false;
		progress.stop();
		dragDistance = 0;
		// A zero offset makes dispatchDraw skip the indicator entirely.
		indicatorOffset = 0;
		invalidate();
	}

	private void ensureTarget() {
		// Only the first child is used, and it is cached once found.
		if (target == null && getChildCount() > 0) {
			target = getChildAt(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		ensureTarget();
		if (target != null) {
			// The child gets exactly this layout's size minus padding, whatever its own layout
			// params ask for.
			target.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		ensureTarget();
		if (target != null) {
			target.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + target.getMeasuredWidth(), getPaddingTop() + target.getMeasuredHeight());
		}
	}

	private boolean allows(SwipeRefreshLayoutDirection d) {
		return direction == d || direction == SwipeRefreshLayoutDirection.BOTH;
	}

	/**
	 * 超过touchSlop且子View在该方向已滚到尽头时开始拉动
	 */
	private void startDragIfNeeded(float y) {
		if (beingDragged) {
			return;
		}
		float dy = y - initialY;
		// Pulling down needs the child to be unable to scroll further up (canScrollVertically(-1)
		// false); pulling up needs it unable to scroll further down.
		if (dy > touchSlop && allows(SwipeRefreshLayoutDirection.TOP) && !target.canScrollVertically(-1)) {
			current = SwipeRefreshLayoutDirection.TOP;
			// Example: slop 16, a down at 100 and a move to 120 give initialY 116, so the drag
			// counts 4 px rather than 20 before DRAG_RATE.
			initialY += touchSlop;
			beingDragged = true;
		} else if (dy < -touchSlop && allows(SwipeRefreshLayoutDirection.BOTTOM) && !target.canScrollVertically(1)) {
			current = SwipeRefreshLayoutDirection.BOTTOM;
			initialY -= touchSlop;
			beingDragged = true;
		}
		if (beingDragged) {
			progress.setArrowEnabled(true);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ensureTarget();
		// While disabled or refreshing nothing is intercepted, so the child scrolls normally.
		if (!isEnabled() || refreshing || target == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfNeeded(ev.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		// Once this returns true the child gets a cancel and the rest of the gesture goes to
		// onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		ensureTarget();
		if (!isEnabled() || refreshing || target == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			initialY = ev.getY();
			beingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfNeeded(ev.getY());
			if (beingDragged) {
				// Example: initialY 116 and y 316 give dy 100 for TOP; at density 2.0 the trigger
				// is 128 px, so percent is about 0.78.
				float dy = (ev.getY() - initialY) * DRAG_RATE;
				// Moving back past the start clamps to 0 instead of going negative; for BOTTOM the
				// sign is flipped so that pulling up counts as positive.
				dragDistance = Math.max(0f, current == SwipeRefreshLayoutDirection.TOP ? dy : -dy);
				// The circle follows the drag but stops at restOffset.
				indicatorOffset = Math.min(dragDistance, restOffset);
				float percent = Math.min(1f, dragDistance / triggerDistance);
				progress.setStartEndTrim(0f, 0.8f * percent);
				progress.setArrowScale(percent);
				progress.setProgressRotation(0.5f * dragDistance / triggerDistance);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// A release past the trigger starts the refresh and calls the listener; a shorter pull
			// snaps back through reset.
			if (beingDragged && dragDistance >= triggerDistance) {
				startRefresh(true);
			} else {
				reset();
			}
			return false;
		case MotionEvent.ACTION_CANCEL:
			reset();
			return false;
		}
		// Returning true, including on the down, keeps the gesture coming to this handler when no
		// child consumed it.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (indicatorOffset <= 0) {
			return;
		}
		// The bottom edge used is refreshPosition when it is set and smaller than the height, e.g.
		// height 2000 and position 1200 use 1200.
		int bottomEdge = refreshPosition > 0 ? Math.min(getHeight(), refreshPosition) : getHeight();
		int left = (getWidth() - circleSize) / 2;
		// For TOP the circle slides in from above the top edge, and for BOTTOM it sits offset
		// above the bottom edge; at offset 112 with an 80-px circle, TOP gives 32 and BOTTOM gives
		// 1200 − 112 = 1088.
		int top = (int) (current == SwipeRefreshLayoutDirection.TOP ? indicatorOffset - circleSize : bottomEdge - indicatorOffset);
		float radius = circleSize / 2f;
		canvas.drawCircle(left + radius, top + radius, radius, circlePaint);
		// Fill first, then the thin outline over it, then the progress arc on top.
		canvas.drawCircle(left + radius, top + radius, radius, borderPaint);
		progress.setBounds(left, top, left + circleSize, top + circleSize);
		progress.draw(canvas);
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return who == progress || super.verifyDrawable(who);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the spinner so that its animation does not keep running after the view is
		// detached.
		progress.stop();
	}
}
