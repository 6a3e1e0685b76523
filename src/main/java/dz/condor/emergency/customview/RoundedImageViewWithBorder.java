/*
 * Clips the image to the largest circle the view holds and strokes a white ring on it, rebuilding
 * the path on every draw from the current size.
 */
package dz.condor.emergency.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle with a white border.
 */
public class RoundedImageViewWithBorder extends ImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();

	public RoundedImageViewWithBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// Inset by half the stroke so the ring stays inside the view: 100 by 80 px at density 2
		// gives a stroke of 6 and a radius of 40 - 3 = 37.
		float radius = Math.min(centerX, centerY) - mBorderPaint.getStrokeWidth() / 2;
		mClipPath.reset();
		mClipPath.addCircle(centerX, centerY, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		// Restored before the ring is stroked, so the clip does not cut off the ring's outer half.
		canvas.restore();
		canvas.drawCircle(centerX, centerY, radius, mBorderPaint);
	}
}
