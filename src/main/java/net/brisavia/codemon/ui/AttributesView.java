/*
 * Draws a stat triangle for a Codemon. The POW, THG and DEX base values are written as labels, and
 * a translucent triangle is filled whose corners move out from a shared centre in proportion to
 * each value over a maximum of 7. Geometry uses a grid of eight units taken from the smaller of
 * width and height, with the centre four units across and five down.
 */
package net.brisavia.codemon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import net.brisavia.codemon.Application;
import net.brisavia.codemon.game.Codemon;

public class AttributesView extends View {

	private Codemon mCodemon;

	private Paint mPaint = new Paint();

	private float mDensity;

	/**
	 * A stat equal to this reaches the outer edge of the grid. Larger values push the corner past
	 * it.
	 */
	private static final int MAX_ATT_VALUE = 7;

	public AttributesView(Context context) {
		this(context, null);
	}

	public AttributesView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AttributesView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mPaint.setTypeface(Application.getTypeface());

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		d.getMetrics(metrics);
		// Screen density converts the 16 dp text size to pixels in onDraw.
		mDensity = metrics.density;
	}

	public void setAttributes(Codemon codemon) {
		mCodemon = codemon;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// On a density-2 screen, for example, the text is 32 px.
		float textSize = mDensity * 16;

		float sideSize = Math.min(getWidth(), getHeight()) / 8f;
		float centerX = sideSize * 4;
		float centerY = sideSize * 5;

		// Nothing is drawn until setAttributes has supplied a Codemon.
		if (mCodemon != null) {
			mPaint.setColor(Color.BLACK);
			mPaint.setTextSize(textSize);
			mPaint.setTextAlign(Align.CENTER);
			// POW is centred above the triangle, THG is left-aligned near the bottom-left, and DEX
			// is right-aligned near the bottom-right.
			canvas.drawText(String.valueOf(mCodemon.getBasePow()), getWidth() / 2, sideSize*2 + 0.5f * textSize, mPaint);
			mPaint.setTextAlign(Align.LEFT);
			canvas.drawText(String.valueOf(mCodemon.getBaseThg()), (4f*sideSize)/3, getHeight() - sideSize, mPaint);
			mPaint.setTextAlign(Align.RIGHT);
			canvas.drawText(String.valueOf(mCodemon.getBaseDex()), getWidth() - (4f*sideSize)/3, getHeight() - sideSize, mPaint);

			float powX = centerX;
			// Example: with a 240 px square, sideSize is 30 and the centre is at (120, 150). POW 7
			// gives powY = 150 - 150 = 0, the top edge. THG 7 gives (0, 240), and DEX 7 gives
			// (240, 240).
			float powY = centerY - 5 * sideSize * mCodemon.getBasePow() / MAX_ATT_VALUE;

			float thgX = centerX - 4 * sideSize * mCodemon.getBaseThg() / MAX_ATT_VALUE;
			float thgY = centerY + 3 * sideSize * mCodemon.getBaseThg() / MAX_ATT_VALUE;

			float dexX = centerX + 4 * sideSize * mCodemon.getBaseDex() / MAX_ATT_VALUE;
			float dexY = centerY + 3 * sideSize * mCodemon.getBaseDex() / MAX_ATT_VALUE;

			mPaint.setColor(Color.argb(100, 200, 20, 100));
			mPaint.setStyle(Style.FILL);
			Path path = new Path();
			path.moveTo(powX, powY);
			path.lineTo(thgX, thgY);
			path.lineTo(dexX, dexY);
			path.close();
			canvas.drawPath(path, mPaint);
		}

	}
}
