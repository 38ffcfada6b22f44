/*
 * Plain holder for one story, filled through setters; book name and time have no getters, so only
 * the name, picture path and audio path can be read back.
 */
package com.renlavex.fmhd.model;

/**
 * One story of a book: its name, its cover picture and its audio.
 */
public class Story {

	String name;
	String bookname;
	String time;
	String picPath;
	String mediaPath;

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setBookname(String bookname) {
		this.bookname = bookname;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
}
