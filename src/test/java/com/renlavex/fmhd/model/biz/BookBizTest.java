/*
 * Checks how BookBiz builds its catalogue: the list read through the application, the starting row
 * of each age group, the new and hot flags on books, and the empty list it gives when a 200 reply
 * is not a usable catalogue. Network cases serve replies from a TestHost server and stop it in a
 * finally block, so a failed assertion still frees it.
 */
package com.renlavex.fmhd.model.biz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renlavex.fmhd.TestHost;
import com.renlavex.fmhd.model.Book;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookBizTest {

	@Test
	public void ageGroupsStartAtTheirCumulativeRowCounts() {
		BookBiz biz = new BookBiz();
		List<Book> groups = biz.getBookList(RuntimeEnvironment.getApplication());
		assertEquals(6, groups.size());
		// 3, 7, 2, 5, 1 and 2 books: 1, 2, 1, 1, 1 and 1 rows
		assertArrayEquals(new int[] { 1, 3, 4, 5, 6, 7 }, biz.getAgePostion(groups));
		// A null group list gives an empty array instead of throwing.
		assertEquals(0, biz.getAgePostion(null).length);
	}

	@Test
	public void levelOneMarksNewAndLevelTwoHot() {
		List<Book> firstGroup = new BookBiz().getBookList(RuntimeEnvironment.getApplication())
				.get(0).getBookList();
		// The first group's first three books are expected to be new only, then neither, then hot
		// only.
		Book levelOne = firstGroup.get(0), levelZero = firstGroup.get(1), levelTwo = firstGroup.get(2);
		assertEquals(51, levelOne.getId());
		assertTrue(levelOne.isNew());
		assertFalse(levelOne.isHot());
		assertFalse(levelZero.isNew() || levelZero.isHot());
		assertTrue(levelTwo.isHot());
		assertFalse(levelTwo.isNew());
	}

	@Test
	public void aMalformedOrErrorCatalogueGivesAnEmptyList() throws Exception {
		// A 200 reply whose body is not JSON still gives an empty list, not null and not an
		// exception.
		HttpServer server = TestHost.serve(200, "<html>not json</html>");
		try {
			assertTrue(new BookBiz().getBookList().isEmpty());
		} finally {
			TestHost.stopServing(server);
		}
		// valid JSON without the "artical" array, as an error reply is
		server = TestHost.serve(200, "{\"error\":\"no such category\"}");
		try {
			assertTrue(new BookBiz().getBookList().isEmpty());
		} finally {
			TestHost.stopServing(server);
		}
	}
}
