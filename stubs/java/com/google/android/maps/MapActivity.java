/*
 * Stand-in for the Google Maps add-on's MapActivity: empty. The app only checks that the class
 * loads, to choose its Google map screens over the Amazon ones.
 */
package com.google.android.maps;

public class MapActivity {
}
