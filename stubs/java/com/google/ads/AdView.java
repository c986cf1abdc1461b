// Stand-in for the AdMob SDK's banner view, which the game declares but never shows.
package com.google.ads;

public class AdView {
}
