package com.lorvazo.wikitest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Finish extends Activity {
	private AdView adView;
	private TextView gameFinished;
	private TextView answeredQuestionsField;
	private int answeredQuestions;
	private Button newGame;
	private Button mainMenu;
	private Button uploadRecord;
	private TextView newRecord;
	private AppPrefs myPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.finish);

		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("572E88E1FEE108583535526C2D841718").addTestDevice("DE36EA394415675E4422C9E050899B74")
		.build();
		adView.loadAd(adRequest);

		gameFinished = (TextView) findViewById(R.id.finish);
		answeredQuestionsField = (TextView) findViewById(R.id.answered_questions);
		newGame = (Button) findViewById(R.id.new_game);
		mainMenu = (Button) findViewById(R.id.main_menu);
		newRecord = (TextView) findViewById(R.id.new_record);
		uploadRecord = (Button) findViewById(R.id.upload_record);
		uploadRecord.setVisibility(View.INVISIBLE);

		newGame.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(getApplication(), Game.class));
				finish();

			}
		});

		mainMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(getApplication(), Quiz.class));
				finish();

			}
		});

		// The round's shared state is reset on arrival here. A later Game start then reloads the
		// question list and the 45 s clock instead of continuing this round.
		QuizApplication application = ((QuizApplication) getApplication());
		application.restart();

		// print if user won or lost
		boolean allQuestions = getIntent().getBooleanExtra("allQuestionsAnwered", false);
		// Only Game's last-question path sets this extra. A timeout or running out of time leaves
		// it false, so the "game over" text is shown.
		if (allQuestions == true) {
			gameFinished.setTextColor(getResources().getColor(R.color.green));
			gameFinished.setText(getString(R.string.game_finished));
		} else {
			gameFinished.setTextColor(getResources().getColor(R.color.red));
			gameFinished.setText(getString(R.string.game_over));
		}

		// extract values of answered questions passed from previous activity
		answeredQuestions = getIntent().getIntExtra("questionsAnswered", 0);

		// check the high score saved in shared prefs
		AppPrefs myPrefs = new AppPrefs(this);
		int highScore = myPrefs.getHighScore();
		// Only a strictly higher score counts as a record. Equalling the stored high score shows
		// no banner and no upload button.
		if (answeredQuestions > highScore) {
			myPrefs.saveHighScore(answeredQuestions);
			this.newRecord.setText(getString(R.string.new_record));
			// The upload button starts INVISIBLE and appears only after a new record has been
			// stored.
			this.uploadRecord.setVisibility(View.VISIBLE);
		}
		answeredQuestionsField.setText(String.format(
				getResources().getString(R.string.total_answered_questions), answeredQuestions));

		// set alert to get the name
		final EditText nameField = new EditText(this);
		// Create a filter that limits the name length
         int maxLength = 20;  
         // Names are capped at 20 characters while typing, before they reach the preferences.
         InputFilter[] FilterArray = new InputFilter[1];  
         FilterArray[0] = new InputFilter.LengthFilter(maxLength);  
          
         // Apply input limit   
         nameField.setFilters(FilterArray);   

		myPref = new AppPrefs(this);

		// The same EditText instance is reused as the dialog's view each time the upload button is
		// pressed, so it is detached from a previously shown dialog first.
		uploadRecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (nameField.getParent() != null) {
					((ViewGroup) nameField.getParent()).removeView(nameField);
				}
				new AlertDialog.Builder(new ContextThemeWrapper(Finish.this, R.style.AlertDialogCustom))
						.setTitle(getString(R.string.name_title)).setMessage(getString(R.string.name_text))
						.setView(nameField)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int whichButton) {
								// capture the user name
								String name = nameField.getText().toString();
								// Saving in preferences
								myPref.saveName(name);

								// start records class to upload the score.
								Intent intent = new Intent(getApplication(), Records.class);
								// This tells Records to upload the score rather than just list it.
								// The name it needs was committed to preferences just above.
								intent.putExtra("uploadRecord", true);
								startActivity(intent);
								finish();

							}
						}).create().show();
			}
		});
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses and resumed only after it resumes, so it
		// never runs while the activity is in the background.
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
