/*
 * Draws a push-to-talk button: a centred bitmap chosen by the current State, with expanding rings
 * animated around it while the state has a nonzero layer count. setState starts a 200 ms timer
 * that keeps requesting redraws; onDraw advances the ring frame and stops the timer once the state
 * has no layers. Each draw also recomputes the bitmap's radius and position, which getPaint and
 * the touch hit test read afterwards. Touches on the bitmap's square call StateListener.start, and
 * leaving it or lifting the finger calls end.
 */
package com.renvenix.golo.talk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvenix.golo.talk.R;
import com.renvenix.golo.travel.config.ApplicationConfig;
import com.renvenix.golo.travel.tools.TimerTaskUtils;

public class TalkView extends View implements View.OnTouchListener {
    private String tag = TalkView.class.getSimpleName();
    private Bitmap upmap, downmap, errormap;
    private Paint paint;
    private State state = State.NORMAL;
    private int radius;
    private int singleRingHeight;
    private int tempRadius;
    /**
     * Top-left corner of the drawn bitmap, recomputed on every draw so it stays centred in the
     * current view size.
     */
    private int[] bitmapLocation;// {x,y}
    private Context context;
    private StateListener stateListener;
    private int animation_color;
    private int defaultWidth = (int) ApplicationConfig.resources
            .getDimension(R.dimen.dp_96);

    public TalkView(Context context) {
        super(context);
    }

