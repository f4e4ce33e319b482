/*
 * Holds the response half of one control-list entry: status, a raw header string and body data.
 * getHeaders parses the header string once into a cached map by splitting on "|" and then at each
 * part's first colon.
 */
package com.telvator.bfglib.bfgnetworking;

import com.telvator.bfglib.bfgutils.bfgLog;
import com.telvator.bfglib.bfgutils.bfgTextUtils;

import java.util.HashMap;
import java.util.Map;

public class MockVolleyJsonResponse {
	private static final String TAG = MockVolleyJsonResponse.class.getSimpleName();

	public int status;
	public String headers;
	public String data;

	private Map<String, String> mHeaders = null;

	public Map<String, String> getHeaders() {
		if (mHeaders == null) {
			mHeaders = new HashMap<String, String>();
			// For example, "Content-Type: text/plain|X-A:1" gives {Content-Type=text/plain,
			// X-A=1}. A part with no colon, or one starting with a colon, is logged and skipped,
			// and a repeated key keeps its last value.
			String[] parts = bfgTextUtils.split(headers, "|"); 
			for (String part : parts) {
				int colon = part.indexOf(":");
				if (colon > 0) {
					String key = part.substring(0, colon).trim();
					String value = part.substring(colon+1).trim();
					mHeaders.put(key, value);
				} else {
					bfgLog.d(TAG, "Bad header key/value pair: " + part);
				}
			}
		}
		return mHeaders;
	}

}
