/*
 * Drives the quiz screen and checks it against the bundled question database, read directly so the
 * test knows the right answer to each shown question. The tests cover a whole round, what each
 * answer earns or costs in points and seconds, running out of time, pausing and leaving, and the
 * per-round games counter with its interstitial request. Clicks run the main looper, and idle
 * advances its clock, which drives the game's timer.
 */
package com.lorvazo.wikitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

public class GameTest extends AppTest {

	// The bundled questions of one language: question to {answer, explication}
	private static Map<String, String[]> questions(Game game, String language) {
		// Copies the bundled database into place if needed before opening it; a question text that
		// appears twice keeps its last row.
		DataBaseHelper helper = new DataBaseHelper(game);
		helper.open();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT question, answer, explication FROM questions WHERE language = ?",
				new String[] { language });
		Map<String, String[]> questions = new HashMap<String, String[]>();
		while (cursor.moveToNext())
			questions.put(cursor.getString(0), new String[] { cursor.getString(1), cursor.getString(2) });
		cursor.close();
		helper.close();
		return questions;
	}

	private static void answer(Game game, boolean right) {
		// A question on screen that is missing from the current language's map gives a null row,
		// and the next line then throws.
		String[] row = questions(game, game.getString(R.string.lang_selector)).get(text(game, R.id.question));
		// CORRECTO marks a question whose true answer is right: for it, right=true clicks true and
		// right=false clicks false; for any other answer the two buttons swap.
		click(game, row[0].equals("CORRECTO") == right ? R.string.answer_true : R.string.answer_false);
	}

	private static Game newGame() {
		return Robolectric.buildActivity(Game.class).setup().get();
	}

	@Test
	public void roundAsksEachQuestionOfTheLanguageOnceThenFinishes() {
		Quiz menu = Robolectric.buildActivity(Quiz.class).setup().get();
		click(menu, R.string.play);
		Game game = follow(menu, Game.class);
		Map<String, String[]> ownLanguage = questions(game, game.getString(R.string.lang_selector));
		assertFalse(questions(game, "es").isEmpty());
		Set<String> asked = new HashSet<String>();
		// One pass per distinct question of the language: each must be shown once only, the first
		// answered wrong and the rest right, before the round hands over to Finish.
		for (int i = 0; i < ownLanguage.size(); i++) {
			String question = text(game, R.id.question);
			assertTrue(question, ownLanguage.containsKey(question));
			assertTrue(question, asked.add(question));
			answer(game, i != 0);
			assertEquals(game.getString(i != 0 ? R.string.right_answer : R.string.wrong_answer), text(game, R.id.answer));
			assertEquals(ownLanguage.get(question)[1], text(game, R.id.explication));
			click(game, R.string.continue_game);
		}
		Finish finish = follow(game, Finish.class);
		assertEquals(finish.getString(R.string.game_finished), text(finish, R.id.finish));
	}

	@Test
	public void scoringRules() {
		Game game = newGame();
		QuizApplication application = (QuizApplication) game.getApplication();
		// A question's clock ticks first once the frame that shows it is drawn
		long frame = ShadowChoreographer.getFrameDelay().toMillis();
		// whole seconds taken after that, and the points they earn
		int[][] rightAnswers = { { 1, 5 }, { 2, 3 }, { 4, 2 }, { 6, 1 } };
		// Example: the first step waits 1 s and earns 5 points, and the clock goes from before to
		// before - frame - 1000 + 10000, a net gain of 9 s less the frame delay. The points add up
		// to 5, 8, 10 and 11.
		int points = 0;
		for (int[] step : rightAnswers) {
			long before = application.getTime();
			idle(step[0]);
			answer(game, true);
			points += step[1];
			// The application's answered count holds these points, not the number of questions
			// answered.
			assertEquals(points, application.getAnsweredQuestions());
			assertEquals(before - frame - step[0] * 1000 + 10000, application.getTime());
			click(game, R.string.continue_game);
		}
		long before = application.getTime();
		answer(game, false);
		assertEquals(points, application.getAnsweredQuestions());
		// A wrong answer costs 15 s plus the frame delay, and no points.
		assertEquals(before - frame - 15000, application.getTime());
		// A wrong answer with 16 s left leaves 1 s; with 15.5 s it ends the round
		application.setTime(16000 + frame);
		click(game, R.string.continue_game);
		answer(game, false);
		assertEquals(1000, application.getTime());
		application.setTime(15500 + frame);
		click(game, R.string.continue_game);
		assertNull(shadowOf(game).getNextStartedActivity());
		answer(game, false);
		// The same rule would leave 500 ms, but the test expects the clock at 0. The next continue
		// then ends the round as game over, with the 11 points kept.
		assertEquals(0, application.getTime());
		click(game, R.string.continue_game);
		Finish finish = follow(game, Finish.class);
		assertEquals(finish.getString(R.string.game_over), text(finish, R.id.finish));
		assertEquals(finish.getString(R.string.total_answered_questions, points), text(finish, R.id.answered_questions));
	}

	@Test
	public void runningOutOfTimeIsGameOver() {
		Game game = newGame();
		// The clock starts at 45 s: after 44 s the game is still open, and the 45th second ends
		// it.
		idle(44);
		assertFalse(game.isFinishing());
		idle(1);
		assertTrue(game.isFinishing());
		Finish finish = follow(game, Finish.class);
		assertEquals(finish.getString(R.string.game_over), text(finish, R.id.finish));
	}

	@Test
	public void pauseBanksTheClockAndBackAsksBeforeLeaving() {
		ActivityController<Game> controller = Robolectric.buildActivity(Game.class).setup();
		Game game = controller.get();
		idle(3);
		controller.pause();
		long frame = ShadowChoreographer.getFrameDelay().toMillis();
		// 45000 less the 3 s idled and the first frame delay; pausing must store the time that is
		// left.
		assertEquals(42000 - frame, ((QuizApplication) game.getApplication()).getTime());
		idle(10);
		controller.resume();
		idle(1);
		// The 10 s idled while paused are not charged, so after one more second a little under 41
		// s remain, shown as 40.
		assertEquals("40", text(game, R.id.timer));
		game.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.finish_game), shadowOf(dialog).getTitle().toString());
		confirm(dialog);
		assertTrue(game.isFinishing());
		// Even well past the stored time, a game left through the dialog starts no Finish screen.
		idle(60);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void eachRoundCountsAndAsksForAnInterstitialOnGames0To25EveryFifth() {
		AppPrefs prefs = new AppPrefs(newGame());
		// The count before the round decides: 25 is a multiple of five within 0 to 25 and logs an
		// interstitial request, 4 is not a multiple, and 30 lies past 25.
		for (int played : new int[] { 4, 25, 30 }) {
			prefs.saveGamesPlayed(played);
			// Clearing the log keeps requests from earlier games out of this check.
			ShadowLog.clear();
			newGame();
			assertEquals(played + 1, prefs.getGamesPlayed());
			assertEquals(String.valueOf(played), played == 25,
					ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.startsWith("interstitial")));
		}
	}
}
