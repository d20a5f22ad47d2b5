/*
 * Reports whether the given context already holds the external-storage write permission, without
 * asking the user for it.
 */
package com.ralverex.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionChecker
{
	public static boolean hasStoragePermission(Context context)
	{
		return context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}
}
