package com.telvator.bfglib;

/**
 * This class will have manager related utilities.
 *
 */
public class BFGManagerUtils {

	/**
	 * Will return if the bfgManager.sharedInstance() == null
	 * 
	 * @return True if bfgManager.sharedInstance() == null
	 */
	public static boolean isBFGManagerSharedInstanceNull() {
		// The check calls sharedInstance() once and keeps no reference to the result.
		return bfgManager.sharedInstance() == null;
	}
}
