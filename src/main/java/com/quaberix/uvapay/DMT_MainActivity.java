/*
 * Collects one money-transfer request and forwards it to DMT_Confirmation. The remitter and
 * beneficiary details arrive as intent extras, and the amount box is capped by the remitter's
 * limit. Tapping the remitter or beneficiary row opens SearchRemitter or SearchBeneficiary,
 * handing over the typed amount, service URL and service name under the same keys this screen
 * reads. The IMPS/NEFT group is enabled only for the DMT2 service, and the IFSC fields appear only
 * when a non-IMPS option is checked. initUI must run after the extras are read, because it builds
 * the amount filter from remitterlimit.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class DMT_MainActivity extends BaseActivity
{
    LinearLayout benficiary_layout,remitter_layout,ifsc_layout;
    TextView beneficiary_name,remitter_name,remitter_title,beneficiary_title,ifsc_code_txt;
    RadioGroup transaction_type;
    RadioButton imps,neft;
    Button submit_btn;
    /**
     * Copied from the launching intent in onCreate. dmt_url and dmt_name are passed to every
     * screen opened from here, so the chosen service carries through the whole flow.
     */
    String remittername,remitterno,dmt_name,benefid,benefname,benef_accno,dmt_url,remitterlimit,benef_bank,remitteramount,benefmobno;
    EditText amount_ed,ifsc_code;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_mainscreen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        remittername = getIntent().getStringExtra("remitter_name");
        remitterno = getIntent().getStringExtra("remitter_no");
        remitteramount = getIntent().getStringExtra("amount");
        remitterlimit = getIntent().getStringExtra("limit");
        dmt_url = getIntent().getStringExtra("dmt_url");
        dmt_name = getIntent().getStringExtra("dmt_name");
        benefid = getIntent().getStringExtra("beneficiary_no");
        benefname = getIntent().getStringExtra("beneficiary_name");
        benef_accno = getIntent().getStringExtra("benef_accno");
        benefmobno = getIntent().getStringExtra("benefmobno");
        benef_bank = getIntent().getStringExtra("benef_bank");
        // Placed after the extras are read because initUI parses remitterlimit to build the amount
        // filter.
        initUI();
        // Refills the amount typed before the user went to pick a remitter or beneficiary. Both
        // search screens are handed the amount under this same key.
        if(getIntent().getStringExtra("amount")!=null)
        {
            amount_ed.setText(getIntent().getStringExtra("amount"));
        }

        // Both the name and the number must be present. Otherwise the view keeps its initial text,
        // and the submit check compares that text against REMITTER to mean that none was chosen.
        if(remittername != null && remitterno!=null)
        {
            remitter_name.setText(remittername);
        }

        if(benefname != null && benefid!=null)
        {
            beneficiary_name.setText(benefname);
        }

        // Only DMT2 lets the user switch between IMPS and NEFT; for any other service the group
        // and both buttons are disabled. Both branches hide the IFSC fields at start, and the
        // radio listener in initUI shows them again when the checked label is not IMPS.
        if(dmt_name.equalsIgnoreCase("DMT2"))
        {
            transaction_type.setEnabled(true);
            imps.setEnabled(true);
            neft.setEnabled(true);
            ifsc_code.setVisibility(View.GONE);
            ifsc_code_txt.setVisibility(View.GONE);
            ifsc_layout.setVisibility(View.GONE);
        }
        else
            {
            transaction_type.setEnabled(false);
            imps.setEnabled(false);
            neft.setEnabled(false);
            ifsc_code.setVisibility(View.GONE);
            ifsc_code_txt.setVisibility(View.GONE);
            ifsc_layout.setVisibility(View.GONE);
        }


    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // The up arrow enabled in onCreate arrives as android.R.id.home and acts like the back
        // button. Any other item goes to the superclass.
        switch (item.getItemId())
        {
            case android.R.id.home:

                onBackPressed();
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Looks up the views and wires the row, radio and submit listeners. The amount filter depends
     * on remitterlimit already being set.
     */
    private void initUI()
    {
        amount_ed = (EditText) findViewById(R.id.amount);
        ifsc_layout = (LinearLayout) findViewById(R.id.ifsc_layout);
        ifsc_code_txt = (TextView) findViewById(R.id.ifsc_code_txt);
        ifsc_code = (EditText) findViewById(R.id.ifsc_code);
        //filtering for amount
            String[] splilimit = remitterlimit.split("\\.",2);
                InputFilter[] filters = new InputFilter[1];
                // Only the text before the first dot is used as the upper bound. For example, a
                // limit of "25000.00" splits into "25000" and "00", so InputFilterMinMax gets 0
                // and 25000. A split limit of 2 keeps at most two pieces.
                filters[0] = new InputFilterMinMax(0, Integer.parseInt(splilimit[0]));
            amount_ed.setFilters(filters);

        benficiary_layout = (LinearLayout) findViewById(R.id.benficiary_layout);
        benficiary_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Beneficiaries are searched for a given remitter, so the search needs remitterno.
                // Without it, an error dialog is shown and no screen opens.
                if(remitterno != null)
                {
                    Intent i = new Intent(DMT_MainActivity.this, SearchBeneficiary.class);
                    i.putExtra("remitterno",remitterno);
                    i.putExtra("dmt_url",dmt_url);
                    i.putExtra("dmt_name", dmt_name);
                    i.putExtra("remittername",remittername);
                    // The amount and limit are sent along so that they can come back to this
                    // screen with the chosen beneficiary.
                    i.putExtra("amount",amount_ed.getText().toString());
                    i.putExtra("limit",remitterlimit);
                    startActivity(i);

                }
                else
                    {
                    new SweetAlertDialog(DMT_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please Select Valid Remitter!")
                            .show();

                }

            }
        });

        remitter_layout  = (LinearLayout) findViewById(R.id.remitter_layout);
        remitter_layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // from_activity "dmt" tells SearchRemitter which screen started it. No remitter
                // number is sent, since none may have been chosen yet.
                Intent i = new Intent(DMT_MainActivity.this,SearchRemitter.class);
                i.putExtra("amount",amount_ed.getText().toString());
                i.putExtra("from_activity","dmt");
                i.putExtra("dmt_url",dmt_url);
                i.putExtra("dmt_name",dmt_name);
                startActivity(i);
            }
        });

        transaction_type = (RadioGroup) findViewById(R.id.transaction_type);
        transaction_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Matching is done on the button's label text, not its id. Any label other than
                // IMPS, such as NEFT, reveals the three IFSC views, and IMPS hides them again.
                RadioButton radioButton = (RadioButton) findViewById(checkedId);
                if(radioButton.getText().toString().equalsIgnoreCase("IMPS"))
                {

                    ifsc_code.setVisibility(View.GONE);
                    ifsc_code_txt.setVisibility(View.GONE);
                    ifsc_layout.setVisibility(View.GONE);
                }
                else
                    {
                        ifsc_code.setVisibility(View.VISIBLE);
                        ifsc_code_txt.setVisibility(View.VISIBLE);
                        ifsc_layout.setVisibility(View.VISIBLE);
                }


            }
        });
        beneficiary_name = (TextView) findViewById(R.id.beneficiary_name);
        remitter_name= (TextView) findViewById(R.id.remitter_name);
        remitter_title = (TextView) findViewById(R.id.remitter_title);
        beneficiary_title = (TextView) findViewById(R.id.beneficiary_title);
        imps = (RadioButton) findViewById(R.id.imps);
        neft = (RadioButton) findViewById(R.id.neft);
        submit_btn = (Button) findViewById(R.id.submit_btn);

        submit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The checks run in order and stop at the first failure: remitter, beneficiary,
                // amount, then IFSC. The first two compare the shown text with the captions
                // REMITTER and BENEFICIARY, ignoring case, so that text stands for "nothing
                // picked".
                if(remitter_name.getText().toString().equalsIgnoreCase("REMITTER"))
                {
                    new SweetAlertDialog(DMT_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please Select Valid Remitter!")
                            .show();
                }
                else if(beneficiary_name.getText().toString().equalsIgnoreCase("BENEFICIARY"))
                {
                    new SweetAlertDialog(DMT_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please Select Valid Beneficiary!")
                            .show();
                }
                else if(amount_ed.getText().toString().length()==0)
                {
                    // Only an empty amount is rejected here. The 0-to-limit range is enforced
                    // while typing by the filter set in initUI.
                    new SweetAlertDialog(DMT_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid Amount!")
                            .show();
                }
                else if(ifsc_code.getText().toString().isEmpty() && dmt_name.equalsIgnoreCase("DMT2") && ifsc_code.getVisibility()==View.VISIBLE)
                {
                    // An IFSC code is demanded only for DMT2 while the field is visible, which
                    // means after a non-IMPS option was checked.
                    new SweetAlertDialog(DMT_MainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText("Sorry...")
                            .setContentText("Please enter Valid IFSC Code!")
                            .show();
                }
                else
                {
                    Log.e("beneficiary mobno",benefmobno);
                    Log.e("remitter no",remitterno);

                    // The label of the checked radio button is sent as trans_type.
                    int selectedId = transaction_type.getCheckedRadioButtonId();
                    RadioButton radioButton = (RadioButton) findViewById(selectedId);

                    // Some keys differ from the ones this screen reads, for example benefaccno
                    // against benef_accno and remitterlimit against limit. DMT_Confirmation must
                    // read these exact names.
                    Intent i = new Intent(DMT_MainActivity.this,DMT_Confirmation.class);
                    i.putExtra("benef_name",benefname);
                    i.putExtra("remitter_name",remittername);
                    i.putExtra("remitterno",remitterno);
                    i.putExtra("benefaccno",benef_accno);
                    i.putExtra("benefid",benefid);
                    i.putExtra("benef_bank",benef_bank);
                    i.putExtra("benefmobno",benefmobno);
                    i.putExtra("dmt_url",dmt_url);
                    i.putExtra("dmt_name",dmt_name);
                    // The string "0" is sent in place of an IFSC when the field is empty or the
                    // service is not DMT2.
                    if(!ifsc_code.getText().toString().isEmpty() && dmt_name.equalsIgnoreCase("DMT2"))
                    {
                        i.putExtra("ifsc",ifsc_code.getText().toString());
                    }
                    else
                    {
                        i.putExtra("ifsc","0");
                    }

                    i.putExtra("trans_type",radioButton.getText().toString());
                    i.putExtra("remitterlimit",remitterlimit);
                    i.putExtra("amount",amount_ed.getText().toString());
                    startActivity(i);
                }


            }
        });

    }
}
