// Stand-in for the Amazon Mobile Ads registration, which no registry here serves: does nothing.
package com.amazon.device.ads;

public class AdRegistration {
	public static void enableLogging(boolean enable) {
	}
	public static void setAppKey(String appKey) {
	}
}
