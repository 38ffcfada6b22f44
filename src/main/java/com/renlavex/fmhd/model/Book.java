/*
 * Plain data holder for the shelf. A Book is either one title, with its description, three picture
 * paths and new and hot flags, or an age group that carries its books in bookList. Fields are
 * package-visible and filled through setters. The icon and small picture paths have setters but no
 * getters, so only the big picture path can be read back.
 */
package com.renlavex.fmhd.model;

import java.util.List;

/**
 * A book, or an age group whose books are in bookList. An empty Book (id 0) fills a shelf row.
 */
public class Book {

	int id;
	String title;
	String desctext;
	String picPathIcon;
	String picPathSmall;
	String picPathBig;
	boolean isNew;
	boolean isHot;
	List<Book> bookList;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDesctext() {
		return desctext;
	}
	public void setDesctext(String desctext) {
		this.desctext = desctext;
	}
	public void setPicPathIcon(String picPathIcon) {
		this.picPathIcon = picPathIcon;
	}
	public void setPicPathSmall(String picPathSmall) {
		this.picPathSmall = picPathSmall;
	}
	public String getPicPathBig() {
		return picPathBig;
	}
	public void setPicPathBig(String picPathBig) {
		this.picPathBig = picPathBig;
	}
	public boolean isNew() {
		return isNew;
	}
	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
	public boolean isHot() {
		return isHot;
	}
	public void setHot(boolean isHot) {
		this.isHot = isHot;
	}
	public List<Book> getBookList() {
		return bookList;
	}
	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}
}
