/*
 * Takes a UPI payment, either as a collect request sent to a payer's virtual address or as a QR
 * request, using the merchant credentials, amount, mobile number and remarks passed in the
 * launching intent. On creation it restores merchant master data into Globals if absent. Unless
 * the payment-type call has already run today, it fetches payment-type constants in the background
 * and stores the UPI part as JSON under "UPI_CONSTANT_DATA". Each button validates the form,
 * builds a request model enriched with those constants and posts it from an AsyncTask. Errors pass
 * through Globals.lastErrMsg, which each task clears before running and checks afterwards; a
 * collect reply ends the screen with a result intent, while a QR reply opens UpiQrScreen.
 */
package com.selbetix.fingpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selbetix.fingpay.custom.CustomDialog;
import com.selbetix.fingpay.data.DeviceConstantDataModel;
import com.selbetix.fingpay.data.FingPayUtils;
import com.selbetix.fingpay.data.MerchantMasterData;
import com.selbetix.fingpay.data.PTypeResponse;
import com.selbetix.fingpay.data.UPICollectPayResponseData;
import com.selbetix.fingpay.data.UPIConstantData;
import com.selbetix.fingpay.data.UpiCollectPayDataModel;
import com.selbetix.fingpay.data.UpiCollectQrPayDataModel;
import com.selbetix.fingpay.data.UpiCollectQrResponse;
import com.selbetix.fingpay.data.UpiCollectResponse;
import com.selbetix.fingpay.datacache.DataSource;
import com.selbetix.fingpay.utils.Constants;
import com.selbetix.fingpay.utils.Globals;
import com.selbetix.fingpay.utils.HttpRequest;
import com.selbetix.fingpay.utils.Utils;

import java.io.InputStream;
import java.util.Date;

public class UPIScreen extends Activity {
	/**
	 * One Gson instance serves the UI thread and the background tasks, both for stored preference
	 * JSON and for request bodies.
	 */
	private Gson				gson			= new Gson();
	private Context				context;
	private DataSource			dataSource;
	private TextView			screenTv;
	private EditText			mobileEt, amountEt, remarksEt, vpaEt, billEt;
	private Button				collectBtn, genQrBtn;
	private CustomDialog		errDlg;
	
