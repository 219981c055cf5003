/*
 * Main menu: loads a banner ad and wires four buttons to start a round, open the records screen,
 * send a question by email and open the about screen. Starting a round first clears the shared
 * game state in QuizApplication, so Game reloads its questions and resets score and time. The ad
 * view follows the activity's pause, resume and destroy.
 */
package com.lorvazo.wikitest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Quiz extends Activity {

	private Button highScores;
	private Button playGame;
	private Button sendQuest;
	private Button about;
	private AdView adView;

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Window window = getWindow();
		// Requests a 32-bit RGBA surface once the window is attached.
		window.setFormat(PixelFormat.RGBA_8888);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);

		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("5749D36409263CB9483D9B7443BD273C").addTestDevice("DE9BBBC5285002BEB70F6B5773D94BB4")
		.build();
		adView.loadAd(adRequest);

		playGame = (Button) findViewById(R.id.play_button);
		highScores = (Button) findViewById(R.id.high_scores_button);
		sendQuest = (Button) findViewById(R.id.send_quest);
		about = (Button) findViewById(R.id.about_game_button);

		playGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				QuizApplication application = (QuizApplication) getApplication();
				// restart nulls the question list, which is the condition Game.init checks before
				// reloading; without it a new round would continue the old list, score and time.
				application.restart();
				startActivity(new Intent(getApplication(), Game.class));

			}
		});

		highScores.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(getApplication(), Records.class));

			}
		});

		sendQuest.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.email) });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.titleEmail));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.textEmail));
				// The message/rfc822 type narrows the chooser to apps that send email, and the
				// menu finishes right after launching it.
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				finish();
			}
		});

		about.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getApplication(), About.class));
			}
		});

	}
	
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}
}
