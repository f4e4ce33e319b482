/*
 * Reconciles this app's login with Cross App Login data kept by two storage helpers, one for the
 * v23/v24 layout and one for v30. update reads both records, picks one, and compares it with the
 * caller's current user to decide whether a new session ID is needed. save and logOut send the
 * same call to both helpers so their records stay in step. These three do nothing unless the auto
 * cross app login setting is true, while clearCALData always runs.
 */
package co.midalor.sdk.system;

import android.content.Context;

import co.midalor.sdk.RaveSettings;
import co.midalor.sdk.system.cal.CALV24Support;
import co.midalor.sdk.system.cal.CALV30Support;
import co.midalor.util.logger.RaveLog;

public class RaveCrossAppLoginManager {

	public static class CALData {
		public String username;
		public String uuid;
		public boolean isAnonymous;
		public String server;
		public long lastModified;
	}
	
	/**
	 * Same fields as CALData plus the decision flag. A result built without data keeps Java
	 * defaults, so needsNewSID is false and username and uuid are null.
	 */
	public static class CALResult extends CALData {
		public boolean needsNewSID;
	}
	
	private static final String TAG = "RaveCrossAppLoginManager";
	
	private Context context;
	
	private CALV24Support v24support;
	private CALV30Support v30support;
	
	public RaveCrossAppLoginManager(Context context) {
		this.context = context;
		v24support = new CALV24Support(context);
		v30support = new CALV30Support(context);
	}	
	
	/**
	 * Attempts to update the current login based upon Cross App Login (CAL) data that may have been written from another
	 * app on this device.  If such information can be found, and a switch to this data
	 * needs to happen, the results will have {@link CALResult#needsNewSID} set to true, and indicate the username, uuid, and
	 * username/uuid pair that have been determined to be correct through the process.
	 */
	public CALResult update(String currentUsername, String currentUuid, boolean currentAnonymous) {

		// This empty result is returned unchanged when the setting is off or both helpers return
		// null.
		CALResult result = new CALResult();
		
		if (RaveSettings.getAsBoolean(RaveSettings.General.AutoCrossAppLogin)) {
			
			CALData v24support = this.v24support.readCALData();
			CALData v30support = this.v30support.readCALData();
			
			if (v30support != null && v24support == null) {
				RaveLog.d(TAG, "Using v30 CAL data");
				result = toResult(currentUsername, currentUuid, currentAnonymous, v30support);
			}
			else if (v24support != null && v30support == null) {
				RaveLog.d(TAG, "Using v23/v24 CAL data");
				result = toResult(currentUsername, currentUuid, currentAnonymous, v24support);
			}
			else if (v30support != null && v24support != null) {
				// The whole condition holds only when the v30 record is anonymous and the v24
				// record is not. Only then do the timestamps decide; in every other case with both
				// records present, v30 wins.
				if (v30support.isAnonymous && (!v30support.isAnonymous || !v24support.isAnonymous)
						&& (v30support.isAnonymous || v24support.isAnonymous)) {
					
					if (isNewerWithEpsilon(v30support.lastModified, v24support.lastModified)) {
						RaveLog.d(TAG, "Using v30 CAL data");
						result = toResult(currentUsername, currentUuid, currentAnonymous, v30support);
					}
					else {
						RaveLog.d(TAG, "Using v23/v24 CAL data");
						result = toResult(currentUsername, currentUuid, currentAnonymous, v24support);
					}
				}
				else {
					RaveLog.d(TAG, "Using v30 CAL data");
					result = toResult(currentUsername, currentUuid, currentAnonymous, v30support);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The 2000 margin is in the same units as lastModified. Example: with v24 at 10000, a v30 of
	 * 8000 returns true and 7999 returns false, and equal stamps favour v30.
	 */
	public static boolean isNewerWithEpsilon(long v30lastModified, long v24lastModified) {
		// v30 counts as newer unless v24 is more than 2 seconds newer
		return v24lastModified - 2000 <= v30lastModified;
	}

	/**
	 * Copies the chosen record's identity and sets needsNewSID from the first case that matches:
	 * no current uuid but a shared one; current user anonymous but the shared one not; no current
	 * username but a shared one; or, with a null shared uuid, two different non-null usernames.
	 * Example: current "amy", shared "bob", null shared uuid gives true.
	 */
	private CALResult toResult(String currentUsername, String currentUuid, boolean currentAnonymous, CALData calData) {
		
		CALResult result = new CALResult();
		
		result.username = calData.username;
		result.uuid = calData.uuid;
		result.isAnonymous = calData.isAnonymous;

		if (currentUuid == null && calData.uuid != null) {
			RaveLog.d(TAG, "Cross app login enabled - shared uuid is " + calData.uuid);
			result.needsNewSID = true;
		}
		else if (currentAnonymous && !calData.isAnonymous) {
			RaveLog.d(TAG, "Cross app login enabled - shared username is " + calData.username);
			result.needsNewSID = true;
		}
		else if (currentUsername == null && calData.username != null) {
			RaveLog.d(TAG, "Cross app login enabled - shared username is " + calData.username);
			result.needsNewSID = true;
		}
		else {
			if (calData.uuid == null) {
				if (calData.username != null && currentUsername != null && !calData.username.equals(currentUsername)) {
					RaveLog.d(TAG, "Cross app login enabled - shared username is " + calData.username);
					result.needsNewSID = true;
					result.username = calData.username;
				}
				else {
					result.needsNewSID = false;
				}
			}
			else {
				result.needsNewSID = false;
			}
		}

		return result;
	}
	
	public void save(String userName, String uuid, boolean isanon){
		
		if (RaveSettings.getAsBoolean("RaveAutoCrossAppLogin")) {
			CALData calData = new CALData();
			calData.username = userName;
			calData.uuid = uuid;
			calData.isAnonymous = isanon;
			
			// Both helpers get identical data so a later update finds matching records in either
			// layout.
			v24support.writeCALData(calData);
	        v30support.writeCALData(calData);
		}
	}
	
	public void logOut() {
		
		if (RaveSettings.getAsBoolean("RaveAutoCrossAppLogin")) {
			v24support.logOut();
			v30support.logOut();
		}
	}
	
	public void clearCALData() {
		v24support.clearCALData();
        v30support.clearCALData();
	}
}