    /**
     * The up and down drawables are required and must be BitmapDrawables; the error drawable is
     * optional and leaves errormap null if absent.
     */
    public TalkView(Context context, AttributeSet attrs, int defStyle) throws Exception {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TalkView, defStyle, 0);
        animation_color = array.getColor(R.styleable.TalkView_talk_animation_color,
                ContextCompat.getColor(context, R.color.gold_title_color));
        Drawable down_drawable = array
                .getDrawable(R.styleable.TalkView_talk_down_drawable);
        if (down_drawable == null) {
            throw new Exception("This down_drawable attribute is required");
        } else {
            BitmapDrawable bd = (BitmapDrawable) down_drawable;
            this.downmap = bd.getBitmap();
        }
        Drawable up_drawable = array
                .getDrawable(R.styleable.TalkView_talk_up_drawable);
        if (up_drawable == null) {
            throw new Exception("This up_drawable attribute is required");
        } else {
            BitmapDrawable bd = (BitmapDrawable) up_drawable;
            this.upmap = bd.getBitmap();
        }
        Drawable error_drawable = array.getDrawable(R.styleable.TalkView_talk_error_drawable);
        if(error_drawable!=null){
        	this.errormap = ((BitmapDrawable) error_drawable).getBitmap();
        }
        singleRingHeight = (int) array.getDimension(
                R.styleable.TalkView_talk_ring_height,
                getResources().getDimension(R.dimen.dp_10));
        // State layers live on shared enum constants, so changing SUCCESSFUL here affects every
        // TalkView. With WAITING at 2, a custom layer of 1 gives SUCCESSFUL 3, a layer of 5 gives
        // 5, and 0 or 2 leaves it unchanged.
        int wait_layer = State.WAITING.getLayer();
        int custom_layer = array.getInt(R.styleable.TalkView_talk_layer,
                0);
        if (custom_layer > 0 && custom_layer < wait_layer) {
            State.SUCCESSFUL.setLayer(wait_layer + 1);// 成功的图层数不能与等待的相等
        } else if (custom_layer > wait_layer) {
            State.SUCCESSFUL.setLayer(custom_layer);
        }
        array.recycle();// 回收
    }

    public TalkView(Context context, AttributeSet attrs) throws Exception {
        this(context, attrs, 0);
        // Only this constructor registers the view as its own touch listener.
        this.setOnTouchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);// 控件模式
        int widthSize = MeasureSpec.getSize(widthMeasureSpec); // 控件宽度
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int result = 0;
        // Extra room is reserved for the rings on both sides. For example, with SUCCESSFUL at 3
        // layers and 10 px rings, wrap_content measures defaultWidth + 60, plus the dp_6 offset.
        // In UNSPECIFIED mode result stays 0, so the size is just the offset.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                // wrap_content,这时你就要给控件指定一个大小了
                result = defaultWidth + State.SUCCESSFUL.getLayer() * 2
                        * singleRingHeight;
                break;
            case MeasureSpec.EXACTLY:
                // match_parent,这时你可以给控件指定一个大小,也可以不指定
                result = Math.min(widthSize, heightSize) + State.SUCCESSFUL.getLayer()
                        * 2 * singleRingHeight;
                break;
            default:
                break;
        }
        int offset = (int) getResources().getDimension(R.dimen.dp_6);
        setMeasuredDimension(result + offset, result + offset);
    }

    /**
     * Setting NORMAL clears isEndTouch so a later ACTION_UP does not call end. The redraw timer is
     * keyed by the class rather than the instance, and isStart stops it from being started twice.
     */
    public synchronized void setState(State state) {
        this.state = state;
        if(this.state==State.NORMAL){
        	isEndTouch = false;
        }
        try {
            if (!isStart) {
                isStart = true;
                TimerTaskUtils.startTimer(TalkView.class, 200,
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
            }
        } catch (Exception e) {
        }
    }

    public State getState() {
        return state;
    }

    boolean isStart = false;
    /**
     * Ring frame counter that runs from 1 up to the state's layer count, then 0 for one blank
     * frame.
     */
    int layer = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        // getCurDrawBitmap must run first, because it updates radius and bitmapLocation for the
        // rings below.
        canvas.drawBitmap(getCurDrawBitmap(state), bitmapLocation[0],
                bitmapLocation[1], null);// 绘制图片
        if (state != null) {
            if (state.getLayer() == 0) {// 如果为0则不绘制水波纹
                canvas.drawCircle(0, 0, 0, new Paint());
                // Resetting isStart lets the next setState restart the timer, and resetting layer
                // makes the next animation begin at one ring.
                isStart = false;
                layer = 1;
                TimerTaskUtils.stopTimer(TalkView.class);
            } else {
                if (layer == 0) {
                    canvas.drawCircle(0, 0, 0, new Paint());
                } else {
                    // With WAITING at 2 layers the cycle is one ring, then two rings, then none,
                    // then it repeats, one frame per 200 ms tick.
                    for (int i = 1; i <= layer; i++) {
                        Paint curPaint = getPaint(i);
                        // getPaint sets tempRadius as a side effect, so it must be called before
                        // each circle is drawn.
                        canvas.drawCircle(bitmapLocation[0] + radius,
                                bitmapLocation[1] + radius, tempRadius, curPaint);
                    }
                }
                layer++;
                if (layer > state.getLayer()) {
                    layer = 0;
                }
            }
        } else {
            canvas.drawCircle(0, 0, 0, new Paint());
            isStart = false;
            layer = 1;
            TimerTaskUtils.stopTimer(TalkView.class);
            canvas.drawBitmap(downmap, bitmapLocation[0], bitmapLocation[1],
                    null);// 绘制图片
        }
        super.onDraw(canvas);
    }

    /**
     * The state picks its preferred bitmap and falls back to the others in a fixed order; with all
     * three null, bitmap.getWidth() throws.
     */
    private Bitmap getCurDrawBitmap(State state) {
        Bitmap bitmap = null;
        if (state == null || state == State.NORMAL) {
            if (this.upmap != null) {
                bitmap = this.upmap;
            } else if (this.downmap != null) {
                bitmap = this.downmap;
            } else if (this.errormap != null) {
                bitmap = this.errormap;
            }
        } else if (state == State.WAITING || state == State.SUCCESSFUL) {
            if (this.downmap != null) {
                bitmap = this.downmap;
            } else if (this.upmap != null) {
                bitmap = this.upmap;
            } else if (this.errormap != null) {
                bitmap = this.errormap;
            }
        } else if (state == State.ERROR) {
            if (this.errormap != null) {
                bitmap = this.errormap;
            } else if (this.upmap != null) {
                bitmap = this.upmap;
            } else if (this.downmap != null) {
                bitmap = this.downmap;
            }
        }
        // Centres the bitmap: for a 100 px wide bitmap in a 160 px view, radius is 50 and the
        // corner sits at 30.
        radius = bitmap.getWidth() / 2;
        bitmapLocation = new int[]{
                ((this.getWidth() - radius * 2) / 2),
                ((this.getHeight() - radius * 2) / 2)};
        return bitmap;
    }

    /**
     * Reuses one Paint across rings. Each outer ring is 30 alpha less opaque (ring 1 is 255, ring
     * 2 is 225) and sits one ring height further out. With a 10 px ring height, ring 2 gets radius
     * + 10 + 5 = radius + 15.
     */
    private Paint getPaint(int layer) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setColor(animation_color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
        paint.setAlpha(255 - (layer - 1) * 30);// 设置透明度
        int temp = 0;
        for (int i = 1; i <= layer; i++) {
            if(i==layer){
                temp+= singleRingHeight /2;
            }else{
                temp+= singleRingHeight;
            }
        }
        tempRadius= radius+temp;
        return paint;
    }

    /**
     * 绘图周期状态
     */
    public enum State {
        /**
         * Layer counts are mutable and shared by every view; 0 means no rings and stops the
         * animation timer.
         */
        ERROR(0), NORMAL(0), WAITING(2), SUCCESSFUL(0);
        int layer;

        State(int layer) {
            this.layer = layer;
        }

        public int getLayer() {
            return layer;
        }

        public void setLayer(int layer) {
            this.layer = layer;
        }
    }

    public interface StateListener {
        void start();

        void end();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * True while a press that began on the bitmap is still active, so start and end are each sent
     * once per press.
     */
    boolean isEndTouch = true;// 是否存在结束事件

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isEndTouch = true;
                int curX = (int) event.getX();
                int curY = (int) event.getY();
                // A press outside the bitmap's square, using the bounds from the last draw, is
                // ignored for the whole gesture.
                if(curX < bitmapLocation[0] || curY <bitmapLocation[1]){
                    isEndTouch = false;
                }else if(curX > (bitmapLocation[0]+radius*2) || curY >(bitmapLocation[1]+radius*2)){
                    isEndTouch = false;
                }
                if(isEndTouch && stateListener!=null){
                    stateListener.start();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isEndTouch) {
                    curX = (int) event.getX();
                    curY = (int) event.getY();
                    // Leaving the square mid-gesture ends the talk at once, and clearing the flag
                    // stops ACTION_UP from calling end again.
                    if (curX < bitmapLocation[0] || curY < bitmapLocation[1]) {
                        if (stateListener != null) {
                            stateListener.end();
                        }
                        isEndTouch = false;
                    } else if (curX > (bitmapLocation[0] + radius * 2) || curY > (bitmapLocation[1] + radius * 2)) {
                        if (stateListener != null) {
                            stateListener.end();
                        }
                        isEndTouch = false;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:// 父控件接管手势时同抬起
                if(isEndTouch && stateListener!=null){
                    stateListener.end();
                }
                break;
            default:
                break;
        }
        // Always consumes the event, so the view keeps receiving the MOVE and UP events of the
        // gesture.
        return true;
    }
}
