/*
 * Hosts the Unity player and keeps MidaLor started and stopped in step with the activity
 * lifecycle. It shows one- and two-button dialogs, and each button sends its own data string to a
 * named Unity object and method. It also receives the result of the permission request that
 * PermissionManager starts. It reports that result to the Unity object "BFPluginListener" and
 * frees PermissionManager for its next request.
 */
package com.jalnotor.hammer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import co.midalor.sdk.MidaLor;

import com.unity3d.player.UnityPlayer;

/**
 * Unity activity that forwards lifecycle events to MidaLor and shows native dialogs whose
 * button choices are sent back to Unity.
 */
public class HammerNativeActivity extends UnityPlayerActivity
{
	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		// MidaLor is started before the Unity player is created. onStart then calls it again.
		MidaLor.onStart(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onStop ()
	{
		MidaLor.onStop(this);
		super.onStop();
	}
	
	@Override
	public void onStart ()
	{
		// The flag is static, so every start of any instance of this activity resets it.
		PoliciesShown = false;
		super.onStart();
		MidaLor.onStart(this);
	}
	
	@Override
	public void onConfigurationChanged (Configuration newConfig)
	{
		// The configuration change is handled in place: the Unity player is told first, then
		// MidaLor is restarted with this activity.
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		MidaLor.onStop();
		MidaLor.onStart(HammerNativeActivity.this);
	}

	public void showAlert(final String titleString, final String messageString, final String buttonString, final String unityObjectName, final String unityMessageName, final String unityData)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleString);
		builder.setMessage(messageString);
		// Back and outside taps cannot dismiss the dialog, so Unity always gets a reply through
		// one of the buttons.
		builder.setCancelable(false);
		builder.setPositiveButton(buttonString, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UnityPlayer.UnitySendMessage(unityObjectName, unityMessageName, unityData);
			}
		});
		builder.show();
	}
	
	public void show2ButtonAlert(final String titleString, final String messageString, final String button1String, final String button2String, final String unityObjectName, final String unityMessageName, final String button1UnityData, final String button2UnityData)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleString);
		builder.setMessage(messageString);
		builder.setCancelable(false);
		builder.setPositiveButton(button1String, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UnityPlayer.UnitySendMessage(unityObjectName, unityMessageName, button1UnityData);
			}
		});
		builder.setNegativeButton(button2String, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				UnityPlayer.UnitySendMessage(unityObjectName, unityMessageName, button2UnityData);
			}
		});
		builder.show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// The callback IDs are read before completePermissionRequest(), because that call sets
		// them to null.
		String grantedCallbackID = new String(PermissionManager.getGrantedCallbackID());
		String deniedCallbackID = new String(PermissionManager.getDeniedCallbackID());
		PermissionManager.completePermissionRequest();
		// Request code 0 is the code PermissionManager uses; results for other codes still clear
		// the pending request but send nothing to Unity.
		if (requestCode == 0)
		{
			// Only the first result is checked, so in a request for several permissions, the
			// outcome for the first one decides which callback is sent.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				UnityPlayer.UnitySendMessage("BFPluginListener", "HandleUnityMessage", grantedCallbackID);
			}
			else
			{
				UnityPlayer.UnitySendMessage("BFPluginListener", "HandleUnityMessage", deniedCallbackID);
			}
		}
	}

	private static final String TAG = "HammerNativeActivity";
	
	private static boolean PoliciesShown;
}
