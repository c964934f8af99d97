/*
 * Supplies a list of ten holo colour resource IDs from the Android platform, always in the same
 * fixed order, from bright blue to light red.
 */
package com.mobile.hyt.utils;

import java.util.ArrayList;

public class ColourUtil {
	/**
	 * One static list is shared by every caller, so each call returns the same object.
	 */
	static ArrayList<Integer> colourArray = new ArrayList<Integer>();
	public static ArrayList<Integer> getColourArray(){
		// The list is cleared before it is refilled, so repeated calls keep exactly ten entries. A
		// list obtained earlier is refilled in place by each call.
		colourArray.clear();
		colourArray.add(android.R.color.holo_blue_bright);
		colourArray.add(android.R.color.holo_blue_dark);
		colourArray.add(android.R.color.holo_blue_light);
		colourArray.add(android.R.color.holo_green_dark);
		colourArray.add(android.R.color.holo_green_light);
		colourArray.add(android.R.color.holo_orange_dark);
		colourArray.add(android.R.color.holo_orange_light);
		colourArray.add(android.R.color.holo_purple);
		colourArray.add(android.R.color.holo_red_dark);
		colourArray.add(android.R.color.holo_red_light);
		return colourArray;
	}
}
