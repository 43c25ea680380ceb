/*
 * Lists either retailers or DSE accounts for the logged-in distributor, chosen by the "from"
 * intent extra, and opens a detail or balance screen when a row is tapped. onCreate reads the
 * user's unique id and session key from shared preferences, sets up the list and calls
 * prepareRetailereData. That method builds the request, shows a blocking progress dialog and
 * starts LoadRetailer. LoadRetailer posts in the background, then on the UI thread decrypts the
 * reply, parses the XML and refills retailerlist, the same list the adapter holds. The search box
 * re-runs the same request with a mobile number filter.
 */
package com.quaberix.uvapay;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ViewRetailer extends BaseActivity {

	private ProgressDialog dialog1;
	private RecyclerView recyclerView;
	private RetailerView_Adapter mAdapter;
	SharedPreferences mPrefs;
	String usersname, usersuniqid, sessionkey;
	private TextView emptyView;
	/**
	 * Holds the "from" extra. "retailer" and "add_retailer_bal" select retailer mode and any other
	 * value selects DSE mode. The same test recurs in the title, the request, the tag name and the
	 * row building.
	 */
	String fromactivity;
	EditText retailer_search_no;
	RelativeLayout search_layout;

	HttpCustomPost postobj = new HttpCustomPost();
	String postparameter;
	SecureHttp sec = new SecureHttp();
	String posturl = "https://mobile.api-host.example/distapi.aspx";

	/**
	 * XML child tag names read from each viewdse element.
	 */
	public static final String DSEID = "id";
	public static final String DSENAME = "NAME";
	public static final String DSECREDIT = "credit";
	public static final String DSEMOBILE = "mobile";

	/**
	 * XML child tag names read from each viewreseller element; RETID and DSEID share the tag "id".
	 */
	public static final String RETID = "id";
	public static final String RETUNIQID = "uniqueid";
	public static final String RETfNAME = "fname";
	public static final String RETLASTNAME = "lname";
	public static final String RETCREDIT = "credit";
	public static final String RETLOGINID = "loginid";
	public static final String RETMOBILE = "mobile";
	public static final String RETMAIL = "email";
	public static final String RETSTS = "sts";
    public static final String RETTARIFF = "tariff";

	private List<Dist> retailerlist = new ArrayList<>();
	/**
	 * Sent as resellerid; "N" is the no-filter value, and a 10-digit number replaces it while
	 * searching.
	 */
	String reseller_id = "N";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dist_viewretailer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
		usersuniqid = mPrefs.getString("useruniqueid", "");
		sessionkey = mPrefs.getString("usersessionkey", "");

		Intent fromactivityfrist = getIntent();
		fromactivity = fromactivityfrist.getStringExtra("from");

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		retailer_search_no = (EditText) findViewById(R.id.retailer_search_no);
		search_layout = (RelativeLayout) findViewById(R.id.search_layout);
		emptyView = (TextView) findViewById(R.id.empty_view);

    // Only retailer mode shows the search box; DSE mode leaves it at its layout default.
    if (fromactivity.equals("retailer") || fromactivity.equalsIgnoreCase("add_retailer_bal")) {
			getSupportActionBar().setTitle("View Retailer");
			search_layout.setVisibility(View.VISIBLE);
		}
		else {
			getSupportActionBar().setTitle("View DSE");
		}

		mAdapter = new RetailerView_Adapter(retailerlist);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);

		// position indexes retailerlist directly, so the list and the adapter must keep the same
		// row order.
		recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new RecyclerTouchListener.ClickListener() {
			@Override
		public void onClick(View view, int position) {
			Dist bm = retailerlist.get(position);


			// Plain retailer mode passes the numeric id, while balance mode below passes the
			// unique id plus the shown mobile, name and credit. The credit already carries the
			// "INR " prefix added when parsing. DSE rows match neither branch, so tapping them
			// does nothing.
			if (fromactivity.equals("retailer")) {
				Intent retviewdetail = new Intent(ViewRetailer.this, RetailerDetailView.class);
				retviewdetail.putExtra("userid", bm.getId());
				startActivity(retviewdetail);
			}
            else {
				if (fromactivity.equalsIgnoreCase("add_retailer_bal")) {
					Intent addlesretbal = new Intent(ViewRetailer.this, AddLess_RetailerBal.class);
                    addlesretbal.putExtra("userid",bm.getRet_uniqid());
                    addlesretbal.putExtra("mobile",bm.getMobile());
                    addlesretbal.putExtra("name", bm.getTitle());
                    addlesretbal.putExtra("credit", bm.getBal());
					startActivity(addlesretbal);
				}
            }
            }

			@Override
			public void onLongClick(View view, int position) {

			}
		}));

		retailer_search_no.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// Search once a full 10-digit mobile number is entered; reload all when cleared
				if (charSequence.length() == 10) {
					reseller_id = retailer_search_no.getText().toString();
					prepareRetailereData();
				} else {
					if (charSequence.length() == 0) {
						reseller_id = "N";
						prepareRetailereData();
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				}
		});
		prepareRetailereData();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//noinspection SimplifiableIfStatement
		switch ((item.getItemId())) {
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Every call, including each search that matches, builds a new non-cancelable dialog stored in
	 * dialog1, which onPostExecute cancels.
	 */
	private void prepareRetailereData() {
		dialog1 = new ProgressDialog(ViewRetailer.this, ProgressDialog.THEME_HOLO_LIGHT);
		dialog1.setCancelable(false);
		dialog1.setMessage("Loading...");
		dialog1.show();
		if (fromactivity.equals("retailer") || fromactivity.equalsIgnoreCase("add_retailer_bal")) {
			postparameter = "function=viewretailor&resellerid=" + reseller_id + "&distid=" + usersuniqid + "&skey=" + sessionkey;
		} else {
			postparameter = "function=viewdse&uniqueid=" + usersuniqid + "&mobile=&skey=" + sessionkey;
		}
		// Request is reversed, Base64-encoded and then AES-encrypted
		String postparameterfinal = sec.reversestring(postparameter);
		String finalencpostparm = sec.base64encryp(postparameterfinal);
		finalencpostparm = finalencpostparm.trim();
		// The result is read back through the static getEncryptedString right after encrypt, so
		// these two calls must stay together and in this order.
		AES.encrypt(finalencpostparm);
		postparameter = AES.getEncryptedString();

		// posturl and the encrypted body arrive in doInBackground as args[0] and args[1].
		new LoadRetailer().execute(posturl, postparameter);
	}


	private class LoadRetailer extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
		}

		protected String doInBackground(String... args) {
			String poturl = args[0];
			String postparmtr = args[1];
			// Runs off the UI thread; the returned text is handed to onPostExecute.
			return postobj.sendpost(poturl, postparmtr);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		protected void onPostExecute(String response) {
			// The dialog is closed first so it goes away on every outcome below.
			dialog1.cancel();
			super.onPostExecute(response);
			Log.i("response from server", response);
			// A "timefail" reply is shown as a connection error and is never decrypted.
			if (response.contains("timefail")) {
				Toast.makeText(ViewRetailer.this, "Unable to Connect Internet", Toast.LENGTH_LONG).show();
			} else {
				AES.decrypt(response);
				String finalresponse = AES.getDecryptedString();
				Log.i("AES Decrypt response", finalresponse);
				// This plain-text marker is tested on the decrypted reply before any XML parsing.
				if (finalresponse.contains("No Data Found")) {
					recyclerView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				} else {
					Document doc = postobj.getDomElement(finalresponse);
					// Retailer mode reads viewreseller elements and DSE mode reads viewdse
					// elements.
					String nNode = (fromactivity.equals("retailer") || fromactivity.equalsIgnoreCase("add_retailer_bal")) ? "viewreseller" : "viewdse";
					NodeList nl = doc.getElementsByTagName(nNode);
					if (nl.getLength() > 0) {
						// The list is cleared only when elements arrived, so an empty or "No Data
						// Found" reply leaves the old rows in retailerlist while the list view is
						// hidden.
						retailerlist.clear();
						recyclerView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
						for (int i = 0; i < nl.getLength(); i++) {
							if (nl.getLength() == 0) {
								recyclerView.setVisibility(View.GONE);
								emptyView.setVisibility(View.VISIBLE);
							} else {
								Element ele = (Element) nl.item(i);
								if (fromactivity.equals("retailer") || fromactivity.equalsIgnoreCase("add_retailer_bal")) {
									// First and last names are joined with no space, so "A" and
									// "B" become "AB".
									String bname = postobj.getValue(ele, RETfNAME).trim() + postobj.getValue(ele, RETLASTNAME).trim();
									String creditbal = "INR " + postobj.getValue(ele, RETCREDIT).trim();
									Dist disttwo1 = new Dist(true, bname, postobj.getValue(ele, RETMOBILE).trim(),
											postobj.getValue(ele, RETSTS).trim(), creditbal, postobj.getValue(ele, RETID).trim(),
											postobj.getValue(ele, RETUNIQID).trim(), postobj.getValue(ele, RETLOGINID).trim());
									retailerlist.add(disttwo1);
									mAdapter.notifyDataSetChanged();
								} else {
									String creditbal = "INR " + postobj.getValue(ele, DSECREDIT).trim();
									// DSE rows get an empty status, and their unique id and login
									// id are set to "0".
									Dist disttwo1 = new Dist(false,postobj.getValue(ele, DSENAME).trim(),postobj.getValue(ele, DSEMOBILE).trim(),"",
											creditbal,postobj.getValue(ele, DSEID).trim(),"0","0");
									retailerlist.add(disttwo1);
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					} else {
						recyclerView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

}
