/*
 * Holds a playback snapshot as three plain ints: which media item is current, the current time
 * position and the media's duration. It has getters, setters and a toString for logging.
 */
package com.renlavex.fmhd.model;

public class MediaState {

	/**
	 * Fields are package-private and start at zero; the setters accept any int without checks.
	 */
	int currentMediaNum;
	int currentTimePosition;
	int mediaDuration;
	public int getCurrentMediaNum() {
		return currentMediaNum;
	}
	public void setCurrentMediaNum(int currentMediaNum) {
		this.currentMediaNum = currentMediaNum;
	}
	public int getCurrentTimePosition() {
		return currentTimePosition;
	}
	public void setCurrentTimePosition(int currentTimePosition) {
		this.currentTimePosition = currentTimePosition;
	}
	public int getMediaDuration() {
		return mediaDuration;
	}
	public void setMediaDuration(int mediaDuration) {
		this.mediaDuration = mediaDuration;
	}
	@Override
	public String toString() {
		return "MediaState [currentMediaNum=" + currentMediaNum
				+ ", currentTimePosition=" + currentTimePosition
				+ ", mediaDuration=" + mediaDuration + "]";
	}
	
	
}
