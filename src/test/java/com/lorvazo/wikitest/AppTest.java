package com.lorvazo.wikitest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// What the tests share: following a screen to the next, clicking, reading and the clock.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void noScoreServer() {
		// Records reaches no server unless a test starts the stand-in
		System.setProperty("scores.server", "http://127.0.0.1:1/");
	}

	// Shows the screen that the given one started last, as Android would
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// The started intent is taken off the queue, so each start is followed once; a second
		// follow would find the next one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// The intent is passed on so the new screen sees the extras it was started with.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	// Clicks the shown button with this label, then runs what is due on the main thread
	static void click(Activity activity, int label) {
		// Fails if no shown button carries the label.
		assertTrue(click(activity.getWindow().getDecorView(), activity.getString(label)));
		shadowOf(getMainLooper()).idle();
	}

	private static boolean click(View view, String label) {
		// isShown also checks the parents, so buttons in a hidden layout are skipped; the first
		// match in tree order is clicked.
		if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().equals(label))
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (click(((ViewGroup) view).getChildAt(i), label))
					return true;
		return false;
	}

	// Presses the dialog's positive button; its listener runs on the main thread
	static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static void idle(long seconds) {
		// Moves the main looper's clock on, running every posted task that falls due on the way.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}
