// Stand-in for the Amazon Mobile Ads banner view, which no registry here serves: holds nothing.
package com.amazon.device.ads;

public class AdLayout {
}