	/**
	 * Set by the transaction tasks when the server answers with the invalid-session status code;
	 * the error dialog methods read it to pick the dialog flags and reset it.
	 */
	private boolean				isLogout;
	/**
	 * Filled from intent extras; txnId becomes the merchant transaction id of every request, and
	 * superMerchId, merchId and password are passed to each HTTP call, with the password hashed
	 * first.
	 */
	private String				amount, mobileNumber, remarks, txnId, imei, merchId, password, superMerchId;
	/**
	 * Defaults to false, so a preset amount is locked unless the caller asks otherwise.
	 */
	private boolean				amountEditable	= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upi_screen);
		
		context = this;
		dataSource = new DataSource(context);
		
		Intent intent = getIntent();
		if (intent != null) {
			
			superMerchId = intent.getStringExtra("SUPER_MERCHANTID");
			merchId = intent.getStringExtra("MERCHANT_USERID");
			password = intent.getStringExtra("MERCHANT_PASSWORD");
			
			mobileNumber = intent.getStringExtra("MOBILE_NUMBER");
			// Missing or invalid extras are normalised to an empty string so the prefill checks
			// below can treat them uniformly.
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
			
		}
		
		screenTv = (TextView) findViewById(R.id.tv_screen_name);
		screenTv.setText(getString(R.string.upi));
		
		mobileEt = (EditText) findViewById(R.id.et_mob_num);
		amountEt = (EditText) findViewById(R.id.et_amount);
		remarksEt = (EditText) findViewById(R.id.et_remarks);
		vpaEt = (EditText) findViewById(R.id.et_vpa);
		billEt = (EditText) findViewById(R.id.et_bill_num);
		collectBtn = (Button) findViewById(R.id.btn_collect);
		genQrBtn = (Button) findViewById(R.id.btn_gen_qr);
		
		// Later code reads Globals.merchantMasterData directly (merchant name, id), so it is
		// rebuilt from the stored "MERCHANT_DATA" JSON when the process starts without it.
		if (null == Globals.merchantMasterData) {
			String merchantData = dataSource.shardPreferences.getValue("MERCHANT_DATA");
			if (Utils.isValidString(merchantData)) {
				MerchantMasterData merchantMasterData = gson.fromJson(merchantData, MerchantMasterData.class);
				if (null != merchantMasterData) {
					Globals.merchantMasterData = merchantMasterData;
				}
			}
		}
		
		
		
		// The payment-type call runs at most once per day as tracked by Utils; the timestamp is
		// only updated after a successful run, so a failed fetch is retried on the next open. If
		// it already ran today but no UPI constants were stored, the UPI alert is shown instead.
		if (!Utils.checkIfCalledTodayDatePType(context)) {
			new PTypeTask().execute();
		} else {
			String upiData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
			if (!Utils.isValidString(upiData)) {
				Utils.showUpiAlert(this, getString(R.string.upi_alert));
			}
		}
		
		
		collectBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				collect();
			}
		});
		genQrBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				generateQr();
			}
		});
		
		// Only a 10-digit number is prefilled; any other length leaves the field empty for the
		// user.
		if (Utils.isValidString(mobileNumber)) {
			if (mobileNumber.length() == 10) {
				mobileEt.setText(mobileNumber);
			}
		}
		// "0" and "." count as no amount, leaving the field editable. For example, AMOUNT "250"
		// with AMOUNT_EDITABLE false shows 250 disabled at half opacity.
		if (Utils.isValidString(amount) && !amount.equalsIgnoreCase("0") && !amount.equalsIgnoreCase(".")) {
			amountEt.setText(amount);
			if (amountEditable) {
				enableView(amountEt);
			} else {
				disableView(amountEt);
			}
		} else {
			enableView(amountEt);
		}
		
		if (Utils.isValidString(remarks)) {
			remarksEt.setText(remarks);
		}
		
		
		
	}
	
	/**
	 * Enabled views are drawn at full opacity; disableView pairs disabling with alpha 0.5 so a
	 * locked field looks greyed out.
	 */
	private void enableView(View v) {
		v.setEnabled(true);
		v.setAlpha(1f);
		
	}
	
	private void disableView(View v) {
		v.setEnabled(false);
		v.setAlpha(0.5f);
		
	}
	
	/**
	 * Checks run in a fixed order: an optional mobile number that must have 10 characters if
	 * given, then a non-empty amount other than "0" or ".", then the UPI range check in Utils,
	 * then the VPA, then the bill number. The first failing check shows its alert and nothing is
	 * sent.
	 */
	private void collect() {
		double amount = 0;
		String mobileNumber = mobileEt.getText().toString().trim();
		String amt = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();
		String billNo = billEt.getText().toString().trim();
		String vpaText = vpaEt.getText().toString().trim();
		
		// An empty mobile number passes; only a non-empty value of the wrong length is rejected.
		if (Utils.isValidString(mobileNumber) && Utils.isValidString(mobileNumber) && mobileNumber.length() != 10) {
			Utils.showSimpleAlert(this, getString(R.string.valid_mobile));
		} else {
			if (Utils.isValidString(amt) && !amt.equalsIgnoreCase("0") && !amt.equalsIgnoreCase(".")) {
				if (Utils.isUPIAmountValid(context, amt)) {
					if (Utils.isValidString(vpaText)) {
						if (Utils.isValidString(billNo)) {
							collectBtn.setEnabled(true);
							Utils.dissmissKeyboard(vpaEt);
							Date date = new Date();
							UpiCollectPayDataModel model = new UpiCollectPayDataModel();
							amount = Double.valueOf(amt);
							model.setAmount(amount);
							if (Utils.isValidString(remarks)) {
								model.setRequestedRemarks(remarks);
							}
							model.setPayerVa(vpaText);
							model.setBillNumber(billNo);
							// The collect-by date is the current time in "dd/MM/yyyy h:mm aaa"
							// form and is left unset if formatting yields nothing.
							String collectDate = Utils.getDate(date, "dd/MM/yyyy h:mm aaa");
							if (Utils.isValidString(collectDate)) {
								model.setCollectByDate(collectDate);
							}
							// The master-data merchant name is a fallback; a non-empty UPI
							// merchant name from the stored constants replaces it below.
							model.setMerchantName(Globals.merchantMasterData.getMerchantName());
							model.setLanguageCode("en");
							model.setMerchantTranId(txnId);
							if (Utils.isValidString(mobileNumber)) {
								model.setMobileNumber(mobileNumber);
							}
							
							// The stored constants are optional, and each field is copied only
							// when non-empty. The merchant, sub-merchant and terminal ids are
							// converted with Integer.parseInt, so a non-numeric value throws
							// NumberFormatException here on the UI thread.
							String upiData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
							if (Utils.isValidString(upiData)) {
								UPIConstantData upiConstantData = gson.fromJson(upiData, UPIConstantData.class);
								if (null != upiConstantData) {
									// Setting upi data
									String merchantId = upiConstantData.getUpiMerchantId();
									if (Utils.isValidString(merchantId)) {
										model.setMerchantId(Integer.parseInt(merchantId));
									}
									String merchantName = upiConstantData.getUpiMerchantName();
									if (Utils.isValidString(merchantName)) {
										model.setMerchantName(merchantName);
									}
									String note = upiConstantData.getUpiNote();
									if (Utils.isValidString(note)) {
										model.setNote(note);
									}
									String subMerchantId = upiConstantData.getUpiSubMerchantId();
									if (Utils.isValidString(subMerchantId)) {
										model.setSubMerchantId(Integer.parseInt(subMerchantId));
									}
									String subMerchantName = upiConstantData.getUpiSubMerchantName();
									if (Utils.isValidString(subMerchantName)) {
										model.setSubMerchantName(subMerchantName);
									}
									String terminalId = upiConstantData.getUpiTerminalId();
									if (Utils.isValidString(terminalId)) {
										model.setTerminalId(Integer.parseInt(terminalId));
									}
								}
							}
							
							
							
							
							// The post runs off the UI thread; the outcome is handled in
							// TransactionTask.onPostExecute.
							new TransactionTask().execute(model);
							
						} else {
							Utils.showSimpleAlert(this, getString(R.string.bill_no_err));
						}
					} else {
						Utils.showSimpleAlert(this, getString(R.string.vpa_err));
					}
				} else {
					Utils.showSimpleAlert(this, getString(R.string.out_of_range));
				}
			} else {
				Utils.showSimpleAlert(this, getString(R.string.valid_amount));
			}
		}
	}
	
	/**
	 * Applies the same checks as collect() except that no VPA is needed. It identifies the
	 * merchant by the master-data id, sends the current time as the requested timestamp, and takes
	 * only the merchant and terminal ids from the stored constants.
	 */
	private void generateQr() {
		double amount = 0;
		String mobileNumber = mobileEt.getText().toString().trim();
		String amt = amountEt.getText().toString().trim();
		String remarks = remarksEt.getText().toString().trim();
		String billNo = billEt.getText().toString().trim();
		
		if (Utils.isValidString(mobileNumber) && Utils.isValidString(mobileNumber) && mobileNumber.length() != 10) {
			Utils.showSimpleAlert(this, getString(R.string.valid_mobile));
		} else {
			if (Utils.isValidString(amt) && !amt.equalsIgnoreCase("0") && !amt.equalsIgnoreCase(".")) {
				if (Utils.isUPIAmountValid(context, amt)) {
					if (Utils.isValidString(billNo)) {
						Utils.dissmissKeyboard(billEt);
						Date date = new Date();
						UpiCollectQrPayDataModel model = new UpiCollectQrPayDataModel();
						amount = Double.valueOf(amt);
						model.setAmount(amount);
						if (Utils.isValidString(remarks)) {
							model.setRequestedRemarks(remarks);
						}
						
						model.setBillNumber(billNo);
						model.setFingpayMerchantId(Globals.merchantMasterData.getId());
						model.setLanguageCode("en");
						model.setMerchantTranId(txnId);
						String collectDate = Utils.getDate(date, "dd/MM/yyyy h:mm aaa");
						if (Utils.isValidString(collectDate)) {
							model.setRequestedTimestamp(collectDate);
						}
						
						if (Utils.isValidString(mobileNumber)) {
							model.setMobileNumber(mobileNumber);
						}
						
						String upiData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
						if (Utils.isValidString(upiData)) {
							UPIConstantData upiConstantData = gson.fromJson(upiData, UPIConstantData.class);
							if (null != upiConstantData) {
								// Setting upi data
								String merchantId = upiConstantData.getUpiMerchantId();
								if (Utils.isValidString(merchantId)) {
									model.setMerchantId(Integer.parseInt(merchantId));
								}
								
								String terminalId = upiConstantData.getUpiTerminalId();
								if (Utils.isValidString(terminalId)) {
									model.setTerminalId(Integer.parseInt(terminalId));
								}
							}
						}
						
						
						new TransactionTaskQr().execute(model);
						
					} else {
						Utils.showSimpleAlert(this, getString(R.string.bill_no_err));
					}
				} else {
					Utils.showSimpleAlert(this, getString(R.string.out_of_range));
				}
			} else {
				Utils.showSimpleAlert(this, getString(R.string.valid_amount));
			}
		}
		
	}
	
	/**
	 * Code used to show error dialog
	 * 
	 * @return true if there was no error to show
	 */
	private boolean showPTyeErrorDialog() {
		boolean result = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			if (isLogout) {
				isLogout = false;
				errDlg = new CustomDialog(this, Globals.lastErrMsg, false, true);
			} else {
				errDlg = new CustomDialog(this, Globals.lastErrMsg, true, false);
			}
			
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			// Clearing the message ensures the same error is not shown again by a later check.
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			errDlg.show();
			result = false;
		}
		return result;
	}
	
	/**
	 * Same as showPTyeErrorDialog except that the non-logout dialog is built with false as its
	 * third argument; returns true when there is no pending message.
	 */
	private boolean showErrorDialog() {
		boolean result = true;
		if (Globals.lastErrMsg != null && Globals.lastErrMsg.length() > 0) {
			if (isLogout) {
				isLogout = false;
				errDlg = new CustomDialog(this, Globals.lastErrMsg, false, true);
			} else {
				errDlg = new CustomDialog(this, Globals.lastErrMsg, false, false);
			}
			
			errDlg.setTitle(getString(R.string.alert_dialog_title));
			errDlg.setCancelable(false);
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			errDlg.show();
			result = false;
		}
		return result;
	}
	
	/**
	 * The amount is read again from the field and formatted through Utils for display.
	 * FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to UpiQrScreen, so
	 * finishing here lets that screen answer the original caller. The QR reply itself is kept in
	 * Globals.upiResponseQr.
	 */
	private void goNextQr() {
		double amount = Double.valueOf(amountEt.getText().toString().trim());
		Intent intent = new Intent(context, UpiQrScreen.class);
		intent.putExtra("AMOUNT", Utils.getFormattedPrice(amount));
		intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Builds the caller's result from Globals.upiResponse: status and message come from the
	 * response, and the bank RRN is included only when status is true. The result code is
	 * RESULT_OK whenever a message exists, even for a failed status. For example, with no response
	 * the result is RESULT_CANCELED with status false and an empty message and RRN.
	 */
	private void close() {
		String amt = amountEt.getText().toString().trim();
		double amount = 0;
		boolean status = false;
		String msg = "";
		String rrn = "";
		// An empty amount field is reported as 0.
		if (Utils.isValidString(amt)) {
			amount = Double.valueOf(amt);
		}
		
		Intent intent = new Intent();
		
		if (null != Globals.upiResponse) {
			status = Globals.upiResponse.isStatus();
			msg = Globals.upiResponse.getMessage();
			
			if (null != Globals.upiResponse && status) {
				UPICollectPayResponseData data = Globals.upiResponse.getData();
				if (null != data) {
					rrn = data.getBankRrn();
				}
			}
		}
		intent.putExtra("TRANS_TYPE", 8);
		intent.putExtra("TRANS_AMOUNT", amount);
		intent.putExtra("MESSAGE", msg);
		intent.putExtra("TRANS_STATUS", status);
		intent.putExtra("RRN", rrn);
		if (Utils.isValidString(msg)) {
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED, intent);
		}
		
		finish();
	}
	
	
	/**
	 * Clears the shared error and shows a progress dialog, then fetches payment types for the
	 * merchant id in the background. Failures, a false status or a null response leave a message
	 * in Globals.lastErrMsg, and an exception's text is used only when no message is set yet. A
	 * successful response without UPI data stores nothing.
	 */
	public class PTypeTask extends AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			Globals.lastErrMsg = "";
			Utils.dismissProgressDialog();
			Utils.getProgressDialog(context);
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			try {
				
				String url = FingPayUtils.getPaymentTypeUrl(Globals.merchantMasterData.getId());
				// When the URL is empty, nothing is fetched and no error is set, so onPostExecute
				// still records today's timestamp.
				if (Utils.isValidString(url)) {
					InputStream in = HttpRequest.getInputStreamFromUrl(url, context, superMerchId);
					if (null != in) {
						PTypeResponse pTypeResponse = Utils.parseResponse(in, PTypeResponse.class);
						if (null != pTypeResponse) {
							if (pTypeResponse.isStatus()) {
								Utils.logD(pTypeResponse.toString());
								DeviceConstantDataModel data = pTypeResponse.getData();
								if (null != data) {
									UPIConstantData upiData = data.getUpiConstantData();
									if (null != upiData) {
										String upiJson = gson.toJson(upiData);
										if (Utils.isValidString(upiJson)) {
											dataSource.shardPreferences.set("UPI_CONSTANT_DATA", upiJson);
										}
									}
								}
							} else {
								Globals.lastErrMsg = pTypeResponse.getMessage();
							}
						} else {
							Globals.lastErrMsg = getString(R.string.response_null);
						}
					} else {
						Globals.lastErrMsg = getString(R.string.response_null);
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// On error the dialog is shown and the daily timestamp is left unchanged; on success
			// the stored constants are checked again and the UPI alert is shown if they are still
			// missing.
			boolean noError = showPTyeErrorDialog();
			if (noError) {
				Utils.dismissProgressDialog();
				Utils.updateTimeStampPType(context);
				String upiData = dataSource.shardPreferences.getValue("UPI_CONSTANT_DATA");
				if (!Utils.isValidString(upiData)) {
					Utils.showUpiAlert(UPIScreen.this, getString(R.string.upi_alert));
				}
			}
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * Posts the collect request. An invalid-session code sets isLogout and keeps the server
	 * message as the error. Any other reply is stored in Globals.upiResponse whatever its status,
	 * so a declined collect is reported through close() rather than shown as an error.
	 */
	class TransactionTask extends AsyncTask<UpiCollectPayDataModel, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			isLogout = false;
			Utils.dismissProgressDialog();
			Globals.lastErrMsg = "";
			Utils.getProgressDialog(context);
		}
		
		@Override
		protected Object doInBackground(UpiCollectPayDataModel... data) {
			try {
				String url = FingPayUtils.getCollectPayUrl();
				UpiCollectPayDataModel model = data[0];
				if (Utils.isValidString(url) && null != model) {
					String json = gson.toJson(model);
					if (Utils.isValidString(json)) {
						// The password is hashed with Utils.getMDHash on each call and sent along
						// with both merchant ids.
						UpiCollectResponse upiResponse = (UpiCollectResponse) HttpRequest.postTransactionData(url, json, context,
							UpiCollectResponse.class, superMerchId, merchId, Utils.getMDHash(password));
						if (null != upiResponse) {
							Utils.logD(upiResponse.toString());
							if (upiResponse.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {
								isLogout = true;
								Globals.lastErrMsg = upiResponse.getMessage();
							} else {
								isLogout = false;
								Globals.upiResponse = upiResponse;
							}
						} else {
							Globals.lastErrMsg = getString(R.string.response_null);
						}
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// close() runs only when no error dialog was shown; the progress dialog is dismissed
			// on both paths.
			boolean noError = showErrorDialog();
			if (noError) {
				close();
			}
			Utils.dismissProgressDialog();
			super.onPostExecute(result);
		}
		
	}
	
	
	/**
	 * Unlike TransactionTask, a reply with a false status is treated as an error, and only a
	 * successful reply is stored in Globals.upiResponseQr before moving to the QR screen.
	 */
	class TransactionTaskQr extends AsyncTask<UpiCollectQrPayDataModel, Object, Object> {
		
		@Override
		protected void onPreExecute() {
			isLogout = false;
			Utils.dismissProgressDialog();
			Globals.lastErrMsg = "";
			Utils.getProgressDialog(context);
		}
		
		@Override
		protected Object doInBackground(UpiCollectQrPayDataModel... data) {
			try {
				String url = FingPayUtils.getQrPayServiceUrl();
				UpiCollectQrPayDataModel model = data[0];
				if (Utils.isValidString(url) && null != model) {
					String json = gson.toJson(model);
					if (Utils.isValidString(json)) {
						UpiCollectQrResponse upiResponse = (UpiCollectQrResponse) HttpRequest.postTransactionData(url, json, context,
							UpiCollectQrResponse.class, superMerchId, merchId, Utils.getMDHash(password));
						if (null != upiResponse) {
							Utils.logD(upiResponse.toString());
							if (upiResponse.getStatusCode() == Constants.ERROR_INVAILD_SESSION_STATUS_CODE) {
								isLogout = true;
								Globals.lastErrMsg = upiResponse.getMessage();
							} else {
								isLogout = false;
								if (upiResponse.isStatus()) {
									Globals.upiResponseQr = upiResponse;
								} else {
									Globals.lastErrMsg = upiResponse.getMessage();
								}
								
							}
						} else {
							Globals.lastErrMsg = getString(R.string.response_null);
						}
					}
				}
			} catch (Exception e) {
				if (!Utils.isValidString(Globals.lastErrMsg)) {
					Globals.lastErrMsg = e.toString();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			boolean noError = showErrorDialog();
			if (noError) {
				// goNextQr finishes this activity, so after a successful QR request this screen
				// never returns a result itself.
				goNextQr();
			}
			Utils.dismissProgressDialog();
			super.onPostExecute(result);
		}
		
	}
}
