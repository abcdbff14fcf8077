/*
 * Draws a square compass: a background dial centred in the view and a pointer bitmap rotated about
 * a pivot near its base, both scaled to the view size. setOrientation turns the whole view toward
 * the negated bearing through the spring animation inherited from SpringImageView. The separate
 * rotation angle turns only the pointer inside it.
 */
package id.web.michsan.adhannotifier.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import id.web.michsan.adhannotifier.R;

public class QiblaCompassView extends SpringImageView {

	private final Paint paint = new Paint();

	private Bitmap background;
	private Bitmap pointer;
	private float bearing;
	private float centerX;
	private float centerY;

	private float rotation;

	public QiblaCompassView(Context context) {
		super(context);
		init();
	}

	public QiblaCompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public QiblaCompassView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		background = BitmapFactory.decodeResource(getResources(),
				R.drawable.compass_background);
		pointer = BitmapFactory.decodeResource(getResources(),
				R.drawable.compass_pointer);
		setSpringParams(0.5f, 10, 1000);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = View.MeasureSpec.getSize(heightMeasureSpec);
		// The view is forced square using the smaller of the offered sizes, so 720 by 1000 becomes
		// 720 by 720.
		int d = Math.min(w, h);
		setMeasuredDimension(d, d);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		centerX = w * 0.5f;
		centerY = h * 0.5f;
		float dimension = Math.min(w, h);
		// Scales relative to the current background width, so repeated size changes still land on
		// the new size. A 300-pixel dial in a 600-pixel view gets ratio 2.0, and the pointer is
		// scaled by the same ratio to keep its proportions.
		float resizeRatio = dimension / background.getWidth();
		background = scaleBitmap(background, resizeRatio);
		pointer = scaleBitmap(pointer, resizeRatio);
	}

	private Bitmap scaleBitmap(Bitmap bitmap, float scale) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(background, centerX - background.getWidth() * 0.5f,
				centerY - background.getHeight() * 0.5f, paint);
		canvas.drawBitmap(pointer, buildPointerMatrix(), paint);
	}

	private Matrix buildPointerMatrix() {
		Matrix matrix = new Matrix();
		// The pivot is the pointer's horizontal centre, 10 pixels above its bottom; the
		// translation then moves that pivot onto the view centre, so the pointer swings around the
		// dial's middle.
		matrix.postRotate(rotation, pointer.getWidth() * 0.5f,
				pointer.getHeight() - 10);
		matrix.postTranslate(centerX - pointer.getWidth() * 0.5f, centerY
				- pointer.getHeight() + 10);
		return matrix;
	}

	public void setOrientation(float bearing, float rotation) {
		this.bearing = bearing;
		this.rotation = rotation;
		setTarget(-bearing, true);
	}
}
