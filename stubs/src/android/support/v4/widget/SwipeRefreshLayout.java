// Stand-in for support-v4's SwipeRefreshLayout (android.support.v4.widget), which support-v4 r7 (served) lacks.
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds one scrolling child; pulling down while the child is at its top, farther than the trigger distance,
 * starts a refresh: {@link OnRefreshListener#onRefresh()} is called and a circle in the scheme colors shows at
 * the top until {@code setRefreshing(false)}.
 */
public class SwipeRefreshLayout extends FrameLayout {

    /** Told when a pull starts a refresh. */
    public interface OnRefreshListener {
        void onRefresh();
    }

    private final int touchSlop;
    private final float triggerDistance;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private OnRefreshListener listener;
    private boolean refreshing;
    private int[] colors = {Color.BLACK};
    private float downY;
    private boolean dragging;
    private float dragDistance;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = dp(64);
        setWillNotDraw(false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Shows or hides the refresh circle; does not call the listener. */
    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    /** Colors of the refresh circle, one arc each. */
    public void setColorSchemeResources(int... colorResIds) {
        colors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            colors[i] = getResources().getColor(colorResIds[i]);
        }
        invalidate();
    }

    private boolean canChildScrollUp() {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || refreshing || canChildScrollUp()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The library's SwipeRefreshLayout also returns false here when the child can still scroll
        // up. This stub does not check that.
        if (!isEnabled() || refreshing) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    dragDistance = Math.max(0, ev.getY() - downY);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // The library halves finger travel before comparing it with the trigger distance.
                // This stub compares it whole, so 64dp of travel is enough to trigger.
                boolean trigger = dragging && ev.getY() - downY > triggerDistance;
                dragging = false;
                dragDistance = 0;
                invalidate();
                if (trigger) {
                    setRefreshing(true);
                    if (listener != null) {
                        // This stub calls the listener at once. The library calls onRefresh only
                        // after the circle's animation into place ends, and then keeps the circle
                        // spinning, whereas this stub draws still arcs.
                        listener.onRefresh();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                dragDistance = 0;
                invalidate();
                break;
        }
        return true;
    }

    /** Draws the circle over the child: growing while pulled, full while refreshing. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing && !dragging) {
            return;
        }
        float progress = refreshing ? 1 : Math.min(1, dragDistance / triggerDistance);
        float radius = dp(18);
        float cx = getWidth() / 2f;
        float cy = dp(8) + radius + (refreshing ? dp(16) : progress * dp(16));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(3));
        float r = radius - dp(7);
        arcBounds.set(cx - r, cy - r, cx + r, cy + r);
        float sweep = 300 * progress / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawArc(arcBounds, -90 + i * sweep, sweep, false, paint);
        }
    }

    private float dp(int value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
