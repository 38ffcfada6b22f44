/*
 * Stand-in for the reflecting adapter of the pl.polidea.coverflow library, written from this
 * app's callers: it wraps another adapter and gives each of its bitmaps with a mirrored
 * reflection below.
 */
package pl.polidea.coverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class ReflectingImageAdapter extends AbstractCoverFlowImageAdapter {

	private final AbstractCoverFlowImageAdapter inner;
	private final float reflectionRatio = 0.5f;

	public ReflectingImageAdapter(AbstractCoverFlowImageAdapter inner) {
		this.inner = inner;
	}

	@Override
	public int getCount() {
		return inner.getCount();
	}

	@Override
	protected Bitmap createBitmap(int position) {
		Bitmap original = inner.createBitmap(position);
		if (original == null) {
			return null;
		}
		int width = original.getWidth();
		int height = original.getHeight();
		int reflectionHeight = Math.max(1, (int) (height * reflectionRatio));
		Matrix mirror = new Matrix();
		mirror.preScale(1, -1);
		Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width,
				reflectionHeight, mirror, false);
		Bitmap result = Bitmap.createBitmap(width, height + reflectionHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		Paint faded = new Paint();
		// The ratio and fade are fixed here, while the library's adapter has a settable ratio and
		// gap and fades with a gradient.
		faded.setAlpha(80);
		canvas.drawBitmap(reflection, 0, height, faded);
		return result;
	}
}
