/*
 * The caller drives a dialog whose layout holds a CircleProgressView and a stop text. It wires the
 * stop action with setRightButtonListener and hides or shows it with setRightButtonVisibility. It
 * pushes progress through setCircleProgressValue, which clamps the value and redraws the ring.
 */
package com.quanetia.attendanceassistant.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quanetia.attendanceassistant.R;

/**
 * The report download dialog: a circular 0-100 progress and a right button that stops the
 * download while the files are being fetched.
 */
public class DownloadProgressDialog extends Dialog {

    private CircleProgressView mCircleProgress;

    private TextView mRightButton;

    public DownloadProgressDialog(Activity activity) {
        super(activity, R.style.dialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_download_progress);
        // CircleProgressView has only the (Context, AttributeSet) constructor that inflation uses,
        // so it is meant to come from the layout, named as the nested class.
        mCircleProgress = (CircleProgressView) findViewById(R.id.download_progress_circle);
        mRightButton = (TextView) findViewById(R.id.download_progress_stop);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        mRightButton.setOnClickListener(listener);
    }

    public void setRightButtonVisibility(int visibility) {
        mRightButton.setVisibility(visibility);
    }

    public void setCircleProgressValue(int value) {
        mCircleProgress.setProgress(value);
    }

    /**
     * A ring with an arc for the progress and the percentage in its middle.
     */
    public static class CircleProgressView extends View {

        private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        private final RectF mOval = new RectF();

        private int mProgress;

        public CircleProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
            float density = getResources().getDisplayMetrics().density;
            mRingPaint.setStyle(Paint.Style.STROKE);
            // The ring and the arc share the same 6 dp stroke, so the arc lies exactly over the
            // ring.
            mRingPaint.setStrokeWidth(6 * density);
            mRingPaint.setColor(Color.LTGRAY);
            mArcPaint.setStyle(Paint.Style.STROKE);
            mArcPaint.setStrokeWidth(6 * density);
            mArcPaint.setColor(getResources().getColor(R.color.green));
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            mTextPaint.setTextSize(20 * density);
            mTextPaint.setColor(Color.DKGRAY);
        }

        public void setProgress(int progress) {
            // Clamped to 0-100, so 120 draws as 100% and -5 as 0%.
            mProgress = Math.max(0, Math.min(100, progress));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A stroke is centred on its path, so the oval is inset by half the stroke width to
            // keep the whole ring inside the view.
            float inset = mRingPaint.getStrokeWidth() / 2;
            mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            canvas.drawOval(mOval, mRingPaint);
            // Starts at -90 degrees, the top, and sweeps clockwise; 25% gives 360 * 25 / 100 = 90
            // degrees, a quarter ring.
            canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mArcPaint);
            // ascent is negative, so subtracting half of descent + ascent moves the baseline below
            // the middle and centres the text vertically.
            float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(mProgress + "%", getWidth() / 2f, baseline, mTextPaint);
        }
    }
}
