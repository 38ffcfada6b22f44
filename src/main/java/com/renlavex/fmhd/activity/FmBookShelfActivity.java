/*
 * Shows a bookshelf screen: a list whose rows each hold five book covers, plus six age buttons
 * that scroll to where each age group starts. Loading is driven by network state. A receiver
 * registered in onCreate listens for connectivity changes, and whenever a connection is present it
 * runs a background task that fetches the shelves from BookBiz, installs the adapter and wires the
 * age buttons. The adapter flattens the shelves into one book list, padding each shelf to a
 * multiple of five so every shelf starts on a fresh row. Tapping a cover opens
 * FmMediaPlayerActivity for that book, and Back asks for confirmation before stopping
 * MediaService.
 */
package com.renlavex.fmhd.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.renlavex.fmhd.R;
import com.renlavex.fmhd.model.Book;
import com.renlavex.fmhd.model.biz.BookBiz;
import com.renlavex.fmhd.service.MediaService;
import com.renlavex.fmhd.util.Logger;
import com.renlavex.fmhd.util.URLHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class FmBookShelfActivity extends BaseActivity {

	private ListView lv;

	/**
	 * Age jump buttons; they get their click listener only after a successful load in
	 * getBookListTask.onPostExecute, so until then this file gives them no behaviour.
	 */
	ImageButton btn_age_1, btn_age_2, btn_age_3, btn_age_4, btn_age_5,
			btn_age_6;

	Context mContext;

	DisplayImageOptions options;

	NetState netStateReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_bookshelf);
		// Starts the Umeng update check, allowing it on any network type and letting it show its
		// own prompt.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(true);
		mContext = getApplicationContext();
		lv = (ListView) findViewById(R.id.lv_bookshelf);
		btn_age_1 = (ImageButton) findViewById(R.id.btn_age_1);
		btn_age_2 = (ImageButton) findViewById(R.id.btn_age_2);
		btn_age_3 = (ImageButton) findViewById(R.id.btn_age_3);
		btn_age_4 = (ImageButton) findViewById(R.id.btn_age_4);
		btn_age_5 = (ImageButton) findViewById(R.id.btn_age_5);
		btn_age_6 = (ImageButton) findViewById(R.id.btn_age_6);
		lv.setItemsCanFocus(true);

		// Covers are cached in memory and on disk; setView passes these options for every cover it
		// loads.
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();

		// The receiver is the only place that starts a shelf fetch, so the list fills once a
		// connectivity broadcast arrives with a connection present.
		netStateReceiver = new NetState();
		IntentFilter filterNetState = new IntentFilter();
		filterNetState.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(netStateReceiver, filterNetState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When connected, nothing happens here; loading waits for the receiver.
		boolean status = new URLHelper().isConnected(mContext);
		if (!status) {
			nonConnectShowToast(mContext);
			// A null list leaves totalSize at 0, so getCount returns 0 and the list is shown empty
			// without getView ever running.
			lv.setAdapter(new MyListAdapter(null));
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Failures from unregistering are printed rather than thrown, so onDestroy always
		// completes.
		try {
			if (netStateReceiver != null) {
				unregisterReceiver(netStateReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	class NetState extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			// Every broadcast that reports a live connection starts a new fetch, and each
			// successful fetch replaces the adapter.
			if (info == null || !info.isConnected()) {
				nonConnectShowToast(mContext);
			} else {
				if (info != null && info.isConnected()) {
					new getBookListTask().execute();
				}
			}

		}

	}

	/**
	 * Fetches the shelves off the main thread, shows a blocking progress dialog meanwhile, and
	 * then acts as the click listener for the six age buttons.
	 */
	private class getBookListTask extends
			AsyncTask<Object, Integer, List<Book>> implements View.OnClickListener {

		ProgressDialog progressDialog;
		/**
		 * Kept so onClick can recompute the age positions from the same shelves the adapter
		 * displays.
		 */
		List<Book> result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(FmBookShelfActivity.this,
					"请稍等...", "获取数据中...", true);
		}

		@Override
		protected void onPostExecute(List<Book> result) {
			this.result = result;
			// When this helper returns true, the current list is left untouched and only the
			// dialog is dismissed.
			boolean status = isNullShowErrorMessage(mContext, result);
			if (status) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				lv.setAdapter(new MyListAdapter(result));
				btn_age_1.setOnClickListener(this);
				btn_age_2.setOnClickListener(this);
				btn_age_3.setOnClickListener(this);
				btn_age_4.setOnClickListener(this);
				btn_age_5.setOnClickListener(this);
				btn_age_6.setOnClickListener(this);
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected List<Book> doInBackground(Object... params) {
			List<Book> mbookList = null;
			BookBiz service = new BookBiz();
			mbookList = service.getBookList(mContext);
			return mbookList;
		}

		@Override
		public void onClick(View v) {
			// The returned values are row indices, the same positions getView compares against, so
			// setSelection scrolls to the first row of that age group; the first button always
			// goes to row 0 and buttons two to six use entries 0 to 4.
			int[] agePosition = new BookBiz().getAgePostion(result);
			if (agePosition.length > 0) {
				if (v == btn_age_1) {
					lv.setSelection(0);
				} else if (v == btn_age_2) {
					lv.setSelection(agePosition[0]);
				} else if (v == btn_age_3) {
					lv.setSelection(agePosition[1]);
				} else if (v == btn_age_4) {
					lv.setSelection(agePosition[2]);
				} else if (v == btn_age_5) {
					lv.setSelection(agePosition[3]);
				} else if (v == btn_age_6) {
					lv.setSelection(agePosition[4]);
				}
			}

		}

	}

	/**
	 * 适配器
	 * */
	class MyListAdapter extends BaseAdapter {

		/**
		 * Initialised only when the constructor receives a non-null list.
		 */
		private LayoutInflater mInflater;
		/**
		 * The shelves as received; their book lists are padded in place by setBookList.
		 */
		private List<Book> mBookshelfList;
		/**
		 * Every shelf's books concatenated in order, padding included, so row r covers indices r*5
		 * to r*5+4.
		 */
		private List<Book> mBookList;
		private int totalSize;
		/**
		 * Must equal the number of slots in the row layout: getView always builds five-slot lists,
		 * and setView reads location + i for each of them.
		 */
		int columnNum = 5;

		public MyListAdapter(List<Book> result) {
			if (result != null) {
				mInflater = (LayoutInflater) FmBookShelfActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mBookshelfList = result;
				setBookList();
				getTotalSize();
			}
		}

		/**
		 * Adds the ceiling of each shelf's size divided by columnNum; for example 7 books give 1 +
		 * 1 = 2 rows, 10 give 2 and an empty shelf gives 0.
		 */
		private void getTotalSize() {
			for (Book Bookshelf : mBookshelfList) {
				boolean mod = false;
				int size = Bookshelf.getBookList().size();
				if (size % columnNum > 0) {
					mod = true;
				}
				totalSize += size / columnNum;
				if (mod) {
					totalSize += 1;
				}
			}
		}

		private void setBookList() {
			mBookList = new ArrayList<Book>();
			for (Book bookshelf : mBookshelfList) {
				// For example 7 books gives 5 - 2 = 3 blank Books, padding to 10. A size that is
				// already a multiple of five gives 5, which the check below skips, so no extra row
				// is added.
				int addObjectNum = columnNum
						- (bookshelf.getBookList().size() % columnNum);
				if (addObjectNum != columnNum) {
					for (int i = 0; i < addObjectNum; i++) {
						// Adds to the list returned by getBookList, so the padding becomes part of
						// the shelf objects the activity holds.
						bookshelf.getBookList().add(new Book());
					}
				}
				mBookList.addAll(bookshelf.getBookList());
			}
			Logger.d("mBookList.size():" + mBookshelfList.size());

		}

		@Override
		public int getCount() {
			return totalSize;
		}

		@Override
		public Object getItem(int position) {
			// A row's item is its first book.
			return mBookList.get(position * columnNum);
		}

		@Override
		public long getItemId(int position) {
			return mBookList.get(position * columnNum).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled; the holder saves the repeated findViewById lookups when a view is
			// reused.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.fm_item_book, null);
				holder = new ViewHolder();
				holder.ivAge = (ImageView) convertView
						.findViewById(R.id.iv_age);
				holder.iv1 = (ImageView) convertView
						.findViewById(R.id.image_item1);
				holder.iv2 = (ImageView) convertView
						.findViewById(R.id.image_item2);
				holder.iv3 = (ImageView) convertView
						.findViewById(R.id.image_item3);
				holder.iv4 = (ImageView) convertView
						.findViewById(R.id.image_item4);
				holder.iv5 = (ImageView) convertView
						.findViewById(R.id.image_item5);
				holder.ll_item1 = (RelativeLayout) convertView
						.findViewById(R.id.ll_item1);
				holder.ll_item2 = (RelativeLayout) convertView
						.findViewById(R.id.ll_item2);
				holder.ll_item3 = (RelativeLayout) convertView
						.findViewById(R.id.ll_item3);
				holder.ll_item4 = (RelativeLayout) convertView
						.findViewById(R.id.ll_item4);
				holder.ll_item5 = (RelativeLayout) convertView
						.findViewById(R.id.ll_item5);

				holder.image_focused1 = (ImageView) convertView
						.findViewById(R.id.image_focused1);
				holder.image_focused2 = (ImageView) convertView
						.findViewById(R.id.image_focused2);
				holder.image_focused3 = (ImageView) convertView
						.findViewById(R.id.image_focused3);
				holder.image_focused4 = (ImageView) convertView
						.findViewById(R.id.image_focused4);
				holder.image_focused5 = (ImageView) convertView
						.findViewById(R.id.image_focused5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A row's first book sits at position * columnNum, one book for each of the row
			// layout's five image slots.
			int bookIndex = position * columnNum;
			List<ImageView> imageViewList = new ArrayList<ImageView>();
			List<ImageView> imageFocusedList = new ArrayList<ImageView>();
			List<RelativeLayout> relativeLayoutList = new ArrayList<RelativeLayout>();
			// Cleared first so a recycled row does not keep a badge belonging to another row.
			holder.ivAge.setImageBitmap(null);
			// Recomputed on every getView call from the same shelves the adapter was built with.
			int agePostions[] = new BookBiz().getAgePostion(mBookshelfList);
			for (int i = 0; i < agePostions.length; i++) {
				// Row 0 always shows the first age badge. Otherwise the index i of the matching
				// entry selects the badge, so entry 0 gives the 2-year icon and entry 4 the 0-6
				// icon.
				if (position == 0) {
					holder.ivAge.setImageResource(R.drawable.ic_1years);
				} else if (agePostions[i] == position) {
					if (i == 0) {
						holder.ivAge.setImageResource(R.drawable.ic_2years);
					} else if (i == 1) {
						holder.ivAge.setImageResource(R.drawable.ic_3years);
					} else if (i == 2) {
						holder.ivAge.setImageResource(R.drawable.ic_4years);
					} else if (i == 3) {
						holder.ivAge.setImageResource(R.drawable.ic_5_6years);
					} else if (i == 4) {
						holder.ivAge.setImageResource(R.drawable.ic_0_6years);
					}
				}

			}
			imageViewList.add(holder.iv1);
			imageViewList.add(holder.iv2);
			imageViewList.add(holder.iv3);
			imageViewList.add(holder.iv4);
			imageViewList.add(holder.iv5);

			relativeLayoutList.add(holder.ll_item1);
			relativeLayoutList.add(holder.ll_item2);
			relativeLayoutList.add(holder.ll_item3);
			relativeLayoutList.add(holder.ll_item4);
			relativeLayoutList.add(holder.ll_item5);

			imageFocusedList.add(holder.image_focused1);
			imageFocusedList.add(holder.image_focused2);
			imageFocusedList.add(holder.image_focused3);
			imageFocusedList.add(holder.image_focused4);
			imageFocusedList.add(holder.image_focused5);

			setView(bookIndex, imageViewList, imageFocusedList,
					relativeLayoutList);
			return convertView;
		}

		class ViewHolder {
			ImageView ivAge;
			ImageView iv1;
			ImageView iv2;
			ImageView iv3;
			ImageView iv4;
			ImageView iv5;
			RelativeLayout ll_item1;
			RelativeLayout ll_item2;
			RelativeLayout ll_item3;
			RelativeLayout ll_item4;
			RelativeLayout ll_item5;
			ImageView image_focused1;
			ImageView image_focused2;
			ImageView image_focused3;
			ImageView image_focused4;
			ImageView image_focused5;
		}

		/**
		 * Fills the five slots of one row from mBookList starting at location. Because of the
		 * padding, location + 4 is always within the list for any row below getCount.
		 */
		private void setView(int location, List<ImageView> imageViewList,
				List<ImageView> imageFocusedList,
				List<RelativeLayout> relativeLayoutList) {
			for (int i = 0; i < imageViewList.size(); i++) {

				ImageView imageview = imageViewList.get(i);
				ImageView imageFocused = imageFocusedList.get(i);
				RelativeLayout relativeLayout = relativeLayoutList.get(i);
				final Book book = mBookList.get(location + i);
				// A slot whose book id is not positive, such as the blank padding Books, is set
				// INVISIBLE rather than GONE, so the row keeps its five-slot spacing.
				if (book.getId() > 0) {
					relativeLayout.setVisibility(View.VISIBLE);
					mImageLoader.displayImage(book.getPicPathBig(), imageview,options);
				} else {
					relativeLayout.setVisibility(View.INVISIBLE);
				}
				// The click goes on the focus overlay, not the cover image, and it is reset on
				// every bind so a recycled row opens the book it now shows.
				imageFocused.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// FmMediaPlayerActivity receives the book's details as a Bundle under the
						// extra key "book".
						Bundle bundle = new Bundle();
						bundle.putInt("id", book.getId());
						bundle.putString("picpath", book.getPicPathBig());
						bundle.putString("title", book.getTitle());
						bundle.putString("desctext", book.getDesctext());
						startActivity(new Intent(mContext,
								FmMediaPlayerActivity.class).putExtra("book",
								bundle));
					}
				});

			}
		}

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back never reaches super.onKeyDown. The activity ends only through the dialog's confirm
		// button, which also stops MediaService.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage("确定要退出吗?");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Stops the playback service before finishing, so confirming exit also ends
					// playback.
					stopService(new Intent(mContext, MediaService.class));
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,	int which) {
					// 取消的;
					try {
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.create().show();
			return false;

		}
		return super.onKeyDown(keyCode, event);
	}
	
}
