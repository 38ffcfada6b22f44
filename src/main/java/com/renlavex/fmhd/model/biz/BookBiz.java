/*
 * Loads picture-book listings from a remote URL or from a bundled asset, then turns the JSON text
 * into Book objects. Both list paths work the same way: fetch a raw string and return null if that
 * failed. Otherwise the "artical" array is parsed with Gson into BookDTOs, and each DTO is adapted
 * into a Book that carries its child books. getAgePostion then uses those child lists to compute
 * cumulative row offsets for a grid of five books per row.
 */
package com.renlavex.fmhd.model.biz;

import android.content.Context;

import com.renlavex.fmhd.model.Book;
import com.renlavex.fmhd.model.dto.BookDTO;
import com.renlavex.fmhd.util.Logger;
import com.renlavex.fmhd.util.StringUtil;
import com.renlavex.fmhd.util.URLHelper;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取书籍的业务类
 */
public class BookBiz {
	final String BOOK_LIST_URL = "http://api.picturebook.example/app2.52.php?controller=Plate&action=GetSubPlateTV&category_id=1";
	final String RECOMMEND_LIST_URL = "http://api.picturebook.example/app2.52.php?controller=Plate&action=GetRecommend";

	/**
	 * 获取书籍列表
	 */
	public List<Book> getBookList() {
		long start = System.currentTimeMillis();
		Logger.d("getBookList start:" + start);
		// A null result means the fetch failed and is passed to the caller as null; an empty or
		// unparsable reply yields an empty list instead.
		String result = getBookListResult(BOOK_LIST_URL);
		if (result == null)
			return null;
		List<Book> bookList = getBookListByDTOList(result);
		long end = System.currentTimeMillis();
		Logger.d("getBookList end:" + end);
		Logger.d("getBookList used:" + (end - start));
		return bookList;
	}

	public List<Book> getBookList(Context context) {
		long start = System.currentTimeMillis();
		Logger.d("getBookList start:" + start);
		// Same flow as the no-argument version, but the JSON comes from the asset named getMedia
		// rather than the network.
		String result = getBookListResult(context);
		if (result == null)
			return null;
		List<Book> bookList = getBookListByDTOList(result);
		long end = System.currentTimeMillis();
		Logger.d("getBookList end:" + end);
		Logger.d("getBookList used:" + (end - start));
		return bookList;
	}

	/**
	 * 获取推荐列表
	 */
	public List<Book> getRecommendList() {
		String result = getBookListResult(RECOMMEND_LIST_URL);
		if (result == null)
			return null;
		List<Book> bookList = getBookListByDTOList(result);
		return bookList;
	}

	/**
	 * 根据年龄段排序后的下标位置
	 */
	public int[] getAgePostion(List<Book> mbookList) {
		int[] ints;
		try {
			ints = new int[mbookList.size()];
			for ( int i = 0; i < mbookList.size(); i++) {
				Book bookAge = mbookList.get(i);
				// Keeps a running total of rows. At i 0 and 1 the previous total is read from
				// ints[0], which is still 0 at i 0, so each entry is the sum of rows up to and
				// including i. Child counts 7, 5 and 11 give rows 2, 1 and 3, and the result [2,
				// 3, 6].
				ints[i] = (i - 1 > 0 ? ints[i - 1] : ints[0])
						+ getPostionBySize(bookAge.getBookList().size());
			}
			return ints;
		} catch (Exception e) {
			e.printStackTrace();
			ints = new int[0];
		}

		return ints;
	}

	/**
	 * size：列表中绘本的数量
	 * <p>
	 * 一行放五本书
	 * 
	 * 
	 */
	private int getPostionBySize(int size) {
		final int bookSize = 5;
		// Ceiling division by five: 12 books give 2 full rows plus 1 partial row, so 3; 0 books
		// give 0.
		int position = size / bookSize
				+ ((size % bookSize > 0) ? 1 : 0);
		return position;
	}

	/**
	 * 获取原始DTO数据
	 */
	private List<Book> getBookListByDTOList(String result) {
		long start = System.currentTimeMillis();
		Logger.d("getBookList start:" + start);
		List<Book> bookList = new ArrayList<Book>();
		ArrayList<BookDTO> bookListDTO = getBookListDTOByResult(result);
		for (BookDTO BookDTO : bookListDTO) {
			bookList.add(bookAdpter(BookDTO));
		}
		long end = System.currentTimeMillis();
		Logger.d("getBookList end:" + end);
		Logger.d("getBookList used:" + (end - start));
		return bookList;

	}

	private Book bookAdpter(BookDTO BookDTO) {
		Book book = new Book();
		book.setTitle(BookDTO.getTitle());
		book.setPicPathIcon(BookDTO.getPic_url());
		book.setPicPathBig(BookDTO.getBig_pic_url());
		book.setPicPathSmall(BookDTO.getSmall_pic_url());
		List<Book> bookList = new ArrayList<Book>();
		// Each child entry becomes its own Book; a category_id that is not a decimal integer
		// throws NumberFormatException, which is not caught on this path.
		for (int i = 0; i < BookDTO.getData().size(); i++) {
			Book b = new Book();
			BookDTO bookDTOData = BookDTO.getData().get(i);
			b.setId(Integer.parseInt(bookDTOData.getCategory_id()));
			b.setTitle(bookDTOData.getTitle());
			b.setDesctext(bookDTOData.getDesctext());
			b.setPicPathIcon(bookDTOData.getPic_url());
			b.setPicPathSmall(bookDTOData.getSmall_pic_url());
			b.setPicPathBig(bookDTOData.getBig_pic_url());
			String level = bookDTOData.getLevel();
			// Level 1 marks the child as new and level 2 as hot; any other value leaves both flags
			// unset.
			if (level.equals("1")) {
				b.setNew(true);
			} else if (level.equals("2")) {
				b.setHot(true);
			}
			Logger.d("bookDTOData:" + bookDTOData);
			Logger.d("book:" + b);

			bookList.add(b);
		}
		book.setBookList(bookList);
		return book;
	}

	/**
	 * 获取原始json字符串
	 */
	private String getBookListResult(String str) {
		long start = System.currentTimeMillis();
		Logger.d("getBookListResult start:" + start);

		URLHelper urlHelper = new URLHelper();
		String result = urlHelper.getResultByPath(str);
		long end = System.currentTimeMillis();
		Logger.d("getBookListResult end:" + end);
		Logger.d("getBookListResult used:" + (end - start));
		return result;
	}

	private String getBookListResult(Context context) {
		long start = System.currentTimeMillis();
		Logger.d("getBookListResult start:" + start);

		String result = null;
		try {
			// Any failure opening or reading the asset is logged and leaves result null, which the
			// caller turns into a null list.
			InputStream is = context.getAssets().open("getMedia");
			result = StringUtil.inputStream2String(is);
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		long end = System.currentTimeMillis();
		Logger.d("getBookListResult end:" + end);
		Logger.d("getBookListResult used:" + (end - start));
		return result;
	}

	/**
	 * 解析数据
	 */
	
	private ArrayList<BookDTO> getBookListDTOByResult(String result) {
		ArrayList<BookDTO> bookListDTO = new ArrayList<BookDTO>();
		Gson gson = new Gson();
		try {
			// Malformed JSON, or a reply without an "artical" array, is caught and yields an empty
			// list.
			JSONObject json = new JSONObject(result);
			JSONArray artical = json.getJSONArray("artical");
			for (int i = 0; i < artical.length(); i++) {
				BookDTO BookDTO = gson.fromJson(artical.get(i).toString(), BookDTO.class);
				bookListDTO.add(BookDTO);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bookListDTO;
	}

}
