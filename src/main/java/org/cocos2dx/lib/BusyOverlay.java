/*
 * Creates its spinner on the first setVisibleIn call; until then setVisible does nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The spinner shown over the game while a long operation runs.
 */
public class BusyOverlay
{
	private ProgressBar view;

	/** Shows or hides the overlay once it has been added. */
	public void setVisible(boolean visible)
	{
		if (view != null)
		{
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/** Adds the overlay to the layout the first time, then shows or hides it. */
	public void setVisibleIn(Activity activity, ViewGroup layout, boolean visible)
	{
		// Later calls reuse the first spinner and ignore the layout they pass in.
		if (view == null)
		{
			view = new ProgressBar(activity);
			layout.addView(view);
		}
		setVisible(visible);
	}
}
