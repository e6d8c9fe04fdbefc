package com.bravevan.roku.remote.lib.app;

import android.view.View;
import android.view.ViewGroup;

import com.bravevan.roku.remote.lib.SlidingMenu;

/**
 * Contract for an activity that owns a SlidingMenu. The behind view is set through one of three
 * overloads, and the open, close and toggle calls all act on the menu returned by getSlidingMenu.
 */
public interface SlidingActivityBase {
	/**
	 * Set the behind view content from a layout resource.
	 */
	public void setBehindContentView(int id);

	/**
	 * Set the behind view content to a view.
	 */
	public void setBehindContentView(View v);

	/**
	 * Set the behind view content to a view with the given layout params.
	 */
	public void setBehindContentView(View v, ViewGroup.LayoutParams params);

	/**
	 * Gets the {@link SlidingMenu} associated with this activity
	 * 
	 * @return the SlidingMenu associated with this activity
	 */
	public SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu.
	 */
	public void toggle();

	/**
	 * Close the SlidingMenu and show the content view.
	 */
	public void showContent();

	/**
	 * Open the SlidingMenu and show the menu view.
	 */
	public void showMenu();

	/**
	 * Open the SlidingMenu and show the secondary menu view.
	 */
	public void showSecondaryMenu();

	/**
	 * Enable or disable sliding the action bar along with the content.
	 * 
	 * @param b
	 *            true to enable, false to disable.
	 */
	public void setSlidingActionBarEnabled(boolean b);

}
