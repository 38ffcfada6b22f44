/*
 * Stand-in for the CoverFlow view of the pl.polidea.coverflow library, written from this app's
 * callers: a Gallery whose image size comes from its imageWidth and imageHeight attributes.
 */
package pl.polidea.coverflow;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * This is a plain Gallery, while the library's CoverFlow rotates side images in 3D through static
 * child transformations.
 */
public class CoverFlow extends Gallery {

	private float imageWidth;
	private float imageHeight;

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverFlow);
		imageWidth = a.getDimension(R.styleable.CoverFlow_imageWidth, 0);
		imageHeight = a.getDimension(R.styleable.CoverFlow_imageHeight, 0);
		a.recycle();
	}

	public float getImageWidth() {
		return imageWidth;
	}

	public float getImageHeight() {
		return imageHeight;
	}
}
