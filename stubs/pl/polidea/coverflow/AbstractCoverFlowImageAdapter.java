/*
 * Stand-in for the adapter base of the pl.polidea.coverflow library, written from this app's
 * callers: each item is the bitmap that createBitmap makes, shown in an ImageView.
 */
package pl.polidea.coverflow;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

public abstract class AbstractCoverFlowImageAdapter extends BaseAdapter {

	protected abstract Bitmap createBitmap(int position);

	/**
	 * Calls createBitmap on every request with no cache, whereas the library's adapter keeps
	 * created bitmaps in a weak-reference map.
	 */
	@Override
	public Bitmap getItem(int position) {
		return createBitmap(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
				: new ImageView(parent.getContext());
		if (parent instanceof CoverFlow) {
			CoverFlow coverFlow = (CoverFlow) parent;
			imageView.setLayoutParams(new Gallery.LayoutParams((int) coverFlow.getImageWidth(),
					(int) coverFlow.getImageHeight()));
		}
		imageView.setImageBitmap(getItem(position));
		return imageView;
	}
}
