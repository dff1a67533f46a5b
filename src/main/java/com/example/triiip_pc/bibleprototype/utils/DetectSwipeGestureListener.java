/*
 * Turns gesture callbacks into one int code sent to MyListener: a fling becomes one of four
 * directions chosen by its longer axis, and a long press or context click becomes ON_CLICK.
 */
package com.example.triiip_pc.bibleprototype.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class DetectSwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    public static final int ON_CLICK = -1;
    public static final int FLING_UP = 0;
    public static final int FLING_DOWN = 1;
    public static final int FLING_LEFT = 2;
    public static final int FLING_RIGHT = 3;

    /**
     * Limits in pixels on the dominant axis; a fling shorter than 20 or longer than 1000 is
     * consumed without a callback.
     */
    private static int MIN_SWIPE_DISTANCE_X = 20;
    private static int MAX_SWIPE_DISTANCE_X = 1000;
    private static int MIN_SWIPE_DISTANCE_Y = 20;
    private static int MAX_SWIPE_DISTANCE_Y = 1000;

    private MyListener listener;

    public interface MyListener {
        void onFling(int direction);
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onContextClick(MotionEvent e) {
        listener.onFling(ON_CLICK);
        return super.onContextClick(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
        listener.onFling(ON_CLICK);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        // without a listener there is nobody to notify
        if(listener == null) return false;

        // start is the first event of the gesture, end the last one
        float startX = e1.getX();
        float startY = e1.getY();
        float endX = e2.getX();
        float endY = e2.getY();

        // Start minus end, so a positive dx means the finger moved left and a positive dy means it
        // moved up.
        float dx = startX - endX;
        float dy = startY - endY;

        float distanceX = Math.abs(dx);
        float distanceY = Math.abs(dy);

        // The longer axis wins and a tie goes vertical. Example: start (500, 300), end (200, 320)
        // gives dx 300 and dy -20, so the horizontal branch runs and, 300 being within limits and
        // positive, FLING_LEFT is sent.
        if(distanceX > distanceY) {

            if (Math.abs(dx) < MIN_SWIPE_DISTANCE_X || Math.abs(dx) > MAX_SWIPE_DISTANCE_X) return true;

            if (dx > 0) {
                listener.onFling(FLING_LEFT); // left
            } else {
                listener.onFling(FLING_RIGHT); // right
            }
        }else {

            if (Math.abs(dy) < MIN_SWIPE_DISTANCE_Y || Math.abs(dy) > MAX_SWIPE_DISTANCE_Y) return true;

            if (dy > 0) {
                listener.onFling(FLING_UP); // up
            } else {
                listener.onFling(FLING_DOWN); // down
            }
        }
        return true;
    }


    private Context context = null;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
