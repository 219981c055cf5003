package com.lorvazo.wikitest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class Splash extends Activity {
	
	private Handler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		//Clear game counter
		AppPrefs myPref = new AppPrefs(Splash.this); // Instance of our class (AppPrefs)
      	 // Every launch resets the games-played counter to zero.
      	 myPref.saveGamesPlayed(0);
      	 //Load Quiz activity
      	 handler = new Handler();
           // Quiz starts after 2 * 1000 = 2000 ms.
           handler.postDelayed(new splashhandler(), 2 * 1000);
	}
	class splashhandler implements Runnable
	{
		public void run() 
		{
			startActivity(new Intent(getApplication(), Quiz.class));
			// Finishing keeps the splash out of the back stack.
			Splash.this.finish();
		}
	}
	//Leaving the splash cancels the pending start
	@Override
	public void onDestroy()
	{
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
