/*
 * Checks LoginActivity against the test server. The launcher opens it and a saved session forwards
 * straight to the lot list. The button checks the network, then the username, then the password. A
 * good sign-in stores the session and the lots with any earlier prices from this device. A refused
 * sign-in leaves no session and no stored lot entries.
 */
package com.ixsaren.tumeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ixsaren.tumeric.utils.DatabaseHandler;
import com.ixsaren.tumeric.utils.Lotdetails;
import com.ixsaren.tumeric.utils.SessionManager;
import com.ixsaren.tumeric.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void launcherShowsSignInOrOpensSavedSession() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent must resolve to LoginActivity, or every other check here would test a
		// screen the user never sees first.
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		for (int id : new int[] { R.id.etusername_login, R.id.etpassword_login, R.id.btnlogin_login, R.id.llytftr_login })
			assertTrue(login.findViewById(id).isShown());
		assertEquals("Sign In", ((Button) login.findViewById(R.id.btnlogin_login)).getText().toString());
		// With no session, the sign-in screen stays and starts nothing.
		assertEquals(null, shadowOf(login).getNextStartedActivity());

		// The session is written before the second activity is built, because the activity reads
		// it while starting.
		new SessionManager(context).createLoginSession("101", "Ravi Traders", "LIC-101");
		login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
		assertEquals(LotdetailsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// After forwarding to the lot list, the sign-in screen finishes itself.
		assertTrue(login.isFinishing());
	}

	@Test
	public void signInChecksNetworkUsernameAndPassword() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText username = login.findViewById(R.id.etusername_login);
		View signIn = login.findViewById(R.id.btnlogin_login);
		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);

		// The network info is saved so that it can be restored after the offline check.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		signIn.performClick();
		// The network check comes first: it fires even though both fields are still empty.
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(online);
		signIn.performClick();
		assertEquals("Enter Username", ShadowToast.getTextOfLatestToast());
		username.setText("ravi");
		signIn.performClick();
		assertEquals("Enter Password", ShadowToast.getTextOfLatestToast());
		// None of the rejected clicks started another activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void footerOpensWebsite() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.llytftr_login).performClick();
		Intent web = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Utils.FTRURL, web.getDataString());
	}

	@Test
	public void signInSavesSessionAndLots() {
		// This device tendered for lot 13 before: it comes back with its prices.
		tendered("13", "900", "800");

		// The server matches ravi/ravi123 to trader 101. The lot request then returns lot 13 with
		// the tender seeded above, because its deviceid "dev1" matches this device.
		LoginActivity login = signIn("ravi", "ravi123");
		assertEquals("Successfully Logged In", ShadowToast.getTextOfLatestToast());
		assertEquals(LotdetailsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		SessionManager session = new SessionManager(context);
		assertTrue(session.isLoggedIn());
		assertEquals("101 Ravi Traders LIC-101", session.getSharedprefns("tradercode") + " " + session.getSharedprefns("tradername") + " "
				+ session.getSharedprefns("licenceno"));

		StringBuilder saved = new StringBuilder();
		for (Lotdetails lot : new DatabaseHandler(context).getLotDetails("101"))
			saved.append(lot.getLotno() + ":" + lot.getFingerprice() + "/" + lot.getBulbprice() + " ");
		// A lot with no tender shows empty prices, as in "12:/". Lot 13 carries 900/800 from the
		// seeded tender.
		assertEquals("12:/ 13:900/800 14:/ ", saved.toString());
	}

	@Test
	public void failedSignInShowsReasonAndEndsSession() {
		// Each row is username, password and expected toast. The toasts stand for a wrong
		// password, a closed tender time and a division without lots.
		String[][] cases = { { "ravi", "wrong", "Please Enter correct Username and Password" }, { "mani", "mani123", "Tender Time Closed" },
				{ "sekar", "sekar123", "No Lot for Today" } };
		DatabaseHandler db = new DatabaseHandler(context);
		// This entry is stored first so that the last assertion shows a failed sign-in clears it.
		db.InsertLotEntry("1", "101", "1", "12", "500", "400", "350.500");
		for (String[] c : cases) {
			LoginActivity login = signIn(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
			assertFalse(new SessionManager(context).isLoggedIn());
			// The button is enabled again after a failure, so the user can retry.
			assertTrue(login.findViewById(R.id.btnlogin_login).isEnabled());
			assertEquals(null, shadowOf(login).getNextStartedActivity());
		}
		assertEquals(0, db.getLotEntryFlag().size());
	}
}
