/*
 * Shows its drawable flipped horizontally. onDraw builds its own matrix from scratch: it mirrors
 * the bitmap, stretches it to the view size, then shifts it right by the width. The drawable must
 * be a BitmapDrawable.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A widget that mirrors an image horizontally
 */
public class MirrorImageView extends ImageView {

	private Paint mPaint = new Paint();

	public MirrorImageView(final Context context) {
		super(context);
	}

	public MirrorImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MirrorImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Mirrors through the image matrix as well. onDraw below draws the bitmap directly and
		// does not use this matrix.
		Matrix matrix = new Matrix();
		matrix.setScale(-1.0f, 1.0f);
		matrix.postTranslate(getWidth(), 0);
		setImageMatrix(matrix);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		BitmapDrawable d = ((BitmapDrawable) getDrawable());

		// Example: a 100x50 bitmap in a 200x100 view gives sx = sy = 2. Source x = 0 maps to 0·-2
		// + 200 = 200, and x = 100 maps to 0, so the image is flipped and fills the view.
		float sy = getHeight() / (float) d.getIntrinsicHeight();
		float sx = getWidth() / (float) d.getIntrinsicWidth();
		Matrix matrix = new Matrix();
		matrix.setScale(-1.0f, 1.0f);
		matrix.postScale(sx, sy);
		matrix.postTranslate(getWidth(), 0);
		mPaint.setAntiAlias(true);
		mPaint.setFilterBitmap(true);

		canvas.drawBitmap(d.getBitmap(), matrix, mPaint);
	}
}
