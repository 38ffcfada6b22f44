/*
 * Fetches a catalog as JSON from a fixed URL through URLHelper, reads six age groups from it with
 * Gson, and turns each group into a Bookshelf holding its Books in source order. getBookList
 * returns null when the fetch gives null, and an empty list when the JSON cannot be read.
 * getAgePostion then gives, for each shelf, the running total of five-book rows up to and
 * including that shelf.
 */
package com.renlavex.fmhd.model.biz;

import com.renlavex.fmhd.model.Book;
import com.renlavex.fmhd.model.Bookshelf;
import com.renlavex.fmhd.model.dto.BookDTO;
import com.renlavex.fmhd.model.dto.BookDataDTO;
import com.renlavex.fmhd.util.URLHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfBiz {

	public List<Bookshelf> getBookList() {
		String result = getResult();
		if (result == null)
			return null;
		List<Bookshelf> bookList = getBookListByDTOList(result);
		return bookList;
	}

	final String BOOK_LIST_URL = "http://api.storyshelf.example/index.php?controller=artical&action=getcategorymedia";

	/**
	 * Gives cumulative row counts: shelves of 7, 3 and 10 books need 2, 1 and 2 rows, giving
	 * totals of 2, 3 and 5; entries past the last shelf stay 0.
	 */
	public int[] getAgePostion(List<Bookshelf> mbookList) {
		int[] position = new int[6];
		for(int i=0;i<mbookList.size();i++){
			Bookshelf b = mbookList.get(i);
			// For i of 0 or 1 the previous total is read from position[0], which is 0 at i=0 and
			// the first total at i=1, so every entry adds to the one before it.
			position[i] = (i-1> 0 ? position[i-1] : position[0]) + getPostionBySize(b.getBookList().size());
		}
		return position;
	}

	// Number of rows needed when five books fit in one row
	private int getPostionBySize(int size){
		// Rounds up: 12 books give 2 full rows plus 1 partial row, so 3; 0 books give 0.
		int lineNum = (size / 5) + (size % 5 > 0 ? 1 : 0);
		return lineNum;
	}
	
	
	private List<Bookshelf> getBookListByDTOList(String result) {
		List<Bookshelf> bookList = new ArrayList<Bookshelf>();
		ArrayList<BookDTO> bookListDTOByResult = getBookListDTOByResult(result);
		for (BookDTO object : bookListDTOByResult) {
			Bookshelf book = bookAdpter(object);
			bookList.add(book);
		}
		return bookList;
	}

	private Bookshelf bookAdpter(BookDTO object) {
		Bookshelf bookshelf = new Bookshelf();
		bookshelf.setPicPath(object.getCategoryIconUrl_new());
		List<Book> bookList = new ArrayList<Book>();
		for (int i = 0; i < object.getData().size(); i++) {
			Book book = new Book();
			BookDataDTO bookDTOData = (BookDataDTO) object.getData().get(i);
			book.setPicPath(bookDTOData.getCategoryIconUrl());
			// A non-numeric id throws NumberFormatException, which is not caught here and
			// propagates out of getBookList.
			book.setId(Integer.parseInt(bookDTOData.getCategoryId()));
			book.setTitle(bookDTOData.getCategoryName());
			book.setDesctext(bookDTOData.getDesctext());
			book.setPicPathBig(bookDTOData.getPic_big_url());
			String level = bookDTOData.getLevel();
			// Level "1" marks a book new and "2" marks it hot; any other value sets neither.
			if(level.equals("1"))
				book.setNew(true);
			else if(level.equals("2"))
				book.setHot(true);
			bookList.add(book);
		}
		bookshelf.setBookList(bookList);
		return bookshelf;
	}

	private String getResult() {
		URLHelper urlHelper = new URLHelper();
		String resultByPath = urlHelper.getResultByPath(BOOK_LIST_URL);
		return resultByPath;
	}

	private ArrayList<BookDTO> getBookListDTOByResult(String result) {
		ArrayList<BookDTO> dtoList = new ArrayList<BookDTO>();
		try {
			JSONObject object = new JSONObject(result);
			
			// The six age groups are read in a fixed order, and the shelves keep that order. On
			// malformed JSON, or with "artical" or one of the six groups missing, the list comes back
			// empty, because groups are added only after all six parse.
			JSONObject artical = object.getJSONObject("artical");
			JSONObject one = artical.getJSONObject("1岁");
			JSONObject two = artical.getJSONObject("2岁");
			JSONObject three = artical.getJSONObject("3岁");
			JSONObject four = artical.getJSONObject("4岁");
			JSONObject FiveoSix = artical.getJSONObject("5-6岁");
			JSONObject zeroToSix = artical.getJSONObject("0-6岁");
			Gson gson = new Gson();
			// Each group is written back to a string so Gson can map it onto a BookDTO.
			BookDTO bookDTO1 = gson.fromJson(one.toString(), BookDTO.class);
			BookDTO bookDTO2 = gson.fromJson(two.toString(), BookDTO.class);
			BookDTO bookDTO3 = gson.fromJson(three.toString(), BookDTO.class);
			BookDTO bookDTO4 = gson.fromJson(four.toString(), BookDTO.class);
			BookDTO bookDTO5 = gson.fromJson(FiveoSix.toString(), BookDTO.class);
			BookDTO bookDTO6 = gson.fromJson(zeroToSix.toString(), BookDTO.class);
			dtoList.add(bookDTO1);
			dtoList.add(bookDTO2);
			dtoList.add(bookDTO3);
			dtoList.add(bookDTO4);
			dtoList.add(bookDTO5);
			dtoList.add(bookDTO6);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dtoList;
	}
}
