/*
 * Drives the lot list after a real sign-in. It checks the rows and their alternating backgrounds,
 * and the price dialog that first inserts and then updates a lot's prices. It also covers the
 * dialog's checks and cancel, the confirmed submit that sends tenders to the server, and logout. A
 * successful submit and a logout both end the session and empty the trader's lots. A refused or
 * offline submit keeps the session and the entries.
 */
package com.ixsaren.tumeric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsaren.tumeric.utils.DatabaseHandler;
import com.ixsaren.tumeric.utils.SessionManager;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LotdetailsActivityTest extends AppTestCase {

	/**
	 * Every call signs in as ravi and opens the activity that the sign-in started.
	 */
	LotdetailsActivity lots() {
		return openLots(signIn("ravi", "ravi123"));
	}

	static ListView list(LotdetailsActivity lots) {
		return lots.findViewById(R.id.lst_log);
	}

	/**
	 * A null convertView makes the adapter build a fresh row. The text reads lot:finger/bulb, for
	 * example "13:900/800", or "12:/" when there are no prices.
	 */
	static String row(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.tvlot_itm)).getText() + ":" + ((TextView) row.findViewById(R.id.tvfingr_itm)).getText() + "/"
				+ ((TextView) row.findViewById(R.id.tvbulb_itm)).getText();
	}

	static AlertDialog tap(ListView list, int position) {
		// performItemClick runs the list's item listener, which opens the price dialog, and that
		// dialog is returned.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void enter(AlertDialog dialog, String finger, String bulb) {
		((EditText) dialog.findViewById(R.id.etfngrpce_dlg)).setText(finger);
		((EditText) dialog.findViewById(R.id.etbulbpce_dlg)).setText(bulb);
		// OK checks both fields; on rejection the dialog stays open and shows a toast.
		dialog.findViewById(R.id.btnok_dlg).performClick();
	}

	static int background(View row, int id) {
		// Gives the drawable resource the view's background was created from.
		return shadowOf(row.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void listShowsEveryLotStriped() {
		tendered("13", "900", "800");
		ListView list = list(lots());
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("12:/", row(list, 0));
		assertEquals("13:900/800", row(list, 1));
		View odd = list.getAdapter().getView(0, null, list), even = list.getAdapter().getView(1, null, list);
		// Position 0 uses the odd drawables and position 1 the even ones. The bulb column uses
		// itm_txtvw_* while the lot and finger columns use itm_lst_*.
		assertEquals(R.drawable.itm_lst_odd, background(odd, R.id.llyt_lot_itm));
		assertEquals(R.drawable.itm_lst_odd, background(odd, R.id.llyt_fngr_itm));
		assertEquals(R.drawable.itm_txtvw_odd_lst, background(odd, R.id.llyt_bulb_itm));
		assertEquals(R.drawable.itm_lst_even, background(even, R.id.llyt_lot_itm));
		assertEquals(R.drawable.itm_txtvw_even_lst, background(even, R.id.llyt_bulb_itm));
	}

	@Test
	public void okInsertsThenUpdatesPrices() {
		ListView list = list(lots());
		AlertDialog dialog = tap(list, 1);
		assertEquals("Lot No.: 13", ((TextView) dialog.findViewById(R.id.tvlot_dlg)).getText().toString());
		enter(dialog, "1500", "1400");
		assertFalse(dialog.isShowing());
		// The row shows the new prices as soon as OK is pressed.
		assertEquals("13:1500/1400", row(list, 1));

		dialog = tap(list, 1);
		// Reopening the dialog prefills it with the saved price.
		assertEquals("1500", ((EditText) dialog.findViewById(R.id.etfngrpce_dlg)).getText().toString());
		enter(dialog, "1600", "1450");
		assertFalse(dialog.isShowing());

		// Opened again from the launcher with the saved session.
		list = list(openLots(Robolectric.buildActivity(LoginActivity.class).setup().get()));
		assertEquals("13:1600/1450", row(list, 1));
		// The second OK updated the lot's entry instead of adding another, so there is one entry.
		assertEquals(1, new DatabaseHandler(context).getLotEntryFlag().size());
	}

	@Test
	public void priceDialogRejectsAndCancels() {
		ListView list = list(lots());
		AlertDialog dialog = tap(list, 0);
		// An empty finger price gives "Enter Amount". Zero prices are then rejected as "Enter
		// Correct Amount".
		enter(dialog, "", "100");
		assertEquals("Enter Amount", ShadowToast.getTextOfLatestToast());
		enter(dialog, "0", "0");
		assertEquals("Enter Correct Amount", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());

		EditText finger = dialog.findViewById(R.id.etfngrpce_dlg);
		finger.setText("10000000");
		// The field takes at most 8 characters, so the ninth is dropped.
		finger.append("9");
		assertEquals("10000000", finger.getText().toString());

		dialog.findViewById(R.id.btncncl_dlg).performClick();
		assertFalse(dialog.isShowing());
		// Cancel leaves both the row and the database unchanged.
		assertEquals("12:/", row(list, 0));
		assertEquals(0, new DatabaseHandler(context).getLotEntryFlag().size());
	}

	@Test
	public void submitSendsTendersAndSignsOut() {
		LotdetailsActivity lots = lots();
		enter(tap(list(lots), 0), "1500", "1400");
		lots.findViewById(R.id.btnsbmt_log).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Do you want to submit?", shadowOf(confirm).getMessage().toString());
		// Declining the confirmation sends nothing to the server.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(confirm.isShowing());
		assertTrue(server.tenders.isEmpty());

		lots.findViewById(R.id.btnsbmt_log).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The key is division 1, lot 12, trader 101, built the way the server keys submitted
		// tenders.
		Map<String, String> sent = server.tenders.get("1/12/101");
		assertEquals("1500 1400 dev1", sent.get("fingerprice") + " " + sent.get("bulbprice") + " " + sent.get("deviceid"));
		assertEquals("Synchonized Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(lots).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new SessionManager(context).isLoggedIn());
		// A successful submit also empties trader 101's lots.
		assertEquals(0, new DatabaseHandler(context).getLotDetails("101").size());
	}

	@Test
	public void submitFailsWhenRefusedOrOffline() {
		LotdetailsActivity lots = lots();
		// A tender for a lot the server does not know is refused.
		new DatabaseHandler(context).InsertLotEntry("1", "101", "9", "99", "500", "400", "10.000");
		lots.findViewById(R.id.btnsbmt_log).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Synchonization Failed", ShadowToast.getTextOfLatestToast());
		assertTrue(new SessionManager(context).isLoggedIn());
		// After the refusal, the entry is kept so it can be submitted again.
		assertEquals(1, new DatabaseHandler(context).getLotEntryFlag().size());
		assertEquals(null, shadowOf(lots).getNextStartedActivity());

		ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With dialogs reset, a null latest dialog proves that the offline submit showed no
		// confirmation.
		ShadowAlertDialog.reset();
		lots.findViewById(R.id.btnsbmt_log).performClick();
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void logoutClearsTablesAndSession() {
		LotdetailsActivity lots = lots();
		lots.findViewById(R.id.btnlogout_log).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage().toString());
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		// Declining logout keeps the session.
		assertTrue(new SessionManager(context).isLoggedIn());

		lots.findViewById(R.id.btnlogout_log).performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("Logged Out Successfully", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(lots).getNextStartedActivity().getComponent().getClassName());
		assertFalse(new SessionManager(context).isLoggedIn());
		assertEquals(0, new DatabaseHandler(context).getLotDetails("101").size());
	}
}
