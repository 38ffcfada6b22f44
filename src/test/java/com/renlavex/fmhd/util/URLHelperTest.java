/*
 * Checks the HTTP path behind BookBiz and StoryBiz. A local TestHost server replies with bundled
 * asset text, and TestHost.requests records the URL each call builds. A 500 reply must give null
 * from both URLHelper and BookBiz.
 */
package com.renlavex.fmhd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.renlavex.fmhd.TestHost;
import com.renlavex.fmhd.model.biz.BookBiz;
import com.renlavex.fmhd.model.biz.StoryBiz;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLHelperTest {

	/**
	 * Reads a named file from the application's assets as a string, to use as a reply body.
	 */
	private String asset(String name) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		return StringUtil.inputStream2String(context.getAssets().open(name));
	}

	@Test
	public void theCatalogueAndStoriesArriveOverHttpAndParse() throws Exception {
		HttpServer server = TestHost.serve(200, asset("getMedia"));
		try {
			assertEquals(6, new BookBiz().getBookList().size());
			// Only the first request is checked; the one made by getRecommendList is not.
			assertEquals("http://api.picturebook.example/app2.52.php?controller=Plate&action=GetSubPlateTV&category_id=1",
					TestHost.requests.get(0));
			// The recommendation list parses from the same catalogue reply and also has six
			// entries.
			assertEquals(6, new BookBiz().getRecommendList().size());
		} finally {
			TestHost.stopServing(server);
		}
		server = TestHost.serve(200, asset("56.html"));
		try {
			assertEquals("猜猜我有多爱你（1）", new StoryBiz().getStory(56).get(0).getName());
			// The story request carries the book id, 56, as its category_id.
			assertEquals("http://api.picturebook.example/app2.52.php?controller=Plate&action=GetThreadsTV&category_id=56",
					TestHost.requests.get(0));
		} finally {
			TestHost.stopServing(server);
		}
	}

	@Test
	public void aFailedRequestGivesNull() throws Exception {
		HttpServer server = TestHost.serve(500, "error");
		try {
			assertNull(new URLHelper().getResultByPath("http://api.picturebook.example/app2.52.php"));
			// A 500 reply gives null here, while BookBizTest shows that a 200 reply with a
			// malformed body gives an empty list.
			assertNull(new BookBiz().getBookList());
		} finally {
			TestHost.stopServing(server);
		}
	}
}
