/*
 * Resolves the first screen from the app's launch intent instead of naming it, gives it two
 * seconds of main-looper time, then follows it to the menu and prints the visible views of that
 * menu. Its only check is the one inside follow.
 */
package com.lorvazo.wikitest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Starts the app in Robolectric as Android would, from its launcher activity, and prints the menu it
// opens: mvn -q test -Dtest=Launch. The score server stand-in serves the high scores meanwhile.
public class Launch extends AppTest {

	@Test
	public void start() throws Exception {
		ScoreServer server = new ScoreServer();
		System.setProperty("scores.server", server.url());
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> first = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity splash = Robolectric.buildActivity(first, launcher).setup().get();
		System.out.println("Started " + first.getSimpleName() + ": " + splash.getTitle());
		// Two seconds of main-looper time let the splash start the menu.
		idle(2);
		Quiz menu = follow(splash, Quiz.class);
		System.out.println(first.getSimpleName() + (splash.isFinishing() ? " closed" : " still open") + "; the menu, "
				+ menu.getTitle() + ", shows:");
		print(menu.findViewById(android.R.id.content));
		server.stop();
	}

	private static void print(View view) {
		// An invisible or gone view hides its whole subtree, so its children are not printed
		// either.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Buttons are TextViews too, so their labels also print in brackets.
		if (view instanceof TextView)
			System.out.println("  [" + ((TextView) view).getText() + "]");
		else if (view instanceof com.google.android.gms.ads.AdView)
			System.out.println("  (ad banner)");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
