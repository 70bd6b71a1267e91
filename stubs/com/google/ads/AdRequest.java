// Stand-in for the ad service's request, which is not rebuilt: the app only creates one
// and hands it to AdView.loadAd.
package com.google.ads;

public class AdRequest {
}
