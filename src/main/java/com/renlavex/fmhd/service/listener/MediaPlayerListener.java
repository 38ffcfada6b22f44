/*
 * Declares a listener interface with no methods, so implementers need nothing.
 */
package com.renlavex.fmhd.service.listener;

public interface MediaPlayerListener {

	
	
}
