// Stand-in for the Google Mobile Ads request, which no registry here serves: holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
}
