/*
 * Turns the horizontal seek bar vertical. Width and height are swapped when measuring and sizing,
 * and the canvas is rotated before drawing, so the base class lays out and paints as if it were
 * horizontal. Touch handling is replaced: a drag maps the finger's y position to progress, with
 * max at the top. The listener is kept in this class's own field and gets start, change and stop
 * calls from onTouchEvent.
 */
package garveza.lintech.de.garveza.settings.SoundSettings;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping gives the base class the rotated dimensions, so it sizes the track along the
        // view's height.
        super.onSizeChanged(h,w, oldh, oldw);
    }


    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the sizing after each progress change makes the base class recompute the
        // thumb position for the new value.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped and then swapping the result makes the view's height
        // its track length.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(),getMeasuredWidth());
    }

    protected void onDraw(Canvas c) {
        // Rotating by -90 and then shifting by -height maps the horizontal position x to vertical
        // position height-x, so minimum progress is drawn at the bottom and maximum at the top.
        c.rotate(-90);
        c.translate(-getHeight(),0);

        super.onDraw(c);
    }
    protected OnSeekBarChangeListener changeListener;

    @Override
    public void setOnSeekBarChangeListener( OnSeekBarChangeListener onChangeListener){
        this.changeListener = onChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves touches on a disabled bar unconsumed.
        if (!isEnabled()) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) changeListener.onStartTrackingTouch(this);
                break;

            case MotionEvent.ACTION_UP:
                if (changeListener != null) changeListener.onStopTrackingTouch(this);
                break;

            case MotionEvent.ACTION_MOVE:
                // Get % progress and use to calculate progress compared to max
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);

                if (changeListener != null)
                    changeListener.onProgressChanged(this, getProgress(), true);
                break;

            case MotionEvent.ACTION_CANCEL:
                break;


        }
        return true;
    }


}
