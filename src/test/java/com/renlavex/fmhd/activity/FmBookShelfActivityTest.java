/*
 * Tests the book shelf, which is the launcher screen, by starting it as the launcher would. The
 * shelf stays empty until a connectivity broadcast arrives, so most tests load it with loadShelf
 * and then inspect rows built fresh from the adapter. Expected counts follow the catalogue these
 * tests assume: six age groups of 3, 7, 2, 5, 1 and 2 books, laid out five to a row. The back-key
 * test checks the confirmation dialog and that leaving stops MediaService.
 */
package com.renlavex.fmhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.renlavex.fmhd.R;
import com.renlavex.fmhd.TestHost;
import com.renlavex.fmhd.service.MediaService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FmBookShelfActivityTest {

	static final String NO_NETWORK = "网络未连接，请检查网络设置";

	/**
	 * Resolves the launch intent from the manifest and builds whichever activity it names, so the
	 * first test also proves which screen is the entry point; setup runs create through resume.
	 */
	private Activity launch() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launch);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class
				.forName(launch.getComponent().getClassName());
		return Robolectric.buildActivity(launcher, launch).setup().get();
	}

	private ListView loadShelf(Activity activity) {
		TestHost.broadcastConnectivity(true);
		ListView lv = activity.findViewById(R.id.lv_bookshelf);
		// The load completes asynchronously, so await idles the looper until rows exist.
		TestHost.await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		return lv;
	}

	private View row(ListView lv, int position) {
		// A null convertView makes the adapter inflate a new row, so checks do not depend on which
		// rows the ListView has laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	@Test
	public void launcherStartsTheShelf() throws Exception {
		Activity activity = launch();
		assertTrue(activity instanceof FmBookShelfActivity);
		assertNotNull(activity.findViewById(R.id.lv_bookshelf));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void connectivityBroadcastLoadsTheShelf() throws Exception {
		ListView lv = loadShelf(launch());
		// 3, 7, 2, 5, 1 and 2 books: one row each, two for the group of seven
		assertEquals(7, lv.getAdapter().getCount());
		// One entry per row: a group's first row shows its age icon, and 0 marks row 2, the
		// seven-book group's second row, whose icon is cleared.
		int[] icons = { R.drawable.ic_1years, R.drawable.ic_2years, 0, R.drawable.ic_3years,
				R.drawable.ic_4years, R.drawable.ic_5_6years, R.drawable.ic_0_6years };
		for (int position = 0; position < icons.length; position++) {
			ImageView age = row(lv, position).findViewById(R.id.iv_age);
			if (icons[position] == 0) {
				// cleared with setImageBitmap(null): a drawable with no bitmap
				assertNull(((BitmapDrawable) age.getDrawable()).getBitmap());
			} else {
				assertEquals(icons[position], shadowOf(age.getDrawable()).getCreatedFromResId());
			}
		}
		ImageView cover = row(lv, 0).findViewById(R.id.image_item1);
		// Covers arrive through the image loader in the background, so the test waits until the
		// first slot holds a bitmap with the expected first pixel.
		TestHost.await(() -> cover.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) cover.getDrawable()).getBitmap().getPixel(0, 0) == Color.parseColor("#D32F2F"));
	}

	@Test
	public void eachGroupIsPaddedToWholeRowsWithHiddenFillers() throws Exception {
		ListView lv = loadShelf(launch());
		int[] slots = { R.id.ll_item1, R.id.ll_item2, R.id.ll_item3, R.id.ll_item4, R.id.ll_item5 };
		// row 2 holds the last two of seven books; row 4 a group of exactly five
		View second = row(lv, 2), full = row(lv, 4);
		for (int i = 0; i < slots.length; i++) {
			// INVISIBLE rather than GONE means the three empty slots still take their space in the
			// row.
			assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, second.findViewById(slots[i]).getVisibility());
			assertEquals(View.VISIBLE, full.findViewById(slots[i]).getVisibility());
		}
	}

	@Test
	public void offlineShowsTheToastAndAnEmptyShelf() throws Exception {
		// Set before launch, so onCreate already sees no network and toasts at once.
		TestHost.setConnected(false);
		Activity activity = launch();
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		ListView lv = activity.findViewById(R.id.lv_bookshelf);
		// The adapter exists but is empty, so the list shows no rows instead of having no adapter.
		assertEquals(0, lv.getAdapter().getCount());
		// Clearing the toasts proves that the next one comes from the offline broadcast, not from
		// onCreate.
		ShadowToast.reset();
		TestHost.broadcastConnectivity(false);
		assertEquals(NO_NETWORK, ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "h100dp") // shorter than a row, so every row can scroll to the top
	public void ageButtonsScrollToTheFirstRowOfTheirGroup() throws Exception {
		Activity activity = launch();
		ListView lv = loadShelf(activity);
		int[] buttons = { R.id.btn_age_1, R.id.btn_age_2, R.id.btn_age_3, R.id.btn_age_4,
				R.id.btn_age_5, R.id.btn_age_6 };
		// With 3, 7, 2, 5, 1 and 2 books the groups start at these rows: the seven-book group
		// takes rows 1 and 2 and pushes the rest down one.
		int[] firstRows = { 0, 1, 3, 4, 5, 6 };
		// Going from the last button back to the first means every click moves the list up to a
		// new row; from the top, the first button would pass without any scroll.
		for (int i = buttons.length - 1; i >= 0; i--) {
			activity.findViewById(buttons[i]).performClick();
			TestHost.await(() -> true);
			assertEquals(firstRows[i], lv.getFirstVisiblePosition());
		}
	}

	@Test
	public void tappingACoverOpensThePlayerWithTheBook() throws Exception {
		Activity activity = launch();
		ListView lv = loadShelf(activity);
		// row 1 starts the second group: books 54 to 58
		row(lv, 1).findViewById(R.id.image_focused3).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(FmMediaPlayerActivity.class.getName(), started.getComponent().getClassName());
		Bundle book = started.getBundleExtra("book");
		// The third slot of the second group's first row holds books 54, 55, 56, so the bundle
		// describes book 56 under the keys the player screen's test also sends.
		assertEquals(56, book.getInt("id"));
		assertEquals("assets://covers/56.png", book.getString("picpath"));
		assertEquals("猜猜我有多爱你", book.getString("title"));
		assertEquals("小兔子和大兔子比赛爱。", book.getString("desctext"));
	}

	@Test
	public void backKeyAsksFirstThenStopsPlaybackAndFinishes() throws Exception {
		Activity activity = launch();
		// onKeyDown returns false, and the first press only opens the confirmation dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.await(() -> !dialog.isShowing());
		assertFalse(activity.isFinishing());
		// Cancelling leaves the screen open and records no stopped service.
		assertNull(shadowOf(activity.getApplication()).getNextStoppedService());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.await(activity::isFinishing);
		// Confirming both finishes the screen and records a stop of MediaService.
		assertEquals(MediaService.class.getName(),
				shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());
	}
}
