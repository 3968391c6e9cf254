/*
 * Each frame, applyTransformation first reports the interpolated time to the listener, then
 * computes a Y-axis angle and writes it into the transformation matrix about the given centre. The
 * Camera is created in initialize, which therefore has to run before the first frame.
 */
package com.renvenix.golo.talk.main;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴翻转的动画：前半程旧内容转出（0→90），后半程新内容转入（-90→0），
 * 过半时由监听者换上新内容；reverse为反方向翻转。
 */
public class RotateAnimation extends Animation {
	public static final long DURATION = 800L;

	private final float centerX;
	private final float centerY;
	private final boolean reverse;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean reverse) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.reverse = reverse;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		// Example: at 0.25 the angle is 45; at 0.75 it is 135 − 180 = −45, so the view turns out
		// to 90 and then comes back from −90 to 0.
		float degrees = 180f * interpolatedTime;
		// 过半后背面朝前，减去180度让新内容不呈镜像
		if (interpolatedTime > 0.5f) {
			degrees -= 180f;
		}
		if (reverse) {
			// reverse negates the angle, so the view turns the other way, 0 to −90 and then 90 to
			// 0.
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		// save and restore keep the Camera's base state, so each frame's rotation starts from zero
		// instead of adding onto the previous one.
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// 以(centerX, centerY)为旋转中心
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}
}
