/*
 * Exercises BookBiz and StoryBiz against the bundled assets through the test context and logs the
 * computed values. testGetBook returns its checked list so the other tests can reuse it.
 */
package com.renlavex.fmhd.model.biz.test;

import android.test.AndroidTestCase;

import com.renlavex.fmhd.model.Book;
import com.renlavex.fmhd.model.Story;
import com.renlavex.fmhd.model.biz.BookBiz;
import com.renlavex.fmhd.model.biz.StoryBiz;
import com.renlavex.fmhd.util.Logger;

import java.util.List;

public class BizTest extends AndroidTestCase {

	public List<Book> testGetBook() {
		BookBiz bookBiz = new BookBiz();
		List<Book> list = bookBiz.getBookList(mContext);
		assertNotNull(list);
		for (Book book : list) {
			assertNotNull(book);
		}
		return list;
	}

	public void testBookSize() {
		// Recomputes the five-per-row total that getAgePostion accumulates, but only logs it and
		// asserts nothing.
		List<Book> list = testGetBook();
		int totalSize = 0;
		for (Book book : list) {
			int size = book.getBookList().size();
			final int BOOKSIZE = 5;
			boolean isGt = (size % BOOKSIZE) > 0;

			
			Logger.d("size:" + size + " size / 5:" + size / BOOKSIZE + " isGt:"+ isGt );
			totalSize += size / BOOKSIZE;
			if (isGt) {
				totalSize += 1;
			}
			Logger.d("Size:" + totalSize);
		}
		Logger.d("totalSize:" +totalSize);
	}
	
	public void testGetAgePostion() {
		BookBiz bookBiz = new BookBiz();
		List<Book> list = testGetBook();
		Logger.d("testGetBook:" + list.size());
		int[] is = bookBiz.getAgePostion(list);
		for (int i : is) {
			Logger.d("agePostion:"+ i);
		}
	}
	
	public void testGetStory() {
		StoryBiz storyBiz = new StoryBiz();
		// Reads the asset 56.html; a null result would throw in the loop below and fail the test.
		List<Story> list = storyBiz.getStory(mContext,56);
		
		for (Story tory : list) {
			Logger.d("base:"+tory);
			assertNotNull(tory);
		}

	}
}
