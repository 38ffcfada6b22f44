/*
 * Declares an interface with no members; implementing it requires nothing.
 */
package com.renlavex.fmhd.activity.service.listener;

public interface MediaPlayerListener {

}
