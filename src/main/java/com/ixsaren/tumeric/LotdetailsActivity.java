/*
 * Shows a trader's lots from the local database and lets the user enter or edit a finger price and
 * a bulb price for each lot in a pop-up dialog. It can also send the saved entries to the server,
 * or log out. onCreate reads the trader code from the session and runs DownloadLocalDbTask to fill
 * the list. Tapping a row writes through DBH and changes the adapter item in place. Submit runs
 * SynLocalDbTask, which posts flagged entries one at a time; if DBH.CheckFlag() then agrees, local
 * data is cleared and the login screen opens. All three tasks share the single dialog field and
 * the DBH and SM instances.
 */
package com.ixsaren.tumeric;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsaren.tumeric.adapter.LotdetailsAdapter;
import com.ixsaren.tumeric.utils.DatabaseHandler;
import com.ixsaren.tumeric.utils.Lotdetails;
import com.ixsaren.tumeric.utils.PostDataHelper;
import com.ixsaren.tumeric.utils.SessionManager;
import com.ixsaren.tumeric.utils.Utils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LotdetailsActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	Button btnsbmt, btnlgot;
	DatabaseHandler DBH;
	SessionManager SM;
	/**
	 * Progress dialog shared by every task; each onPreExecute replaces it and the matching
	 * onPostExecute dismisses it, so two tasks running at once would leave the first dialog
	 * undismissed.
	 */
	ProgressDialog dialog;
	LotdetailsAdapter adapter;
	/**
	 * Read once in onCreate; it selects which lots are loaded and is stored with each newly
	 * inserted entry.
	 */
	String tradercode;
	ListView lstvw;

	void LoadUI() {
		btnsbmt = (Button) findViewById(R.id.btnsbmt_log);
		btnlgot = (Button) findViewById(R.id.btnlogout_log);

		lstvw = (ListView) findViewById(R.id.lst_log);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logdetails);
		LoadUI();

		SM = new SessionManager(getApplicationContext());
		DBH = new DatabaseHandler(this);

		tradercode = SM.getSharedprefns("tradercode");
		// The list is loaded only when the stored code is not the text "null"; otherwise no
		// adapter is set on the list.
		if (!tradercode.equals("null")) {
			new DownloadLocalDbTask().execute(tradercode);
		}

		btnsbmt.setOnClickListener(this);
		btnlgot.setOnClickListener(this);
		lstvw.setOnItemClickListener(this);

	}

	/**
	 * Reads the trader's lots off the UI thread and binds them on the UI thread; doInBackground
	 * always returns true, so the adapter is always set once it finishes.
	 */
	public class DownloadLocalDbTask extends AsyncTask<String, Integer, Boolean> {
		ArrayList<Lotdetails> lst = new ArrayList<Lotdetails>();

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LotdetailsActivity.this);
			dialog.setTitle("Log Details");
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			lst = DBH.getLotDetails(params[0]);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				adapter = new LotdetailsAdapter(LotdetailsActivity.this, lst);
				lstvw.setAdapter(adapter);
			}
			dialog.dismiss();
		}

	}

	/**
	 * Clears local data and session off the UI thread; its string argument is ignored.
	 */
	public class LogoutTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(LotdetailsActivity.this);
			dialog.setMessage("Log Out...");
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Only a result of exactly 1 also logs the session out; any other value falls back to
			// dropping the tables and leaves the session as it is, yet the success toast and login
			// screen follow in both cases.
			if (DBH.deleteAllTables() == 1) {
				SM.logoutUser();
			} else {
				DBH.dropAllTable();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			Toast.makeText(getApplicationContext(), "Logged Out Successfully", Toast.LENGTH_SHORT).show();
			Intent intn = new Intent(LotdetailsActivity.this, LoginActivity.class);
			startActivity(intn);
			finish();

		}
	} 

	/**
	 * Sends each locally flagged lot entry to the server; params[0] is the device id sent with
	 * every entry.
	 */
	public class SynLocalDbTask extends AsyncTask<String, Integer, Boolean> {
		ArrayList<Lotdetails> lstldts = new ArrayList<Lotdetails>();
		String deviceid;
		Lotdetails ldts;
		String jsonresult;
		JSONObject json_main, json_sub;
		int jsonvalue = 0;

		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(LotdetailsActivity.this);
			dialog.setMessage("Synchronizing...");
			dialog.setCancelable(false);
			dialog.setIndeterminate(false);
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				deviceid = params[0];
				// A null list counts as failure, and an empty list counts as success with nothing
				// sent, so onPostExecute still runs its CheckFlag step.
				lstldts = DBH.getLotEntryFlag();
				if (lstldts == null)
					return false;
				else if (lstldts.size() == 0)
					return true;
				else if (lstldts.size() > 0) {
					for (int i = 0; i < lstldts.size(); i++) {
						ldts = lstldts.get(i);

						// Keys and values are kept as parallel lists, so the value at index i
						// belongs to the key at index i; the order of adds must stay paired.
						ArrayList<String> keys = new ArrayList<String>();
						ArrayList<String> values = new ArrayList<String>();

						keys.add("format");
						values.add("json");
						keys.add("Type");
						values.add("SynTenderDetails");

						keys.add("divcode");
						values.add(ldts.getDivcode());
						keys.add("tenderdt");
						values.add(ldts.getTenderdt());
						keys.add("tradercode");
						values.add(ldts.getTradercode());
						keys.add("sno");
						values.add(ldts.getSno());
						keys.add("lotno");
						values.add(ldts.getLotno());
						keys.add("fingerprice");
						values.add(ldts.getFingerprice());
						keys.add("bulbprice");
						values.add(ldts.getBulbprice());
						keys.add("totalkgs");
						values.add(ldts.getTotalkgs());
						keys.add("deviceid");
						values.add(deviceid);

						PostDataHelper postdatahelper = new PostDataHelper(keys, values, getApplicationContext());
						// One blocking request per entry, in list order; the first failure returns
						// at once, and entries already marked by UpdateFlag stay marked.
						jsonresult = postdatahelper.postData(Utils.URL + Utils.WEBPAGEURL);
						if (jsonresult == null)
							return false;
						else {
							json_main = new JSONObject(jsonresult);
							if (json_main != null) {
								// Expects a body like
								// {"response":{"success":"Y","SynTenderDetails":1}}. If success is
								// not "Y", the entry is skipped without being marked and the loop
								// moves on to the next one.
								if (json_main.getJSONObject("response").get("success").toString().equalsIgnoreCase("Y")) {
									// A count above zero marks the lot as sent. Zero or less ends
									// the task with false. A non-numeric count throws and is
									// caught below.
									jsonvalue = Integer.parseInt(json_main.getJSONObject("response").get("SynTenderDetails").toString());
									if (jsonvalue > 0) {
										if (!DBH.UpdateFlag(ldts.getLotno())) {
											return false;
										}
									}
									else 
										return false;								
								}
							}
						}
					}
					return true;
				}

			} catch (Exception e) {
				// Any exception, such as malformed JSON, a missing key or a bad number, falls
				// through to return false.
				e.printStackTrace();
			}

			return false;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Even after every post succeeds, local tables are cleared and the app returns to
				// login only when CheckFlag returns true; otherwise the user stays on this screen
				// with a failure toast.
				if (DBH.CheckFlag()) {
					if (DBH.deleteAllTables() == 1) {
						SM.logoutUser();
					} else {
						DBH.dropAllTable();
					}
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "Synchonized Successfully", Toast.LENGTH_SHORT).show();
					Intent intn = new Intent(LotdetailsActivity.this, LoginActivity.class);
					startActivity(intn);
					finish();
				} else {
					dialog.dismiss();
					Toast.makeText(getApplicationContext(), "Synchonization Failed", Toast.LENGTH_SHORT).show();
				}
			} else {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "Synchonization Failed", Toast.LENGTH_SHORT).show();
			}
		} 
	} 

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.btnsbmt_log:
			// Submitting needs a data connection; logging out below does not.
			if (Utils.isDataConnected(getApplicationContext())) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

				alertDialogBuilder.setTitle("Tender");
				alertDialogBuilder.setMessage("Do you want to submit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The device id comes from the session and reaches SynLocalDbTask as
						// params[0].
						new SynLocalDbTask().execute(SM.getSharedprefns("deviceid"));
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			} else {
				Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnlogout_log:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder.setTitle("Logout");
			alertDialogBuilder.setMessage("Are you sure?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					new LogoutTask().execute("");
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			break;
		default:
			break;
		} 
	} 

	@Override
	public void onItemClick(AdapterView<?> parent, View view1, int position, long id) {

		// The dialog is created and shown first, and then its fields are filled from the tapped
		// row.
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog, null);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final AlertDialog dialog = builder.create();
		dialog.setView(layout);
		dialog.show(); 

		// The row's values are captured as finals for the listeners below; the update-or-insert
		// choice uses these opening values, not what is typed.
		final String lotno = adapter.getItem(position).getLotno();
		final String fingerprice = adapter.getItem(position).getFingerprice();
		final String bulbprice = adapter.getItem(position).getBulbprice();
		final String divcode = adapter.getItem(position).getDivcode();
		final String sno = adapter.getItem(position).getSno();
		final String totalkgs = adapter.getItem(position).getTotalkgs();

		final TextView tvlot = (TextView) layout.findViewById(R.id.tvlot_dlg);
		final EditText etfngr = (EditText) layout.findViewById(R.id.etfngrpce_dlg);
		final EditText etbulb = (EditText) layout.findViewById(R.id.etbulbpce_dlg);

		tvlot.setText("Lot No.: " + lotno);
		etfngr.setText(fingerprice);
		// Puts the cursor after the existing text so typing appends to it.
		etfngr.setSelection(etfngr.getText().toString().length());
		etbulb.setText(bulbprice);
		etbulb.setSelection(etbulb.getText().toString().length());

		etfngr.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open; it is hidden again only on a successful OK or on Cancel.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		// beforeTextChanged saves the old text and onTextChanged restores it when the new value
		// exceeds 10000000. Example: "1000000" plus a typed 5 gives "10000005", which is restored
		// to "1000000". The restore re-enters the watcher with an in-range value, so it stops
		// there.
		etfngr.addTextChangedListener(new TextWatcher() { 
			String befval;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

				String v = s.toString();
				if (v.length() > 0) {
					if (Integer.parseInt(v) > 10000000) {
						etfngr.setText(befval);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				befval = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the cursor at the end, including after a restore.
				etfngr.setSelection(etfngr.getText().toString().length());
			}
		});

	
		// Same limit and cursor handling as the finger price field.
		etbulb.addTextChangedListener(new TextWatcher() { 
			String befval;

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

				String v = s.toString();
				if (v.length() > 0) {
					if (Integer.parseInt(v) > 10000000) {
						etbulb.setText(befval);
					}					
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				befval = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {

				etbulb.setSelection(etbulb.getText().toString().length());
			}
		});

		Button btnok = (Button) layout.findViewById(R.id.btnok_dlg); 
		btnok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String fngr_etd = etfngr.getText().toString().trim();
				String bulb_etd = etbulb.getText().toString().trim();

				// Both fields must hold text; an empty field only shows a toast and leaves the
				// dialog open.
				if (fngr_etd.length() == 0 || bulb_etd.length() == 0) {
					Toast.makeText(getApplicationContext(), "Enter Amount", Toast.LENGTH_SHORT).show();
				} else {

					// Rejected only when both prices are zero or less, so one zero price is
					// accepted, for example finger 0 with bulb 500.
					if (Integer.parseInt(fngr_etd) <= 0 && Integer.parseInt(bulb_etd) <= 0) {
						Toast.makeText(getApplicationContext(), "Enter Correct Amount", Toast.LENGTH_SHORT).show();
					} else if (fingerprice.length() > 0 || bulbprice.length() > 0) {
						// Update

						if (DBH.UpdateLotEntry(lotno, fngr_etd, bulb_etd) == 1) {
							adapter.getItem(position).setFingerprice(fngr_etd);
							adapter.getItem(position).setBulbprice(bulb_etd);
							adapter.notifyDataSetChanged();

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etfngr.getWindowToken(), 0);

							dialog.dismiss();
						}

					} else {
						// Insert
						if (DBH.InsertLotEntry(divcode, tradercode, sno, lotno, fngr_etd, bulb_etd, totalkgs) > 0) {
							adapter.getItem(position).setFingerprice(fngr_etd);
							adapter.getItem(position).setBulbprice(bulb_etd);
							adapter.notifyDataSetChanged();

							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(etfngr.getWindowToken(), 0);

							dialog.dismiss();
						}
					}
				}
			}
		});

		// Looked up through the dialog rather than the layout; this works because the layout is
		// the dialog's view and the dialog is already shown.
		Button btn_cncl = (Button) dialog.findViewById(R.id.btncncl_dlg);
		btn_cncl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etfngr.getWindowToken(), 0);
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Closes this screen after the default back handling.
		finish();

	}
}
