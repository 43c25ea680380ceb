/*
 * Chooses a fingerprint scanner and logs the merchant in before handing off to HomeScreen.
 * onCreate copies the launch extras into fields, restores the saved scanner choice and rejects a
 * missing IMEI, transaction id, latitude or longitude. Otherwise it runs checkPermissions. Once
 * permissions are granted, proceedAfterPermission starts RegTask, which posts the login and stores
 * the reply in shared preferences and Globals. Separately, the Next button saves the chosen
 * scanner code and either opens the store page for its RD service app or forwards every extra to
 * HomeScreen.
 */
package com.selbetix.fingpay;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.MerchantLoginData;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.MerchantPermissionData;
import com.selbetix.fingpay.data.MerchantRegistrationData;
import com.selbetix.fingpay.data.MerchantRegistrationResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Constants;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;

import java.io.InputStream;

public class ScannerScreen extends Activity {

	private Context context;
	/**
	 * Wraps the preference store used here for the scanner choice, the merchant data, the amount
	 * limits and the identifiers saved after login.
	 */
	private DataSource dataSource;

	/**
	 * Copied from the launching intent in onCreate and passed on unchanged by goNext; RegTask also
	 * uses merchId, password, imei and superMerchId.
	 */
	private String superMerchId, merchId, password, aadhaarNumber, amount,
	remarks, txnId, mobileNumber, imei;

	private double latitude, longitude;

	private boolean amountEditable = false;

	private Gson gson = new Gson();

	private CustomDialog errDlg;

	private RadioGroup radioGroup;
	private Button nextBtn;

	/**
	 * Preferences named "Mypref" that hold a flag keyed by the first permission's name, recording
	 * that a permission request has already been made once.
	 */
	private SharedPreferences permissionStatus;
	private static final int PERMISSION_CALLBACK_CONSTANT = 100;
	private static final int REQUEST_PERMISSION_SETTING = 101;
	private boolean sentToSettings = false;

	/**
	 * All six are requested together, but checkPermissions and the rationale checks look only at
	 * indexes 0 to 2, and the settings return path checks only index 0.
	 */
	String[] permissionsRequired = new String[] {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_WIFI_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.scanner_screen);
		context = this;
		dataSource = new DataSource(context);

		permissionStatus = getSharedPreferences("Mypref", MODE_PRIVATE);
		// Runs before anything else so the static Constants messages hold localized text before
		// any helper or task reads them.
		setAllStrings();
		Intent intent = getIntent();
		if (intent != null) {
			superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
			merchId = intent.getStringExtra("MERCHANT_USERID");
			password = intent.getStringExtra("MERCHANT_PASSWORD");
			aadhaarNumber = intent.getStringExtra("AADHAAR_NUMBER");
			// An absent or invalid value becomes "" for these four extras, while superMerchId,
			// merchId, password, txnId and imei stay null when absent.
			if (!Utils.isValidString(aadhaarNumber)) {
				aadhaarNumber = "";
			}
			mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
			if (!Utils.isValidString(mobileNumber)) {
				mobileNumber = "";
			}
			amount = intent.getStringExtra("AMOUNT");
			if (!Utils.isValidString(amount)) {
				amount = "";
			}
			remarks = intent.getStringExtra("REMARKS");
			if (!Utils.isValidString(remarks)) {
				remarks = "";
			}
			txnId = intent.getStringExtra("TXN_ID");
			imei = intent.getStringExtra("IMEI");
			amountEditable = intent.getBooleanExtra("AMOUNT_EDITABLE", false);
			// A missing coordinate defaults to 0, which the check near the end of onCreate treats
			// as invalid.
			latitude = intent.getDoubleExtra("LATITUDE", 0);
			longitude = intent.getDoubleExtra("LONGITUDE", 0);
		}

		radioGroup = (RadioGroup) findViewById(R.id.rg_scanner);
		nextBtn = (Button) findViewById(R.id.btn_next);

		nextBtn.setText(getString(R.string.next));
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getCheckedRadioButtonId gives -1 when no button is checked, which the next test
				// sends to the toast branch.
				int selectId = radioGroup.getCheckedRadioButtonId();

