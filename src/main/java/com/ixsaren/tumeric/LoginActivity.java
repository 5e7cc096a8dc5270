package com.ixsaren.tumeric;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixsaren.tumeric.utils.DatabaseHandler;
import com.ixsaren.tumeric.utils.Lotdetails;
import com.ixsaren.tumeric.utils.PostDataHelper;
import com.ixsaren.tumeric.utils.SessionManager;
import com.ixsaren.tumeric.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends Activity {
	EditText etuname,etpwd;
	Button btnlogiin;
	LinearLayout llytftr;
	Toast toast;
	/**
	 * Vertical offset from the top used by every toast on this screen.
	 */
	int tsttop=125;
	String suname,spwd,sdivcode,jsonresult;
	SessionManager SM;
	DatabaseHandler DB;
	ProgressDialog dialog;
	 
	void LoadUI() {
		etuname=(EditText)findViewById(R.id.etusername_login);
		etpwd=(EditText)findViewById(R.id.etpassword_login);
		btnlogiin=(Button)findViewById(R.id.btnlogin_login);
		llytftr=(LinearLayout)findViewById(R.id.llytftr_login);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		LoadUI();
		
		//Create SessionManager Object
		SM=new SessionManager(getApplicationContext());
		//Check Login Session is already Created or Not
		if(SM.isLoggedIn()) {
			Intent intn=new Intent(this,LotdetailsActivity.class);
			startActivity(intn);
			this.finish();
		}
		//Get Device ID
		String deviceid=android.provider.Settings.Secure.getString(getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
		//Set Device ID in Shared Prefrences 
		SM.setSharedPrefns("deviceid", deviceid);
		
			
		//LOGIN BUTTON CLICK
		btnlogiin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				suname=etuname.getText().toString().trim();
				spwd=etpwd.getText().toString().trim();
				//IF CONNECTION TO NET FAILED
				if(!Utils.isDataConnected(getApplicationContext())) {
					toast=Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, tsttop);
					toast.show();
				}
				//IF USERNAME IS EMPTY
				else if(suname.length()<=0) {
					toast=Toast.makeText(getApplicationContext(), "Enter Username", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, tsttop);
					toast.show();
				}
				//IF PASSWORD IS EMPTY
				else if(spwd.length()<=0) {
					toast=Toast.makeText(getApplicationContext(), "Enter Password", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, tsttop);
					toast.show();
				}
				//TO LOGIN
				else {
					// The device id is read back from the preference stored in onCreate.
					new LoginDownloadTask().execute(suname,spwd,SM.getSharedprefns("deviceid"));
				}
			}
		});
		
		//FOOTER LAYOUT CLICK - CALL TO FTRURL WEBSITES
		llytftr.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(Utils.FTRURL);
			    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			    startActivity(intent);
			}
		});
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	//ASYNCTASK CLASS FOR USER LOGIN 
	public class LoginDownloadTask extends AsyncTask<String,Integer,Boolean> {
		JSONObject json_main,json_sub;
		JSONArray jarray=new JSONArray();
		List<String> errlst=new ArrayList<String>();
		ArrayList<String> keys=new ArrayList<String>();
		ArrayList<String> values=new ArrayList<String>();
		Lotdetails ldts; String todaydate;
		@Override
		protected void onPreExecute() {
			dialog=new ProgressDialog(LoginActivity.this);
			dialog.setTitle("Trader Login");
			dialog.setMessage("Loading...");
			dialog.setIndeterminate(false);
			dialog.setCancelable(false);
			dialog.show();
			errlst.clear();
			// Disabled so that a second tap cannot start another task. It is re-enabled only on
			// failure.
			btnlogiin.setEnabled(false);
			// Created on the UI thread before doInBackground writes lots through it.
			DB=new DatabaseHandler(getApplicationContext());
		}
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				//POST REQ FOR TRADER LOGIN
				keys.add("format");values.add("type");
				keys.add("Type");values.add("LoginDetails");
				keys.add("username");values.add(params[0]);
				keys.add("password");values.add(params[1]);
				//POST REQ OBJ FOR LOGIN
				PostDataHelper pdhelper=new PostDataHelper(keys,values,getApplicationContext());
				//GET JSON RESULT
				jsonresult=pdhelper.postData(Utils.URL+Utils.WEBPAGEURL);
				// A null response from postData counts as a failed login.
				if(jsonresult!=null) {
					json_main=new JSONObject(jsonresult);//JSON MAIN OBJ
					if(json_main!=null && json_main.getJSONObject("response").get("success").toString().equalsIgnoreCase("Y")) {
						jarray=json_main.getJSONObject("response").getJSONArray("LoginDetails");// JSON ARRAY
						// The session and sdivcode are set only when exactly one login entry comes
						// back; any other count fails the login.
						if(jarray.length()==1) {
							json_sub=jarray.getJSONObject(0);// JSON SUB OBJ
							sdivcode=json_sub.getString("divcode");
							//CREATE SESSION AND SAVE TRADERS VALUES IN  SHARED PREFRENCES
							SM.createLoginSession(json_sub.getString("tradercode"), json_sub.getString("tradername"),json_sub.getString("licenceno"));
						}
						else return false;
					}
					else if(json_main.getJSONObject("response").get("success").toString().equalsIgnoreCase("N")) {
						if(json_main.getJSONObject("response").get("LoginDetails").toString().equalsIgnoreCase("NODETAILS")) {
							errlst.add("NOLOGINDETAILS");
							return false;
						}
						else if(json_main.getJSONObject("response").get("LoginDetails").toString().equalsIgnoreCase("CLOSED")) {
							errlst.add("CLOSED");
							return false;
						}
					}
				}
				else
					return false;
			}
			catch(Exception e) {
				// Missing keys or bad JSON end here as false with no error code, so the user sees
				// no message.
				e.printStackTrace();return false;
			}
			//IF LOGIN COMPLETED WITHOUT ERRORS
			if(errlst.size()<=0)
			{
				try {
					//POST REQ FOR GET LOT DETAILS
					keys.clear();values.clear();
					keys.add("format");values.add("json");
					keys.add("Type");values.add("GetLotDetails");
					keys.add("divcode");values.add(sdivcode);
					keys.add("deviceid");values.add(params[2]);
					//POST REQ OBJ FOR LOT DETAILS
					PostDataHelper pdhelper=new PostDataHelper(keys,values,getApplicationContext());
					//GET JSON RESULT
					jsonresult=pdhelper.postData(Utils.URL+Utils.WEBPAGEURL);
					if(jsonresult!=null) {
						json_main=new JSONObject(jsonresult);//JSON MAIN OBJ
						if(json_main!=null && json_main.getJSONObject("response").get("success").toString().equalsIgnoreCase("Y")) {
							todaydate=json_main.getJSONObject("response").getJSONObject("GetLotDetails").get("TenderDate").toString();
							jarray=json_main.getJSONObject("response").getJSONObject("GetLotDetails").getJSONArray("LotDetails");// JSON ARRAY
							
							if(jarray.length()>0) {
								for(int i=0;i<jarray.length();i++) {
									json_sub=jarray.getJSONObject(i);// JSON SUBOBJ
									//SAVE LOT DETAILS
									ldts=new Lotdetails();
									ldts.setId(json_sub.getString("id")); ldts.setDivcode(sdivcode);
									ldts.setInwno(json_sub.getString("inwno"));ldts.setInwdt(json_sub.getString("inwdt"));
									// Every lot gets the single TenderDate from the response, not
									// a date of its own.
									ldts.setTenderdt(todaydate);
									ldts.setAgentcode(json_sub.getString("agentcode"));ldts.setSno(json_sub.getString("sno"));
									ldts.setLotno(json_sub.getString("lotno"));ldts.setTotalkgs(json_sub.getString("totalkgs"));
									//IF TENDERDETAILS AVAILABLE
									if(!json_sub.getString("TenderDetails").equalsIgnoreCase("null")) {
										JSONObject json_entry=json_sub.getJSONObject("TenderDetails");//JSON SUBSUB OBJ
										ldts.setTradercode(json_entry.getString("tradercode"));
										ldts.setFingerprice(json_entry.getString("fingerprice"));ldts.setBulbprice(json_entry.getString("bulbprice"));
										//SAVE TRADER AND BID ENTRY DETAILS
										if(DB.addLotEntry(ldts)<=0)	return false;
									}
									//SAVE LOT DETAILS
									if(DB.addLotdetails(ldts)<=0) return false;
								}
								// Returns true only after every lot is saved. An empty LotDetails
								// array returns false with no error code, so only the dialog is
								// dismissed.
								return true;
							}
							else return false;
						}
						else if(json_main.getJSONObject("response").get("success").toString().equalsIgnoreCase("N")) {
							errlst.add("NOLOGDETAILS");
							return false;
						}
					}
					else
						return false;
				}
				catch(Exception e) {
					// Same as above: a parse or insert exception gives false with no message.
					e.printStackTrace();return false;
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			//TO CALL NEXT ACTIVITY
			if(result==true) {
				//CHECK THE USER IS LOGGED IN INTO THE USER SESSION
				if(SM.isLoggedIn()) {
					dialog.dismiss();
					Intent intn=new Intent(LoginActivity.this,LotdetailsActivity.class);
					startActivity(intn);
					toast=Toast.makeText(getApplicationContext(), "Successfully Logged In", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, tsttop);
					toast.show();
					finish();
				}
			}
			else {
				// Any failure clears the session and wipes the tables, so a partly saved lot
				// download is never kept. If deleteAllTables does not return 1, the tables are
				// dropped instead.
				SM.logoutUser(); btnlogiin.setEnabled(true);
				//REMOVE ALL SAVED VALUES FROM DB TABLES
				if(DB.deleteAllTables()!=1) {
					DB.dropAllTable();
				}
				if(errlst.size()>0) {
					dialog.dismiss(); etuname.requestFocus();
					//IF INVALID USER IS ENTERED
					if(errlst.get(0)=="NOLOGINDETAILS") {
						toast=Toast.makeText(getApplicationContext(), "Please Enter correct Username and Password", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, tsttop);
						toast.show();
					}
					//IF THE TENDER TIME IS CLOSED
					else if(errlst.get(0)=="CLOSED") {
						toast=Toast.makeText(getApplicationContext(), "Tender Time Closed", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, tsttop);
						toast.show();
					}
					//IF FOR THIS USER NO LOT
					else if(errlst.get(0)=="NOLOGDETAILS") {
						toast=Toast.makeText(getApplicationContext(), "No Lot for Today", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP, 0, tsttop);
						toast.show();
					}
				}
				else dialog.dismiss();
			}
		}
	}
}
