// Stand-in for the in-app billing helper: only the description of a billing response code.
package com.welrolor.util;

public class IabHelper {
	static final String[] RESPONSE_DESC = {
		"OK",
		"User canceled",
		"Service unavailable",
		"Billing unavailable",
		"Item unavailable",
		"Developer error",
		"Error",
		"Item already owned",
		"Item not owned"
	};

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESC.length) {
			return RESPONSE_DESC[code];
		}
		return "Unknown";
	}
}
