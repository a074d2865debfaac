/*
 * Stand-in for the Unity engine's player activity. The engine (the game) is
 * not part of this project: this plain screen only marks the game's place.
 */
package com.lanrevo.rqAT;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView view = new TextView(this);
		view.setText("Unity player (stand-in): the game runs here");
		view.setGravity(Gravity.CENTER);
		view.setBackgroundColor(Color.BLACK);
		view.setTextColor(Color.WHITE);
		setContentView(view);
	}
}
