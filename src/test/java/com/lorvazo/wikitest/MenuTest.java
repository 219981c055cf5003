package com.lorvazo.wikitest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

public class MenuTest extends AppTest {

	@Test
	public void launchResetsTheCountAndOpensTheMenuAfterTwoSeconds() {
		QuizApplication application = (QuizApplication) RuntimeEnvironment.getApplication();
		// 7 is saved first, so the check after launch shows that the splash resets the counter.
		new AppPrefs(application).saveGamesPlayed(7);
		Intent launcher = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
		assertEquals(Splash.class.getName(), launcher.getComponent().getClassName());
		Splash splash = Robolectric.buildActivity(Splash.class, launcher).setup().get();
		assertEquals(0, new AppPrefs(splash).getGamesPlayed());
		// After one second the splash is still open; the next second closes it and starts the
		// menu.
		idle(1);
		assertFalse(splash.isFinishing());
		idle(1);
		assertTrue(splash.isFinishing());
		follow(splash, Quiz.class);
	}

	@Test
	public void aSplashLeftByRotationOrBackOpensNoMenu() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		Splash rotated = controller.get();
		// recreate leaves the first instance destroyed. The second is then left with back and
		// destroyed, and neither may start the menu when the two seconds pass.
		controller.recreate();
		Splash left = controller.get();
		left.onBackPressed();
		controller.pause().stop().destroy();
		idle(2);
		assertNull(shadowOf(rotated).getNextStartedActivity());
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		Quiz menu = Robolectric.buildActivity(Quiz.class).setup().get();
		QuizApplication application = (QuizApplication) menu.getApplication();
		// Stale round state, so the test can check that play clears the list and the count and
		// that a 45 s clock is in place once the game is set up.
		application.setListQuestions(new ArrayList<Game.Questions>());
		application.setAnsweredQuestions(9);
		application.setTime(1000);
		click(menu, R.string.play);
		assertNull(application.getListQuestions());
		assertEquals(0, application.getAnsweredQuestions());
		follow(menu, Game.class);
		assertEquals(45000, application.getTime());
		// The menu stays open after play, so the same instance can be clicked again.
		click(menu, R.string.high_scores);
		follow(menu, Records.class);
		click(menu, R.string.about);
		About about = follow(menu, About.class);
		// The first top-level view of the About layout holds the about text.
		ViewGroup content = about.findViewById(android.R.id.content);
		assertEquals(about.getString(R.string.about_text), ((TextView) content.getChildAt(0)).getText().toString());
	}

	@Test
	public void sendQuestionOpensAnEmailChooserAndClosesTheMenu() {
		Quiz menu = Robolectric.buildActivity(Quiz.class).setup().get();
		click(menu, R.string.send_question);
		Intent chooser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "questions@wikitest.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals(menu.getString(R.string.titleEmail), email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(menu.getString(R.string.textEmail), email.getStringExtra(Intent.EXTRA_TEXT));
		// Unlike play, sending a question also closes the menu.
		assertTrue(menu.isFinishing());
	}

	@Test
	public void adBannersFollowEachScreen() {
		List<Class<? extends Activity>> screens = List.of(Quiz.class, Game.class, Finish.class, Records.class);
		for (Class<? extends Activity> screen : screens) {
			ShadowLog.clear();
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// setup resumes once, then come pause, resume, pause, stop and destroy. The expected
			// list shows that each resume, pause and destroy reaches the banner and that stop does
			// not.
			controller.pause().resume().pause().stop().destroy();
			List<String> banner = new ArrayList<String>();
			// Only banner lines count, so interstitial lines under the same tag are left out.
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads"))
				if (item.msg.startsWith("banner"))
					banner.add(item.msg);
			assertEquals(screen.getName(), List.of("banner load: no ad network", "banner resume", "banner pause",
					"banner resume", "banner pause", "banner destroy"), banner);
		}
	}
}
