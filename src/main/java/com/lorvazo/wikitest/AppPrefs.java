/*
 * Stores the high score, a user id, a name and a games-played count in one private preferences
 * file; the getters return 0 or an empty string for keys never saved.
 */
package com.lorvazo.wikitest;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {
	private SharedPreferences appSharedPrefs;
	private SharedPreferences.Editor prefsEditor;

	public AppPrefs(Context context) {
		this.appSharedPrefs = context.getSharedPreferences("MyPref",
				Context.MODE_PRIVATE);
		// One editor serves every save method, and each save commits synchronously, so the value
		// is written before the method returns.
		this.prefsEditor = appSharedPrefs.edit();
	}

	public int getHighScore() {
		return appSharedPrefs.getInt("high_score", 0);
	}

	public void saveHighScore(int score) {
		prefsEditor.putInt("high_score", score);
		prefsEditor.commit();
	}
	
	public int getUserId() {
		return appSharedPrefs.getInt("userId", 0);
	}

	public void saveUserId(int user) {
		prefsEditor.putInt("userId", user);
		prefsEditor.commit();
	}
	
	public String getName() {
		return appSharedPrefs.getString("name", "");
	}

	public void saveName(String name) {
		prefsEditor.putString("name", name);
		prefsEditor.commit();
	}
	
	public void saveGamesPlayed(int gamesPlayed) {
		prefsEditor.putInt("gamesPlayed", gamesPlayed);
		prefsEditor.commit();
	}
	
	public int getGamesPlayed() {
		return appSharedPrefs.getInt("gamesPlayed", 0);
	}
}
