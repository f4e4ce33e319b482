/*
 * Runs at most one runtime permission request at a time, for Unity. A request stores its granted
 * and denied callback IDs and blocks further requests. The flag is cleared only by
 * completePermissionRequest(), either at once when every permission is already held or from the
 * activity's permission result. While a request is pending, any new request is dropped without a
 * reply.
 */
package com.jalnotor.hammer;

import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager
{
	private static boolean _canRequestPermission = true;
	private static String _grantedCallbackID;
	private static String _deniedCallbackID;
	
	public static boolean canRequestPermissions ()
	{
		return _canRequestPermission;
	}
	
	public static String getGrantedCallbackID ()
	{
		return _grantedCallbackID;
	}
	
	public static String getDeniedCallbackID ()
	{
		return _deniedCallbackID;
	}
	
	public static void completePermissionRequest ()
	{
		_canRequestPermission = true;
		_grantedCallbackID = null;
		_deniedCallbackID = null;
	}
	
	public static void requestPermissions (final String[] permissions, String grantedCallbackID, String deniedCallbackID)
	{
		if (permissions == null)
			return;
		
		if (!canRequestPermissions())
			return;
		
		// The lock and callback IDs are set before the list is filtered, so even a request that
		// completes at once briefly holds the lock.
		_canRequestPermission = false;
		_grantedCallbackID = grantedCallbackID;
		_deniedCallbackID = deniedCallbackID;
		
		// Permissions already granted are dropped; when none is left, the request is granted at once.
		List<String> permissionsList = new ArrayList<String>(Arrays.asList(permissions));
		// The loop walks the original array while removing from the copy; a permission listed
		// twice, such as {A, A}, loses both copies because remove() runs once per entry.
		for (String permission : permissions)
		{
			if (hasPermission(permission))
			{
				permissionsList.remove(permission);
			}
		}
		
		if (permissionsList.isEmpty())
		{
			completePermissionRequest();
			UnityPlayer.UnitySendMessage("BFPluginListener", "HandleUnityMessage", grantedCallbackID);
			return;
		}
		
		String[] permissionsToRequest = permissionsList.toArray(new String[permissionsList.size()]);
		// Request code 0 is the code HammerNativeActivity.onRequestPermissionsResult handles.
		UnityPlayer.currentActivity.requestPermissions(permissionsToRequest, 0);
	}
	
	public static boolean hasPermission (String permission)
	{
		return UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
