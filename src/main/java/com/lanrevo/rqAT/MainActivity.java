/*
 * Splash screen that shows the layout named "activity", which is looked up by name at runtime. A
 * background thread waits 3000 ms, then starts UnityPlayerActivity and finishes this screen.
 */
package com.lanrevo.rqAT;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int resID = getResources().getIdentifier("activity", "layout", getPackageName());

        setContentView(resID);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Any exception, including an interrupt during the wait, is ignored, and the
					// next screen is then not started.
					Thread.sleep(3000);
					Intent intent = new Intent(MainActivity.this, UnityPlayerActivity.class);
					startActivity(intent);
					finish();
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
}
