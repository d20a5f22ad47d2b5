package org.cocos2dx.lib;

import com.ralverex.R;

/**
 * String ids of the wallpaper save result dialog.
 */
public class b0_2
{
	public static int a = R.string.wallpaper_failed_title;
	public static int c = R.string.wallpaper_saved_title;
	public static int e = R.string.wallpaper_saved_message;
	public static int f = R.string.wallpaper_failed_message;
}
