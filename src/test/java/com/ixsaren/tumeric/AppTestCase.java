/*
 * Base class for the Robolectric tests. Before each test it starts a fresh tender server on a free
 * loopback port, points the static Utils.URL at it, fixes ANDROID_ID and makes AsyncTask
 * background work run inline. Its helpers sign in, seed server tenders, open the lot list and
 * press dialog buttons. Each helper idles the main looper so that posted UI work is finished
 * before the test asserts.
 */
package com.ixsaren.tumeric;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.ixsaren.tumeric.utils.Utils;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.TenderServer;

/**
 * Starts the stand-in tender server on a free loopback port with the example data in stubs/ and
 * points the app at it; AsyncTasks run their background work at once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	Context context;
	TenderServer server;

	@Before
	public void startServer() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the OS choose a free port, which is read back on the next line.
		server = new TenderServer(0, "stubs/tenders.csv");
		// Utils.URL is static, so it must be set again in every test to the new server's port.
		Utils.URL = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
		// The same "dev1" is used as the deviceid in tendered(), so the server's device match on
		// lot lookups finds those tenders.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
		// The background work then completes inside performClick, but onPostExecute is still
		// posted to the paused main looper, which is why the helpers call idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopServer() {
		// stop(0) frees the port at once, without waiting for open exchanges.
		server.http.stop(0);
	}

	LoginActivity signIn(String username, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etusername_login)).setText(username);
		((EditText) login.findViewById(R.id.etpassword_login)).setText(password);
		login.findViewById(R.id.btnlogin_login).performClick();
		// This runs the sign-in task's queued results, including its toast and the start of the
		// next activity.
		shadowMainLooper().idle();
		return login;
	}

	/** The server holds a tender for this lot of division 1 from trader 101 on this device. */
	void tendered(String lotno, String finger, String bulb) {
		// The key has the same division/lot/trader form that the server builds on submit, so a
		// later submit for this lot replaces this entry.
		server.tenders.put("1/" + lotno + "/101",
				Map.of("divcode", "1", "lotno", lotno, "tradercode", "101", "fingerprice", finger, "bulbprice", bulb, "deviceid", "dev1"));
	}

	/** Opens the lot list as the sign-in screen started it. */
	LotdetailsActivity openLots(LoginActivity login) {
		// getNextStartedActivity takes the intent off Robolectric's list, so a second call returns
		// null.
		Intent next = shadowOf(login).getNextStartedActivity();
		LotdetailsActivity lots = Robolectric.buildActivity(LotdetailsActivity.class, next).setup().get();
		shadowMainLooper().idle();
		return lots;
	}

	static void click(AlertDialog dialog, int which) {
		// which is one of the DialogInterface.BUTTON_ constants.
		dialog.getButton(which).performClick();
		shadowMainLooper().idle();
	}
}
