/*
 * Tests the end-of-round screen, built straight from an intent that carries the round's points.
 * One test checks that only a score above the saved high score is saved and offered for upload,
 * and where the two buttons lead. The other checks the name dialog, the cut to 20 characters and
 * the hand-over to the records screen.
 */
package com.lorvazo.wikitest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class FinishTest extends AppTest {

	/**
	 * Builds and shows a Finish screen as if a round had ended with this many points, passed in
	 * the questionsAnswered extra.
	 */
	static Finish finish(int points) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Finish.class).putExtra("questionsAnswered", points);
		return Robolectric.buildActivity(Finish.class, intent).setup().get();
	}

	@Test
	public void onlyAStrictlyHigherScoreIsARecord() {
		AppPrefs prefs = new AppPrefs(RuntimeEnvironment.getApplication());
		prefs.saveHighScore(10);
		Finish higher = finish(12);
		// 12 beats the saved 10, so 12 becomes the new high score.
		assertEquals(12, prefs.getHighScore());
		assertEquals(higher.getString(R.string.new_record), text(higher, R.id.new_record));
		assertEquals(View.VISIBLE, higher.findViewById(R.id.upload_record).getVisibility());
		assertEquals(higher.getString(R.string.total_answered_questions, 12), text(higher, R.id.answered_questions));
		click(higher, R.string.new_game);
		follow(higher, Game.class);
		// 12 now equals the saved high score of 12, so there is no record text and the upload
		// button is hidden but keeps its space.
		Finish equal = finish(12);
		assertEquals("", text(equal, R.id.new_record));
		assertEquals(View.INVISIBLE, equal.findViewById(R.id.upload_record).getVisibility());
		click(equal, R.string.main_menu);
		follow(equal, Quiz.class);
	}

	@Test
	public void uploadAsksForANameOfAtMost20CharactersEvenAfterACancel() {
		Finish finish = finish(5);
		click(finish, R.string.upload_record);
		// A cancelled dialog must not stop the button from opening a new one.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		click(finish, R.string.upload_record);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(finish.getString(R.string.name_title), shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("Abcdefghijklmnopqrstuvwxyz");
		confirm(dialog);
		// The 26 letters typed are saved as their first 20.
		assertEquals("Abcdefghijklmnopqrst", new AppPrefs(finish).getName());
		assertTrue(finish.isFinishing());
		Intent records = shadowOf(finish).getNextStartedActivity();
		assertEquals(Records.class.getName(), records.getComponent().getClassName());
		assertTrue(records.getBooleanExtra("uploadRecord", false));
	}
}
