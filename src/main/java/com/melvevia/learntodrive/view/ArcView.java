/*
 * Draws a gauge as a 270-degree arc: a gray full-length track with a colored arc drawn over it,
 * whose sweep is proportional to a percentage. setColor and setPercent store new values and
 * request a redraw only when the value actually changes.
 */
package com.melvevia.learntodrive.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.melvevia.learntodrive.R;

public class ArcView extends View {

    /**
     * Color 0 is transparent in Android's ARGB format, so no filled arc is visible until setColor
     * is called.
     */
    private int mColor = 0;
    private float mPercent = 0;
    private final Paint mDrawPaint;
    private final Paint mDrawPaintBg = new Paint();
    /**
     * Pixel size read from a dimension resource, shared by both paints and used to inset the arc
     * bounds.
     */
    private final int mStrokeWidth;


    public ArcView(Context context, AttributeSet set) {
        super(context, set);
        mStrokeWidth = getResources().getDimensionPixelSize(R.dimen.statistic_arc_line_width);

        mDrawPaintBg.setColor(Color.GRAY);
        mDrawPaintBg.setStrokeWidth(mStrokeWidth);
        mDrawPaintBg.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaintBg.setStyle(Paint.Style.STROKE);
        mDrawPaintBg.setAntiAlias(true);

        mDrawPaint = new Paint();
        mDrawPaint.setColor(mColor);
        mDrawPaint.setStrokeWidth(mStrokeWidth);
        mDrawPaint.setStrokeCap(Paint.Cap.ROUND);
        mDrawPaint.setStyle(Paint.Style.STROKE);
        mDrawPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A half-stroke horizontal inset keeps the round caps inside the view's width.
        float startx = mStrokeWidth / 2.0f;
        float starty = mStrokeWidth;

        float endx = getWidth() - mStrokeWidth / 2.0f;
        float endy = getHeight();

        // 270-degree background arc starting at the lower left, then the filled part on top
        canvas.drawArc(startx, starty, endx, endy, 135, 270, false, mDrawPaintBg);

        // Maps 0–100 onto 0–270 degrees; for example, 50 percent gives a 135-degree sweep.
        float sweepAngle = 270.0f * mPercent / 100;
        canvas.drawArc(startx, starty, endx, endy, 135, sweepAngle, false, mDrawPaint);
    }

    public void setColor(int color) {
        if (mColor != color) {
            mColor = color;
            mDrawPaint.setColor(mColor);
            invalidate();
        }
    }

    public void setPercent(float percent) {
        if (mPercent != percent) {
            mPercent = percent;
            invalidate();
        }
    }

    
}
