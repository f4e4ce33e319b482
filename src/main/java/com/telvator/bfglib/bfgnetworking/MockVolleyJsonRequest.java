/*
 * Holds the request criteria of one control-list entry, filled from the JSON fields method,
 * urlPattern and bodyPattern. Each pattern is compiled on first use, cached, and wrapped in ".*"
 * on both sides so it may match anywhere in the text. A null pattern never matches.
 */
package com.telvator.bfglib.bfgnetworking;

import java.util.regex.Pattern;

public class MockVolleyJsonRequest {
	private static final String TAG = MockVolleyJsonRequest.class.getSimpleName();

	public String method;
	public String urlPattern;
	public String bodyPattern;

	private Pattern mUrlPattern = null;
	private Pattern mBodyPattern = null;

    public boolean matchesUrl(String url) {
    	boolean matches = false;
    	if (urlPattern != null) {
	    	if (url != null) {
	            if (mUrlPattern == null && urlPattern != null)
	            	mUrlPattern = Pattern.compile(".*" + urlPattern + ".*");
	            if (mUrlPattern!= null) {
		            matches = mUrlPattern.matcher(url).matches();
	            }
	    	}
    	}
        return matches;
    }

    public boolean matchesBody(String bodyData) {
    	boolean matches = false;
    	if (bodyPattern != null) {
	    	// bodyData must not be null; an empty body never matches.
	    	if (bodyData.length() > 0) {
	            if (mBodyPattern == null && bodyPattern != null)
	            	mBodyPattern = Pattern.compile(".*" + bodyPattern + ".*");
	            if (mBodyPattern != null) {
	            	matches = mBodyPattern.matcher(new String(bodyData)).matches();
	            }
	    	}
    	}
        return matches;
    }

}
