/*
 * Draws a horizontal line in a styleable colour and, while started, redraws itself every 100 ms.
 * onStart starts a timer keyed by the class through TimerTaskUtils, which posts postInvalidate to
 * the app handler, and onEnd stops that timer. The isStart flag keeps repeated onStart calls from
 * starting a second timer.
 */
package com.renvenix.golo.talk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.tools.TimerTaskUtils;
import com.renvenix.golo.travel.tools.WindowUtils;

/**
 * 自定义音波View
 */
public class WaveformsView extends View {
    private Paint paint;
    private int mainColor;

    public WaveformsView(Context context) {
        this(context, null);
    }

    public WaveformsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.WaveformsView, defStyle, 0);
        // Falls back to the app's primary colour when the waveforms_color attribute is not set.
        mainColor = array.getColor(R.styleable.WaveformsView_waveforms_color,
                ContextCompat.getColor(context, R.color.colorPrimary));
        array.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The Paint is built lazily on first draw and then reused, so later changes to mainColor
        // would not reach it.
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(mainColor);
            paint.setStrokeWidth(4);
        }
        // The line sits at a fixed y of 200 and spans the screen width from WindowUtils, not the
        // view's own width.
        canvas.drawLine(0, 200, WindowUtils.getScreenWH()[0], 200, paint);
    }

    private boolean isStart = false;

    /**
     * Any exception thrown while starting the timer is swallowed, and isStart stays true.
     */
    public void onStart() {
        if (!isStart) {
            isStart = true;
            try {
                TimerTaskUtils.startTimer(WaveformsView.class, 100,
                        new TimerTaskUtils.TimerTaskCallBack() {
                            @Override
                            public void run() {
                                ApplicationConfig.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        postInvalidate();
                                    }
                                });
                            }
                        });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the class-keyed timer and clears isStart so a later onStart can start it again.
     */
    public void onEnd() {
        TimerTaskUtils.stopTimer(WaveformsView.class);
        isStart = false;
    }
}
