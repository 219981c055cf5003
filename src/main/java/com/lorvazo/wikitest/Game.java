/*
 * Runs one timed true-or-false round. On first entry, the questions for the language named in a
 * string resource are read from SQLite into the shared QuizApplication, along with a 45-second
 * time pool. Each question is then drawn at random and removed, and a MyCount timer counts down
 * from whatever time the pool holds. Pressing true or false stops the timer, flips the
 * ViewSwitcher to the answer view, adds points based on speed, and adds or removes time. Continue
 * either draws the next question and flips back, or hands the score to Finish.
 */
package com.lorvazo.wikitest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Game extends Activity {

	// Millisecond values
	private static final long TIME = 45000;

	private static final String AD_INTER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Bands of time spent on one question, in milliseconds, that set the bonus in handlerButtons:
	 * up to FAST earns 5 points, up to MEDIUM 3, up to SLOW 2, and anything longer 1.
	 */
	private static final long SLOW = 6000;
	private static final long MEDIUM = 4000;
	private static final long FAST = 2000;

	/**
	 * Time added to the pool after a right answer and taken from it after a wrong one.
	 */
	private static final long TIMERIGHT = 10000;
	private static final long TIMEWRONG = 15000;

	private ViewSwitcher switcher;
	private CountDownTimer timer;
	private long startTime;
	private long timeLeft;
	/**
	 * Set for each question by showQuest: trueAnswer when the stored answer is CORRECTO,
	 * falseAnswer when it is FALSO, so the button whose flag is true is the right one. Any other
	 * stored value leaves both false, and either button then counts as wrong.
	 */
	private boolean trueAnswer = false;
	private boolean falseAnswer = false;
	private String explicationAnswer;

	// Checks to see if game ended because user ran out of time
	private boolean gameFinish = false;
	/**
	 * Set by getQuestFromArray when it draws the only remaining question; continueGame then ends
	 * the round as fully answered.
	 */
	private boolean lastQuestion = false;
	/**
	 * True while a MyCount is counting; showQuest and onResume set it after starting a timer, and
	 * pause, back and answer handling check or clear it.
	 */
	private boolean timerRun = false;

	// Sound pool variables/objects
	private SoundPool soundPool;
	private int rightSound;
	private int wrongSound;
	private int alarmSound;

	// sound pool ID to play and stop sound
	private int alarmId;

	// Instruction variable
	private int numAction;

	private AdView adView;

	// A new Interstitial ad
	public InterstitialAd interstitial;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);

		// Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);

		// Create the interstitial
		interstitial = new InterstitialAd(this);

		// Insert the Ad Unit ID
		interstitial.setAdUnitId(AD_INTER_ID);
		
		// Built once here and reused below for the interstitial.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice("5749D36409263CB9483D9B7443BD273C").addTestDevice("DE9BBBC5285002BEB70F6B5773D94BB4")
		.build();
		adView.loadAd(adRequest);

		// Switch between views
		switcher = (ViewSwitcher) findViewById(R.id.profileSwitcher);

		// Create and load sounds
		soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		rightSound = soundPool.load(this, R.raw.right, 1);
		wrongSound = soundPool.load(this, R.raw.wrong, 1);
		alarmSound = soundPool.load(this, R.raw.alarm, 1);

		// Load the questions, then use shared prefs to show an interstitial ad every 5 games
		init();
		AppPrefs myPref = new AppPrefs(this);
		// update gamesPlayed pref
		int gamesPlayed = myPref.getGamesPlayed();
		myPref.saveGamesPlayed(gamesPlayed + 1);
		// gamesPlayed is read before the increment, so the interstitial is requested when the
		// stored count was 0, 5, 10, 15, 20 or 25, that is the 1st, 6th and so on up to the 26th
		// game, and never after.
		if (gamesPlayed % 5 == 0 && gamesPlayed <= 25) {
			// Load the interstitial ad
			interstitial.loadAd(adRequest);
			
			// Prepare the Interstitial Ad Listener
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// Shown as soon as loading finishes, over whatever view the game is showing at
					// that moment.
					displayInterstitial();
				}
			});
		}
		
		// Init first question
		showQuest();
	}
	
	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {
	  if (interstitial.isLoaded()) {
	    interstitial.show(); 
	  }
	}

	// Call when true button is pushed
	public void trueButton(View v) {

		// timeLeft holds the value from the last onTick, so the time used is measured only to the
		// one-second tick.
		handlerButtons(timer, startTime, timeLeft, trueAnswer, explicationAnswer);
	}

	// Call when false button is pushed
	public void falseButton(View v) {

		handlerButtons(timer, startTime, timeLeft, falseAnswer, explicationAnswer);
	}

	// Continue button
	public void continueButton(View v) {
		continueGame();
	}

	/**
	 * Draws one question at random and removes it from the shared list, so no question repeats
	 * within a round, and returns null once the list is empty. init must have set the list first.
	 */
	public Questions getQuestFromArray() {

		Questions askQuestion = null;

		QuizApplication application = (QuizApplication) getApplication();
		ArrayList<Questions> listQuestions = application.getListQuestions();
		int num = listQuestions.size();
		// Checked before removal: a size of one means this draw empties the list.
		if (num == 1) {
			lastQuestion = true;
		}
		if (num > 0) {
			// Math.random is in [0, 1), so the index stays below num; with 4 questions and 0.99 it
			// is 3.
			int rNum = (int) (Math.random() * num);
			askQuestion = listQuestions.get(rNum);
			listQuestions.remove(rNum);
			application.setListQuestions(listQuestions);
		}
		return askQuestion;
	}

	/**
	 * Shows the next drawn question and starts its countdown; when the list is empty it leaves the
	 * screen unchanged.
	 */
	public void showQuest() {

		// Set instruction number
		numAction = 1;

		TextView questionsAnswered = (TextView) findViewById(R.id.questions_answered);
		TextView question = (TextView) findViewById(R.id.question);
		TextView timerTextField = (TextView) findViewById(R.id.timer);

		QuizApplication application = ((QuizApplication) getApplication());
		Questions dataQ = getQuestFromArray();

		// Check data base for data
		if (dataQ != null) {

			// The previous timer is cancelled before the field is replaced; otherwise it would
			// keep ticking and later fire onFinish.
			if (timerRun)
				timer.cancel();
			timerTextField.setTextColor(getResources().getColor(R.color.black));
			// Each question counts down from the pool left by the previous answer, not from a
			// fresh 45 seconds.
			startTime = application.getTime();
			timer = new MyCount(startTime, 1000);
			timer.start();
			timerRun = true;

			questionsAnswered.setText(String.valueOf(application.getAnsweredQuestions()));
			question.setText(dataQ.getQuestion());
			trueAnswer = false;
			falseAnswer = false;
			if (dataQ.getAnswer().equals("CORRECTO")) {
				trueAnswer = true;
			} else if (dataQ.getAnswer().equals("FALSO")) {
				falseAnswer = true;
			}
			explicationAnswer = dataQ.getExplication();
		}
	}

	public void continueGame() {

		QuizApplication application = ((QuizApplication) getApplication());

		// gameFinish is checked first, so a round that runs out of time on its last question
		// reaches Finish without the all-answered flag. Otherwise the next question is drawn
		// before the switcher flips back to the question view.
		if (gameFinish) {
			Intent intent = new Intent(getApplication(), Finish.class);
			intent.putExtra("questionsAnswered", application.getAnsweredQuestions());
			startActivity(intent);
			finish();
		} else if (lastQuestion) {
			Intent intent = new Intent(getApplication(), Finish.class);
			intent.putExtra("questionsAnswered", application.getAnsweredQuestions());
			intent.putExtra("allQuestionsAnwered", true);
			startActivity(intent);
			finish();
		} else {
			showQuest();
			switcher.showPrevious();
		}
	}

	/**
	 * Scores one answer, where answer is the flag of the pressed button, so true means right. It
	 * stops the countdown and its alarm, flips to the answer view and writes the new pool to the
	 * application, which the next showQuest starts from.
	 */
	public void handlerButtons(CountDownTimer countDownTimer, long tStart, long tLeft, boolean answer,
			String explication) {

		// Set instruction number
		numAction = 2;

		countDownTimer.cancel();
		timerRun = false;
		soundPool.stop(alarmId);
		switcher.showNext();
		// Load a view
		TextView answerCount = (TextView) findViewById(R.id.answer_count);
		TextView answerOutput = (TextView) findViewById(R.id.answer);
		TextView explicationOutput = (TextView) findViewById(R.id.explication);
		TextView timeCount = (TextView) findViewById(R.id.time);
		TextView timeChange = (TextView) findViewById(R.id.img_fade);

		// Set timeleft
		timeChange.setVisibility(View.VISIBLE);
		QuizApplication application = ((QuizApplication) getApplication());
		application.setTime(tLeft);
		
		// Hold data to count
		long timeUsed = tStart - tLeft;
		int counterAns = application.getAnsweredQuestions();
		long timeLeft = application.getTime();
		timeCount.setText(String.valueOf((timeLeft / 1000)));
		// holder for time
		long time = 0;
		String getAnswer;
		if (answer == true) {
			// Set bonus points
			if (timeUsed <= FAST && timeUsed > 0) {
				counterAns = counterAns + 5;
			} else if (timeUsed > FAST && timeUsed <= MEDIUM) {
				counterAns = counterAns + 3;
			} else if (timeUsed > MEDIUM && timeUsed <= SLOW) {
				counterAns = counterAns + 2;
			} else {
				counterAns = counterAns + 1;
			}
			application.setAnsweredQuestions(counterAns);

			// Set variables and time
			getAnswer = getString(R.string.right_answer);
			// For example, 30000 left becomes 40000.
			time = timeLeft + TIMERIGHT;
			soundPool.play(rightSound, 1, 1, 0, 0, 1);
			
			// Set time left to fade in and out
			timeChange.setText("+" + String.valueOf(TIMERIGHT / 1000));
			timeChange.setTextColor(getResources().getColor(R.color.green));
			answerOutput.setTextColor(getResources().getColor(R.color.green));

		} else {
			getAnswer = getString(R.string.wrong_answer);
			answerOutput.setTextColor(getResources().getColor(R.color.red));

			// Time is only taken when more than 15501 ms remain: 20000 becomes 5000, while 15400
			// ends the round with the pool left at 0.
			if (timeLeft > TIMEWRONG + 501) {
				time = timeLeft - TIMEWRONG;
				soundPool.play(wrongSound, 1, 1, 0, 0, 1);
				
				// Set time left to fade in and out
				timeChange.setText("-" + String.valueOf(TIMEWRONG / 1000));
				timeChange.setTextColor(getResources().getColor(R.color.red));
			} else {
				gameFinish = true;
				soundPool.play(wrongSound, 1, 1, 0, 0, 1);
				
				// Set time left to fade in and out
				timeChange.setText("-" + String.valueOf(TIMEWRONG / 1000));
				timeChange.setTextColor(getResources().getColor(R.color.red));

			}
		}
		// Finish the game if less than 1 second is left.
		if (time < 1000)
			gameFinish = true;
		// Set time
		application.setTime(time);

		// Set text
		answerCount.setText(String.valueOf(application.getAnsweredQuestions()));
		answerOutput.setText(getAnswer);
		explicationOutput.setText(explication);

		// Fade in fade out set time
		Animation fadeAnimation = new AlphaAnimation(1, 0);
		// Copied into a final so the listener can read it; the large counter shows the new pool
		// only after the 2-second fade of the +10 or -15 label.
		final long finalTime = time;
		fadeAnimation.setDuration(2000); // 2 Seconds
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				timeChange.setVisibility(View.GONE);
				timeCount.setText(String.valueOf((finalTime / 1000)));
			}
		});
		// Start fade in
		timeChange.startAnimation(fadeAnimation);

	}

	/**
	 * One row of the question table; getAll fills the fields directly and showQuest reads them
	 * through the getters.
	 */
	class Questions implements Serializable {
		private static final long serialVersionUID = 8241586065192992691L;
		public String question;
		public String answer;
		public String explication;

		public String getQuestion() {

			return question;
		}

		public String getAnswer() {
			return answer;
		}

		public String getExplication() {
			return explication;
		}
	}

	/**
	 * Countdown for one question with one-second ticks. Reaching zero means the pool ran out, so
	 * the round ends on Finish with the current score and no all-answered flag.
	 */
	class MyCount extends CountDownTimer {
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Get the application object
			QuizApplication application = ((QuizApplication) getApplication());
			Intent intent = new Intent(getApplication(), Finish.class);
			intent.putExtra("questionsAnswered", application.getAnsweredQuestions());
			startActivity(intent);
			soundPool.stop(alarmId);
			soundPool.release();
			timerRun = false;
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Load a view
			TextView timerTextField = (TextView) findViewById(R.id.timer);
			timerTextField.setText(String.valueOf((millisUntilFinished / 1000)));
			// Set time
			timeLeft = millisUntilFinished;
			// Below ten seconds the text turns red and the alarm plays on every tick; alarmId
			// keeps only the latest stream, which the stop calls target.
			if (timeLeft < 10000) {
				timerTextField.setTextColor(getResources().getColor(R.color.red));
				alarmId = soundPool.play(alarmSound, 1, 1, 1, 0, 1);
			}
		}
	}

	// Load all questions of the given language from the database
	public List<Questions> getAll(SQLiteDatabase db, String dataBaseTable, String langSelector) {
		// Collects every row whose language column equals langSelector, reading columns by
		// position in projection order. An empty result gives an empty list, since the loop runs
		// getCount times.
		ArrayList<Questions> questions = new ArrayList<Questions>();

		Cursor cursor;
		try {
			cursor = db.query(dataBaseTable, new String[] { "question", "answer", "explication", "language" }, "language=?",
					new String[] { langSelector }, null, null, null);
			int numQuestions = cursor.getCount();
			cursor.moveToFirst();

			for (int i = 0; i < numQuestions; i++) {
				Questions task = new Questions();
				task.question = cursor.getString(0);
				task.answer = cursor.getString(1);
				task.explication = cursor.getString(2);
				questions.add(task);
				cursor.moveToNext();
			}

		} catch (SQLException e) {

			throw e;
		}
		cursor.close();

		return questions;
	}

	public void init() {

		DataBaseHelper BD = new DataBaseHelper(this);
		BD.open();
		SQLiteDatabase myDB = BD.getReadableDatabase();
		// Get the application object
		QuizApplication application = ((QuizApplication) getApplication());
		// Set array with al questions
		if (application.getListQuestions() == null) {
			application.setListQuestions((ArrayList<Questions>) getAll(myDB, getString(R.string.date_base_table_questions), 
			getString(R.string.lang_selector)));
			// Set time and counter
			application.setAnsweredQuestions(0);
			application.setTime(TIME);
		}
		BD.close();
	}

	public void time_animation(ImageView clock) {

		// Spins the given view one full turn about its centre every 10 seconds at constant speed,
		// repeating without end.
		RotateAnimation rAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		rAnim.setRepeatCount(Animation.INFINITE);
		rAnim.setInterpolator(new LinearInterpolator());
		rAnim.setDuration(10000L);
		clock.startAnimation(rAnim);
	}

	/** Saves the remaining time and stops the timer. */
	@Override
	public void onPause() {
		if (timerRun) {
			QuizApplication application = ((QuizApplication) getApplication());
			// The last tick value becomes the pool, so onResume restarts from it.
			application.setTime(timeLeft);
			timer.cancel();
			soundPool.stop(alarmId);
			timerRun = false;
		}
		super.onPause();
		adView.pause();
	}

	/** Restarts the timer from the saved time while a question is shown. */
	@Override
	public void onResume() {
		// numAction is 1 while a question is shown and 2 after an answer, so only a question whose
		// timer was stopped by onPause gets a new one. On the first resume after onCreate,
		// showQuest has already started a timer, so nothing restarts.
		if (numAction == 1 && !timerRun) {
			timer.cancel();
			QuizApplication application = ((QuizApplication) getApplication());
			startTime = application.getTime();
			timer = new MyCount(startTime, 1000);
			timer.start();
			timerRun = true;
		}
		super.onResume();
		adView.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		adView.destroy();
		soundPool.release();
		super.onDestroy();
	}

	// set alert dialog on android back button pushed
	@Override
	public void onBackPressed() {
		// Asks before leaving. Yes stops the timer and alarm, releases the sounds and ends the
		// activity; no keeps the round running.
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom))
				.setTitle(getString(R.string.finish_game)).setMessage(getString(R.string.progress_lost))
				.setNegativeButton(android.R.string.no, null)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

					// do something when the button is clicked
					public void onClick(DialogInterface arg0, int arg1) {
						if (timerRun) {
							timer.cancel();
							soundPool.stop(alarmId);
							soundPool.release();
							timerRun = false;
						}
						finish();
						
						Game.super.onBackPressed();
					}
				}).create().show();
	}
}