				if (selectId != 0 && selectId != -1) {

					// Stays null if the checked id matches none of the six buttons; each match
					// also saves its scanner code string under "SCANNER".
					String packageName = null;
					if (selectId == R.id.rb_secugen) {
						dataSource.shardPreferences.set(
								"SCANNER", "2");
						packageName = "com.secugen.rdservice";
					} else if (selectId == R.id.rb_precision) {
						dataSource.shardPreferences.set(
								"SCANNER", "3");
						packageName = "com.precision.pb510.rdservice";
					} else if (selectId == R.id.rb_mantra) {
						dataSource.shardPreferences.set(
								"SCANNER", "4");
						packageName = "com.mantra.rdservice";
					} else if (selectId == R.id.rb_morpho) {
						dataSource.shardPreferences.set(
								"SCANNER", "5");
						packageName = "com.scl.rdservice";
					} else if (selectId == R.id.rb_startek) {
						dataSource.shardPreferences.set(
								"SCANNER", "6");
						packageName = "com.acpl.registersdk";
					} else if (selectId == R.id.rb_evolute) {
						dataSource.shardPreferences.set(
								"SCANNER", "7");
						packageName = "com.evolute.rdservice";
					}

					// The scanner code is saved before this check, so after installing the RD
					// service app from the store page the same choice is restored on the next
					// launch.
					if (!Utils.appInstalledOrNot(context, packageName)) {
						Intent play = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
						// Needed because the store intent is started through the context field
						// rather than as a normal activity result.
						play.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(play);
					} else {
						goNext();
					}


				} else {
					Utils.showToast(context, "Please select a scanner to proceed further");
				}
			}
		});

		// The stored code must parse as an int and is compared with the Constants codes; a value
		// matching none of them leaves every button unchecked.
		String selectedScanner = dataSource.shardPreferences.getValue("SCANNER");
		if (Utils.isValidString(selectedScanner)) {
			int selection = Integer.parseInt(selectedScanner);
			if (selection == Integer.parseInt(Constants.SECUGEN_CODE)) {
				radioGroup.check(R.id.rb_secugen);
			} else if (selection == Integer.parseInt(Constants.PRECISION_CODE)) {
				radioGroup.check(R.id.rb_precision);
			} else if (selection == Integer.parseInt(Constants.MANTRA_CODE)) {
				radioGroup.check(R.id.rb_mantra);
			} else if (selection == Integer.parseInt(Constants.MORPHO_CODE)) {
				radioGroup.check(R.id.rb_morpho);
			} else if (selection == Integer.parseInt(Constants.STARTEK_CODE)) {
				radioGroup.check(R.id.rb_startek);
			} else if (selection == Integer.parseInt(Constants.EVOLUTE_CODE)) {
				radioGroup.check(R.id.rb_evolute);
			}
		}

		// The checks run in this order and the first failure closes the screen, so with no IMEI
		// extra only "Invalid IMEI" appears; a coordinate of exactly 0.0, such as a missing extra,
		// counts as invalid.
		if (!Utils.isValidString(imei)) {
			Utils.showToast(context, "Invalid IMEI");
			finish();
		} else if (!Utils.isValidString(txnId)) {
			Utils.showToast(context, "Invalid Transaction Id");
			finish();
		} else if (latitude == 0) {
			Utils.showToast(context, "Invalid Latitude");
			finish();
		} else if (longitude == 0) {
			Utils.showToast(context, "Invalid Longitude");
			finish();
		} else {
			// This is the only path that starts the permission flow and, through it, the login
			// task.
			checkPermissions();
		}

	}

	/**
	 * Overwrites the static Constants message fields with this activity's string resources, so
	 * other screens reading Constants see the current locale's text.
	 */
	public void setAllStrings() {
		Resources res = getResources();
		Constants.NETWORK_UNAVAILABLE = res.getString(R.string.network_error);
		Constants.PROBLEM_WITH_NETWORK = res.getString(R.string.problem_with_network);
		Constants.SERVER_ERROR = res.getString(R.string.server_error);
		Constants.SERVER_NOT_REACHABLE = res.getString(R.string.server_not_reachable);
		Constants.PARSEDISPMSG = res.getString(R.string.parse_display_msg);
		Constants.PARSEDETMSG = res.getString(R.string.parse_detailed_msg);
		Constants.CANCEL = res.getString(R.string.cancel_btn);
		Constants.LOADING = res.getString(R.string.loading);
		Constants.OK = res.getString(R.string.ok_btn);
		Constants.pDialogTitle = res.getString(R.string.progress_dialog_title);
		Constants.pDialogMsg = res.getString(R.string.progress_dialog_msg);
		Constants.aDialogTitle = res.getString(R.string.alert_dialog_title);
		Constants.DEVICE_CONNECTIVITY = res.getString(R.string.device_connectivity);
		Constants.BAD_REQUEST = getString(R.string.bad_req);
		Constants.INTERNAL_ERROR = getString(R.string.internal_error);
		Constants.SERVER_ISSUE = getString(R.string.server_issue);
	}

	/**
	 * Copies every launch extra onto an intent for HomeScreen; the scanner choice itself travels
	 * through the "SCANNER" preference, not as an extra.
	 */
	private void goNext() {
		Intent next = new Intent(context, HomeScreen.class);
		// Forwards the result so that whatever HomeScreen returns goes to the activity that
		// launched this screen, which is finished just after.
		next.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		next.putExtra("SUPER_MERCHANTID", superMerchId);
		next.putExtra("MERCHANT_USERID", merchId);
		next.putExtra("MERCHANT_PASSWORD", password);
		next.putExtra("AADHAAR_NUMBER", aadhaarNumber);
		next.putExtra("MOBILE_NUMBER", mobileNumber);
		next.putExtra("AMOUNT", amount);
		next.putExtra("AMOUNT_EDITABLE", amountEditable);
		next.putExtra("REMARKS", remarks);
		next.putExtra("TXN_ID", txnId);
		next.putExtra("IMEI", imei);
		next.putExtra("LATITUDE", latitude);
		next.putExtra("LONGITUDE", longitude);
		startActivity(next);
		finish();
	}

	/**
	 * Returns true when no error is pending; otherwise it shows Globals.lastErrMsg in a
	 * non-cancelable dialog, clears the message so it is not shown twice, and returns false.
	 */
	private boolean showErrorDialog() {
		boolean status = true;

		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			status = false;
			errDlg = new CustomDialog(this, Globals.lastErrMsg, true, true);
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			errDlg.show();
		}
		return status;
	}

	private void checkPermissions() {

		Utils.logD("Check Permissions called");
		// Only write storage, read storage and phone state are tested; if any of the three is
		// missing, one of three prompts follows, and otherwise the login starts at once.
		if (ActivityCompat.checkSelfPermission(ScannerScreen.this,
				permissionsRequired[0]) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(ScannerScreen.this,
						permissionsRequired[1]) != PackageManager.PERMISSION_GRANTED
				|| ActivityCompat.checkSelfPermission(ScannerScreen.this,
						permissionsRequired[2]) != PackageManager.PERMISSION_GRANTED) {

			// A rationale is owed for at least one of the three, so an explanation dialog comes
			// first and Grant requests all six.
			if (ActivityCompat.shouldShowRequestPermissionRationale(
					ScannerScreen.this, permissionsRequired[0])
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							ScannerScreen.this, permissionsRequired[1])
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							ScannerScreen.this, permissionsRequired[2])) {

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						ScannerScreen.this);
				builder.setTitle(getString(R.string.need_permissions));
				builder.setMessage(getString(R.string.location_permission));

				builder.setPositiveButton(getString(R.string.grant),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();

								ActivityCompat.requestPermissions(
										ScannerScreen.this,
										permissionsRequired,
										PERMISSION_CALLBACK_CONSTANT);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();

			} else if (permissionStatus.getBoolean(permissionsRequired[0],
					false)) {
				// No rationale is due but a request was made before, so the app can no longer ask
				// directly; Grant sends the user to the app's settings page instead.
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						ScannerScreen.this);
				builder.setTitle(getString(R.string.need_permissions));
				builder.setMessage(getString(R.string.location_permission));
				builder.setPositiveButton(getString(R.string.grant),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								sentToSettings = true;
								Intent intent = new Intent(
										Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
								Uri uri = Uri.fromParts("package",
										getPackageName(), null);
								intent.setData(uri);
								// The result comes back in onActivityResult with
								// REQUEST_PERMISSION_SETTING, which is where the permission is
								// checked again.
								startActivityForResult(intent,
										REQUEST_PERMISSION_SETTING);
								Toast.makeText(
										getBaseContext(),
										getString(R.string.goto_permissions),
										Toast.LENGTH_LONG).show();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			} else {

				// First request on this install, since the "Mypref" flag is not yet set.
				ActivityCompat.requestPermissions(ScannerScreen.this,
						permissionsRequired, PERMISSION_CALLBACK_CONSTANT);
			}

			// Written after every branch above, so the first run takes the direct request and a
			// later run with no rationale takes the settings dialog.
			SharedPreferences.Editor editor = permissionStatus.edit();
			editor.putBoolean(permissionsRequired[0], true);
			editor.commit();

		} else {
			// You already have the permission, just go ahead.
			Utils.logD("Check Permissions called proceedAfterPermission");
			proceedAfterPermission();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PERMISSION_CALLBACK_CONSTANT) {

			// Starts false, so an empty grantResults array, which the loop never enters, is
			// treated as not granted; the break keeps it false at the first denial.
			boolean allgranted = false;
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					allgranted = true;
				} else {
					allgranted = false;
					break;
				}
			}

			// Each result was granted, for example all six, so the login can begin.
			if (allgranted) {

				proceedAfterPermission();
				Utils.logD("Check Permissions called proceedAfterPermission");

			} else if (ActivityCompat.shouldShowRequestPermissionRationale(
					ScannerScreen.this, permissionsRequired[0])
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							ScannerScreen.this, permissionsRequired[1])
					|| ActivityCompat.shouldShowRequestPermissionRationale(
							ScannerScreen.this, permissionsRequired[2])) {

				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
						ScannerScreen.this);
				builder.setTitle(getString(R.string.need_permissions));
				builder.setMessage(getString(R.string.location_permission));

				builder.setPositiveButton(getString(R.string.grant),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								ActivityCompat.requestPermissions(
										ScannerScreen.this,
										permissionsRequired,
										PERMISSION_CALLBACK_CONSTANT);
							}
						});
				builder.setNegativeButton(getString(R.string.cancel_btn),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				builder.show();
			} else {
				// Refused with no rationale available, so only a toast is shown and no login
				// starts until the screen is opened again.
				Toast.makeText(getBaseContext(),
						getString(R.string.unable_toget_permission),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PERMISSION_SETTING) {
			// On return from settings, only the write storage permission decides whether the login
			// proceeds.
			if (ActivityCompat.checkSelfPermission(ScannerScreen.this,
					permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
				proceedAfterPermission();
				Utils.logD("Check Permissions called onActivityResult");
			}
		}
	}

	private void proceedAfterPermission() {
		Utils.logD("proceedAfterPermission method");
		// With no merchant id or password the login is skipped silently and the screen stays as it
		// is.
		if (Utils.isValidString(merchId) && Utils.isValidString(password)) {
			MerchantRegistrationData merReg = new MerchantRegistrationData();
			merReg.setMerchantId(merchId);
			// The PIN sent to the server is the result of Utils.getMDHash applied to the password,
			// never the plain text.
			merReg.setMerchantPin(Utils.getMDHash(password));

			new RegTask().execute(merReg);
		}
	}

	/**
	 * Posts the merchant login off the main thread and stores the result in Globals and shared
	 * preferences; errors are reported only through Globals.lastErrMsg, which onPostExecute turns
	 * into a dialog.
	 */
	class RegTask extends AsyncTask<MerchantRegistrationData, Object, Object> {

		@Override
		protected void onPreExecute() {
			Utils.dismissProgressDialog();
			// Clears any earlier message first, so the dialog after this run reflects only this
			// request.
			Globals.lastErrMsg = "";
			Utils.getProgressDialog(context);
		}

		@Override
		protected Object doInBackground(MerchantRegistrationData... param) {
			try {
				String url = FingPayUtils.getLoginUrl();
				MerchantRegistrationData val = param[0];
				// A missing URL, missing data or empty JSON ends the task with no message set, so
				// no dialog appears.
				if (Utils.isValidString(url) && val != null) {
					String data = gson.toJson(val);
					if (Utils.isValidString(data)) {

						// The request carries the IMEI and super merchant id; a null stream also
						// ends quietly without an error message.
						InputStream stream = HttpRequest.postData(url,
								data, context, imei, superMerchId);

						if (stream != null) {
							MerchantRegistrationResponse response = Utils
									.parseResponse(stream,
											MerchantRegistrationResponse.class);

							if (response != null) {
								Utils.logD(response.toString());

								// A false status or missing data takes the server's message as the
								// error, and nothing is stored.
								if (!response.isStatus()
										|| response.getData() == null) {
									Globals.lastErrMsg = response.getMessage();
								} else {
									MerchantLoginData loginData = response
											.getData();
									if (loginData != null) {
										Utils.logD(loginData.toString());

										MerchantMasterData merMasterData = loginData
												.getMerchantMasterData();
										if (merMasterData != null) {
											// Kept both in Globals for this process and as JSON in
											// preferences so it can be restored later.
											Globals.merchantMasterData = merMasterData;
											String globalData = gson
													.toJson(Globals.merchantMasterData);
											dataSource.shardPreferences.set(
													"MERCHANT_DATA",
													globalData);
										}
										MerchantPermissionData merchantPermissionData = loginData
												.getMerchantPermissionData();
										if (merchantPermissionData != null) {
											Globals.merchantPermissionData = merchantPermissionData;
											String permissionData = gson
													.toJson(Globals.merchantPermissionData);
											dataSource.shardPreferences.set(
													"MERCHANT_PERMISSION_DATA",
													permissionData);

											// Each limit is stored as a string made by
											// String.valueOf, so a limit of 10000 is saved as
											// "10000.0".
											if (data != null) {
												double aepsMax = merchantPermissionData
														.getAepsMaximumAmount();
												double aepsMin = merchantPermissionData
														.getAepsMinimumAmount();
												double cashDepMax = merchantPermissionData
														.getCashDepositMaximumAmount();
												double cashDepMin = merchantPermissionData
														.getCashDepositMinimumAmount();
												double cashWithMax = merchantPermissionData
														.getCashWithdrawalMaximumAmount();
												double cashWithMin = merchantPermissionData
														.getCashWithdrawalMinimumAmount();
												double fundTrMax = merchantPermissionData
														.getFundTransferMaximumAmount();
												double fundTrMin = merchantPermissionData
														.getFundTransferMinimumAmount();
												double upiMax = merchantPermissionData
														.getUpiMaximumAmount();
												double upiMin = merchantPermissionData
														.getUpiMinimumAmount();

												dataSource.shardPreferences.set(
														"AEPS_MAX_PREF",
														String.valueOf(aepsMax));
												dataSource.shardPreferences.set(
														"AEPS_MIN_PREF",
														String.valueOf(aepsMin));
												dataSource.shardPreferences.set(
														"CASHDEPOSIT_MAX_PREF",
														String.valueOf(cashDepMax));
												dataSource.shardPreferences.set(
														"CASHDEPOSIT_MIN_PREF",
														String.valueOf(cashDepMin));
												dataSource.shardPreferences.set(
														"CASHWITHDRAWAL_MAX_PREF",
														String.valueOf(cashWithMax));
												dataSource.shardPreferences.set(
														"CASHWITHDRAWAL_MIN_PREF",
														String.valueOf(cashWithMin));
												dataSource.shardPreferences.set(
														"FUNDSTRANSFER_MAX_PREF",
														String.valueOf(fundTrMax));
												dataSource.shardPreferences.set(
														"FUNDSTRANSFER_MIN_PREF",
														String.valueOf(fundTrMin));
												dataSource.shardPreferences.set(
														"UPI_MAX_PREF",
														String.valueOf(upiMax));
												dataSource.shardPreferences.set(
														"UPI_MIN_PREF",
														String.valueOf(upiMin));

											}
										}

										// The username saved here is the merchant id that was
										// sent, not a value from the response.
										dataSource.shardPreferences.set(
												"USERNAME",
												val.getMerchantId());
										dataSource.shardPreferences.set(
												Constants.IMEI_PREF, imei);

										// Reads the global master data, which may be left from an
										// earlier login if this response had none; any exception
										// here lands in the catch below.
										int merId = Globals.merchantMasterData
												.getId();
										dataSource.shardPreferences
										.set("MERCHANT_ID",
												String.valueOf(merId));

									}
								}
							} else {
								Globals.lastErrMsg = getString(R.string.response_null);
							}
						}
					}
				}
			} catch (Exception e) {
				// A message already set by the server is kept, and only an empty one is replaced
				// by the exception text.
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			// The result is always null; everything the caller needs travels through Globals and
			// the preference store.
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the main thread once the request ends and shows the error dialog only if
			// doInBackground set a message; the progress dialog is dismissed in both cases.
			showErrorDialog();
			Utils.dismissProgressDialog();
			super.onPostExecute(result);
		}
	}
}
