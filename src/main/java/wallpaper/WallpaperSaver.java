/*
 * Writes JPEG bytes as a new file, named with the current millisecond time, in the shared Pictures
 * folder, then asks the media scanner to index it. Returns false for null or empty bytes and for a
 * write error. The scan is only started here, not awaited.
 */
package wallpaper;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import logging.Logger;

public class WallpaperSaver
{
	/** Writes the JPEG as a new file in the public Pictures folder and has it indexed. */
	public static boolean save(byte[] jpgBytes, Context context)
	{
		if (jpgBytes == null || jpgBytes.length == 0)
		{
			return false;
		}
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		File file = new File(folder, "wallpaper_" + System.currentTimeMillis() + ".jpg");
		// The result of mkdirs is not checked; if the folder is missing, the write below fails
		// with an IOException and returns false.
		folder.mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(jpgBytes);
		}
		catch (IOException e)
		{
			Logger.logWarning("WallpaperSaver", "Wallpaper not saved: " + e);
			return false;
		}
		MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
		return true;
	}
}
