/*
 * Sets the about layout as its content each time the activity is created.
 */
package com.lorvazo.wikitest;

import android.app.Activity;
import android.os.Bundle;

// Shows the game's about text.
public class About extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
