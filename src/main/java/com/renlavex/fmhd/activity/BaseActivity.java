/*
 * Gives the app's screens a shared base. onCreate fetches the process-wide ImageLoader and
 * initialises it with the default configuration only on first use. Two helpers show long toasts:
 * one when there is no connection, and one that also serves as an empty-data check for callers to
 * branch on.
 */
package com.renlavex.fmhd.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * Shared by both screens: the image loader and the network and error toasts.
 */
public class BaseActivity extends Activity {

	protected ImageLoader mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageLoader = ImageLoader.getInstance();
		// ImageLoader is a singleton, so a later screen's onCreate finds it already initialised
		// and skips init.
		if (!mImageLoader.isInited()) {
			mImageLoader.init(ImageLoaderConfiguration
					.createDefault(getApplicationContext()));
		}
	}

	public void nonConnectShowToast(Context context) {
		Toast.makeText(context, "网络未连接，请检查网络设置", Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows an error toast and returns true when the list is null or empty.
	 */
	public boolean isNullShowErrorMessage(Context context, List<?> list) {
		if (list == null || list.isEmpty()) {
			Toast.makeText(context, "获取数据失败，请重试", Toast.LENGTH_LONG).show();
			return true;
		}
		return false;
	}
}
