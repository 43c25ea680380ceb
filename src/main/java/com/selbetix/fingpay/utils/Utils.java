/*
 * Static helpers shared by the app's screens: logging under one tag, blank checks, hex digests,
 * English-locale date and price formatting, device and package lookups, Gson parsing, and
 * ready-made toasts and dialogs. Two static fields hold shared state: one Gson for all parsing,
 * and the single progress dialog that getProgressDialog opens and dismissProgressDialog closes, so
 * those two calls work as a pair. The payment-type fetch stamp and the UPI limits live in the
 * shared preferences of a fresh DataSource made on each call, the stamp being today's date in
 * DATE_FORMAT_HISTORY.
 */
package com.selbetix.fingpay.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.selbetix.fingpay.R;
import com.selbetix.fingpay.datacache.DataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /**
     * Gson instances are thread-safe, so one is reused for every parseResponse call.
     */
    private static final Gson gson = new Gson();

    /**
     * Refers to the latest dialog from getProgressDialog; a new call replaces the reference, and
     * dismissProgressDialog acts only on that latest dialog.
     */
    private static ProgressDialog progressDialog;

    public static void logD(String msg) {
        // String.valueOf turns a null message into the text null before it is logged.
        Log.d(Constants.LOG_TAG, String.valueOf(msg));
    }

    public static void logE(String msg) {
        Log.e(Constants.LOG_TAG, String.valueOf(msg));
    }

    public static boolean isValidString(String str) {
        // Whitespace counts as empty: "  " gives false, " a " gives true.
        return str != null && str.trim().length() > 0;
    }

    public static boolean isValidArrayList(ArrayList list) {
        return list != null && !list.isEmpty();
    }

    /**
     * Lower-case hex SHA-256 of the UTF-8 text; the gateway checks the "hash" header with it.
     */
    public static String getSha256(String text) {
        return hexDigest("SHA-256", text);
    }

    /**
     * Lower-case hex MD5 of the UTF-8 text; merchant PINs travel only in this form.
     */
    public static String getMDHash(String text) {
        return hexDigest("MD5", text);
    }

    private static String hexDigest(String algorithm, String text) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lower-case hex digits; Formatter adds 256 to a negative
                // byte, so -1 prints as ff and 10 as 0a, giving 64 characters for SHA-256 and 32
                // for MD5.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5 and SHA-256, so this is not expected; it is
            // rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static String getDate(Date date, String pattern) {
        // A new SimpleDateFormat per call, since that class is not thread-safe; Locale.ENGLISH
        // keeps month and day names in English whatever the device language.
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(date);
    }

    public static String getUniqueDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Android withholds the IMEI from apps, so the device is named by its ANDROID_ID, the same
     * value the host app passes in as IMEI.
     */
    public static String getImei(Context context) {
        return getUniqueDeviceId(context);
    }

    public static String getVersion(Context context) {
        try {
            // Reads versionName of this app's own package and returns the empty string when the
            // lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Reads a JSON body into the given class and closes the stream.
     */
    public static <T> T parseResponse(InputStream in, Class<T> className) throws IOException {
        // try-with-resources closes the reader, and with it the stream, even when Gson throws on
        // malformed JSON.
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, className);
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            // Only whether the lookup throws matters; the returned info is not used.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showSimpleAlert(Activity activity, String msg) {
        // A null click listener makes OK simply close the alert.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok_btn, null)
                .show();
    }

    /**
     * Shown when the merchant has no UPI settings; the screen cannot work without them and closes
     * on OK.
     */
    public static void showUpiAlert(final Activity activity, String msg) {
        // Not cancelable, so back or an outside tap cannot close the alert without also finishing
        // the activity through OK.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.alert_dialog_title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .show();
    }

    public static ProgressDialog getProgressDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.progress_dialog_title));
        progressDialog.setMessage(context.getString(R.string.progress_dialog_msg));
        // Not cancelable, so the dialog stays until dismissProgressDialog closes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        // The null check covers a dismiss with no dialog opened, and isShowing skips one already
        // closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when nothing was showing, so a second dismiss does nothing.
        progressDialog = null;
    }

    public static boolean checkForGPS(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A missing location service counts as GPS off.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static void alertDialogNoGps(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert_dialog_title)
                .setMessage("GPS is turned off. Please turn it on to continue.")
                .setPositiveButton(R.string.ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK opens the system location settings so GPS can be turned on; Cancel
                        // only closes the alert.
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    /**
     * True when the payment-type constants were already fetched today.
     */
    public static boolean checkIfCalledTodayDatePType(Context context) {
        // With no stored date, equals compares against null and gives false, so a device never
        // stamped reads as not fetched today.
        String lastDate = new DataSource(context).shardPreferences.getValue(Constants.PTYPE_DATE_PREF);
        return getDate(new Date(), Constants.DATE_FORMAT_HISTORY).equals(lastDate);
    }

    public static void updateTimeStampPType(Context context) {
        // Writes today's date in the same DATE_FORMAT_HISTORY pattern that
        // checkIfCalledTodayDatePType compares with, so the two stay in step.
        new DataSource(context).shardPreferences.set(Constants.PTYPE_DATE_PREF, getDate(new Date(), Constants.DATE_FORMAT_HISTORY));
    }

    /**
     * True when the amount lies within the merchant's stored UPI limits, both inclusive; an amount
     * or limit that is not a number makes it false.
     */
    public static boolean isUPIAmountValid(Context context, String amount) {
        DataSource dataSource = new DataSource(context);
        try {
            double value = Double.parseDouble(amount);
            double min = Double.parseDouble(dataSource.shardPreferences.getValue(Constants.UPI_MIN_PREF));
            double max = Double.parseDouble(dataSource.shardPreferences.getValue(Constants.UPI_MAX_PREF));
            // Both bounds are inclusive: with stored limits 1 and 2000, "2000" passes while
            // "2000.5" and "0.5" fail.
            return value >= min && value <= max;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void dissmissKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no input service there is nothing to hide.
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static String getFormattedPrice(double amount) {
        // Locale.ENGLISH keeps the decimal separator a point and the digits ASCII whatever the
        // device locale.
        return new DecimalFormat(Constants.PRICE_FORMAT, DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
    }
}
