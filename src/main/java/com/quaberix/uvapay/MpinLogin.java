/*
 * Unlocks the app for a user with a saved session by checking a PIN typed into an OtpView against
 * the "m_pin" value in the shared "myAppPrefs" store. onCreate reads the name, customer type and
 * mobile number from that store before initUI. initUI needs the name for the greeting and
 * registers this activity as the PIN-completion listener. When the PIN matches, onOtpCompleted
 * routes the user by customer type to that type's home screen. Logout, or an unrecognised type,
 * erases the whole store and returns to Login.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mukesh.OnOtpCompletionListener;
import com.mukesh.OtpView;

public class MpinLogin extends AppCompatActivity implements OnOtpCompletionListener {

    SharedPreferences mPrefs;
    String usersname, usermobno, cust_type;
    Button logout;
    TextView welcome_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mpin_login);

        // A missing key becomes an empty string. An empty cust_type therefore falls to the
        // unknown-type branch in onOtpCompleted.
        mPrefs = getApplicationContext().getSharedPreferences("myAppPrefs", MODE_PRIVATE);
        usersname = mPrefs.getString("username", "");
        cust_type = mPrefs.getString("cust_type", "");
        usermobno = mPrefs.getString("usermobno", "");
        initUI();

    }

    private void initUI() {
        otpView = (OtpView) findViewById(R.id.otp_view);
        logout = findViewById(R.id.logout);
        welcome_text = findViewById(R.id.welcome_text);
        welcome_text.setText("Welcome Back " + usersname);
        otpView.setOtpCompletionListener(this);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog and keeps the session.
     */
    private void logout() {
        new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Logout App?")
                .setContentText("Are you sure want to Logout")
                .setConfirmText(getResources().getString(R.string.yes))
                .setCancelText(getResources().getString(R.string.no))
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();

                        // clear removes every key in myAppPrefs, not only the PIN. commit writes
                        // synchronously, so Login starts with the store already empty.
                        SharedPreferences.Editor editors = mPrefs.edit();
                        editors.clear();
                        editors.commit();

                        Intent a = new Intent(MpinLogin.this, Login.class);
                        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(a);
                        // finish removes this screen, so Back from Login does not return to the
                        // PIN prompt.
                        finish();
                    }
                })
                .show();
    }

    /**
     * Declared after initUI uses it, which is fine because Java field order does not affect access
     * from methods.
     */
    private OtpView otpView;

    @Override
    public void onOtpCompleted(String otp) {
        // Called when every digit is entered. The typed PIN is compared to the stored one with
        // letter case ignored.
        if (otp.equalsIgnoreCase(mPrefs.getString("m_pin", ""))) {
            // R opens MainActivity with the mobile number under name and the type under email. D
            // and C both open Distributor_home with no extras.
            if (cust_type.equals("R")) {
                Intent a = new Intent(this, MainActivity.class);
                a.putExtra("name", usermobno);
                a.putExtra("email", cust_type);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                finish();
            } else if (cust_type.equals("D")) {
                Intent a = new Intent(this, Distributor_home.class);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                finish();
            } else if (cust_type.equals("C")) {
                Intent a = new Intent(this, Distributor_home.class);
                a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(a);
                finish();
            } else {
                // Any other type cannot be routed, so confirming wipes the stored session and the
                // user must log in again with full credentials.
                new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                        .setTitleText("Sorry")
                        .setContentText("Error Validating MPIN. Please Login Again")
                        .setConfirmText("ok")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismissWithAnimation();

                                SharedPreferences.Editor editors = mPrefs.edit();
                                editors.clear();
                                editors.commit();
                                Intent a = new Intent(getApplicationContext(), Login.class);
                                a.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(a);
                                finish();
                            }
                        })
                        .show();
            }

        } else {
            // A wrong PIN only shows an error, and no count of failed attempts is kept here.
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Sorry...")
                    .setContentText("Wrong MPIN!")
                    .show();
        }
    }


}
