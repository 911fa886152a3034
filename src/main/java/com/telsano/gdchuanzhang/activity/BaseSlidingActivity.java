/*
 * Adds a swipe-right-to-go-back gesture to any screen that extends it. dispatchTouchEvent sees
 * every touch before the screen's views: it records the start point on down, updates the offsets
 * and vertical speed on each move, and on up finishes the screen with a slide animation when the
 * gesture is long and horizontal enough. Every event is still passed to super, so child views keep
 * receiving touches.
 */
package com.telsano.gdchuanzhang.activity;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import com.telsano.gdchuanzhang.R;

/**
 * 滑动返回的activity都继承本类
 */
public class BaseSlidingActivity extends BaseActivity {

    private VelocityTracker mVelocityTracker;

    private float xDown;
    private float xMove;
    private float yDown;
    private float yMove;

    /**
     * Thresholds are in pixels of raw screen coordinates, and the speed limit is in pixels per
     * second as computed by getScrollVelocity.
     */
    private static final int XDISTANCE_MIN = 50;
    private static final int YDISTANCE_MIN = 100;
    private static final int YSPEED_MIN = 1000;

    int distanceX;
    int distanceY;
    int ySpeed;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // 竖直方向速度过快时不触发滑动返回
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                yDown = event.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                yMove = event.getRawY();
                distanceX = (int) (xMove - xDown);
                distanceY = (int) (yMove - yDown);
                ySpeed = getScrollVelocity();
                break;
            case MotionEvent.ACTION_UP:
                // Example: down at x=100,y=300 and a last move at x=180,y=340 with vertical speed
                // 400 gives distanceX 80 > 50, distanceY 40 inside ±100 and 400 < 1000, so the
                // screen closes; a leftward swipe gives a negative distanceX and never closes it.
                if (distanceX > XDISTANCE_MIN && (distanceY < YDISTANCE_MIN && distanceY > -YDISTANCE_MIN)
                        && ySpeed < YSPEED_MIN) {
                    setResult(RESULT_OK);
                    BaseSlidingActivity.this.finish();
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                }
                // The tracker is released after each gesture, and the next event makes
                // createVelocityTracker obtain a fresh one.
                recycleVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 创建VelocityTracker对象，并将触摸事件加入到VelocityTracker当中。
     *
     * @param event 在dispatchTouchEvent中传入的MotionEvent事件
     */
    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * 回收VelocityTracker对象。
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    /**
     * 获取手指在竖直方向滑动的速度
     *
     * @return 竖直方向的滑动速度，以每秒钟移动了多少像素值为单位。
     */
    private int getScrollVelocity() {
        // Passing 1000 makes the velocity pixels per second; taking the absolute value treats
        // upward and downward flicks alike.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getYVelocity();
        return Math.abs(velocity);
    }
}
