/*
 * Tests the high-score screen against a fresh in-memory score server for each test, whose address
 * goes in the scores.server property. The scores arrive asynchronously, so each test waits in
 * shown() until the top-score title appears. Only then does it read the list, the player's record
 * and position, the upload button or the error. Uploads are asked for with the uploadRecord extra
 * or made through Finish. The user id saved in AppPrefs decides whether an upload adds a row or
 * updates one.
 */
package com.lorvazo.wikitest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class RecordsTest extends AppTest {
	private ScoreServer server;
	private AppPrefs prefs;

	@Before
	public void startServer() throws Exception {
		server = new ScoreServer();
		// Set after AppTest's @Before has pointed at a closed port, so Records reaches this
		// server.
		System.setProperty("scores.server", server.url());
		prefs = new AppPrefs(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	// Waits until the scores are loaded and shown
	private static Records shown(Records records) throws InterruptedException {
		View title = records.findViewById(R.id.top_score);
		// Polls at most 1000 times 10 ms, about 10 s, idling the main looper each time so that
		// results posted back to it get applied. The assert then fails the test if the title never
		// shows.
		for (int i = 0; i < 1000 && title.getVisibility() != View.VISIBLE; i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, title.getVisibility());
		return records;
	}

	private static Records records(boolean upload) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Records.class).putExtra("uploadRecord", upload);
		return shown(Robolectric.buildActivity(Records.class, intent).setup().get());
	}

	private static void country(String iso) {
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
	}

	// One row of the list as it is shown: position, name, country and points
	private static String row(Records records, int position) {
		ListView list = records.findViewById(R.id.list);
		View row = list.getAdapter().getView(position, null, list);
		return text(row, R.id.position) + " " + text(row, R.id.name) + " " + text(row, R.id.country) + " "
				+ text(row, R.id.result);
	}

	@Test
	public void listShowsTheTopTenWithYourRecordAndPosition() throws Exception {
		Records records = null;
		for (int i = 1; i <= 11; i++) {
			// User id 0 makes each of the 11 uploads a new player: Player i with i points, even i
			// in Germany and odd i in France.
			prefs.saveUserId(0);
			prefs.saveName("Player " + i);
			prefs.saveHighScore(i);
			country(i % 2 == 0 ? "de" : "fr");
			records = records(true);
		}
		// Only ten of the 11 rows are listed: Player 11 is at the top, and Player 1, with 1 point,
		// falls off below Player 2.
		assertEquals(10, ((ListView) records.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("1 Player 11 France 11", row(records, 0));
		assertEquals("10 Player 2 Germany 2", row(records, 9));
		assertEquals(records.getString(R.string.your_record) + " 11", text(records, R.id.your_record));
		assertEquals(records.getString(R.string.your_position) + " 1", text(records, R.id.your_position));
	}

	private static Records uploadFromFinish(int points) throws InterruptedException {
		Finish finish = FinishTest.finish(points);
		click(finish, R.string.upload_record);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("Ana");
		confirm(dialog);
		return shown(follow(finish, Records.class));
	}

	@Test
	public void uploadFromFinishSavesTheNewIdAndLaterUpdatesItsRow() throws Exception {
		// The first upload saves the id the server answers. The second, with 9 above the saved 7,
		// reuses that id and updates its row instead of adding one.
		country("es");
		uploadFromFinish(7);
		int id = prefs.getUserId();
		assertNotEquals(0, id);
		Records records = uploadFromFinish(9);
		assertEquals(id, prefs.getUserId());
		assertEquals(1, ((ListView) records.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("1 Ana Spain 9", row(records, 0));
	}

	@Test
	public void positionCountsHigherScoresUploadedLater() throws Exception {
		prefs.saveName("Ana");
		prefs.saveHighScore(5);
		records(true);
		int id = prefs.getUserId();
		// Ana's id is put aside and cleared, so Bo's upload adds a second row with 9 points.
		prefs.saveUserId(0);
		prefs.saveName("Bo");
		prefs.saveHighScore(9);
		records(true);
		// Back to Ana's id and 5 points, shown without an upload; Bo's higher score puts her
		// second.
		prefs.saveUserId(id);
		prefs.saveHighScore(5);
		Records records = records(false);
		assertEquals(records.getString(R.string.your_position) + " 2", text(records, R.id.your_position));
	}

	@Test
	public void anEmptyUploadAnswerKeepsTheSavedId() throws Exception {
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> {
			// Status 200 with length -1 sends no body at all.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		empty.start();
		System.setProperty("scores.server", "http://127.0.0.1:" + empty.getAddress().getPort() + "/");
		prefs.saveUserId(7);
		prefs.saveHighScore(3);
		records(true);
		empty.stop(0);
		// An answer without an id must leave the saved 7 in place.
		assertEquals(7, prefs.getUserId());
	}

	@Test
	public void uploadButtonShowsWhenTheLocalRecordIsNewer() throws Exception {
		// With nothing uploaded yet, the local 3 counts as newer. After 3 is uploaded the button
		// is gone, and a local 8 above the uploaded 3 shows it again.
		prefs.saveHighScore(3);
		assertEquals(View.VISIBLE, records(false).findViewById(R.id.upload_record_btn).getVisibility());
		prefs.saveName("Bo");
		assertEquals(View.GONE, records(true).findViewById(R.id.upload_record_btn).getVisibility());
		prefs.saveHighScore(8);
		assertEquals(View.VISIBLE, records(false).findViewById(R.id.upload_record_btn).getVisibility());
	}

	@Test
	public void serverDownShowsTheLocalRecordAndTheError() throws Exception {
		// The server is stopped before the screen loads, so only local data can be shown.
		server.stop();
		prefs.saveHighScore(4);
		Records records = records(false);
		assertEquals(records.getString(R.string.your_record) + " 4", text(records, R.id.your_record));
		assertEquals(records.getString(R.string.connection_error), text(records, R.id.error));
		assertEquals(View.INVISIBLE, records.findViewById(R.id.list).getVisibility());
	}
}
