/*
 * Shows a remitter's name and limit in a bottom sheet and sends the user on to the next step of
 * the money-transfer flow. newInstance packs the values into the argument Bundle, onCreate reads
 * them back into fields, and onCreateView binds the name and limit and sets the button action.
 * When fromactivity is "dmt" in any letter case, the button opens SearchBeneficiary with the
 * amount and limit. Any other value opens CreateBeneficiary, marked as launched from this sheet.
 */
package com.quaberix.uvapay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class Remitter_Modalsheet_Fragment extends BottomSheetDialogFragment {

    String rname, rlimit,rnumber,amount,fromactivity,dmt_url,dmt_name;


    /**
     * Parameter order differs from the key order: rnumber comes before rname, and dmt_name before
     * dmt_url, so callers that swap them store values under the wrong keys.
     */
    static Remitter_Modalsheet_Fragment newInstance(String rnumber,String rname,String rlimit,String amount,String fromactivity,String dmt_name, String dmt_url) {
        Remitter_Modalsheet_Fragment f = new Remitter_Modalsheet_Fragment();

        // Supply the remitter details as arguments.
        Bundle args = new Bundle();
        args.putString("remittername",rname);
        args.putString("remitter_number", rnumber);
        args.putString("limit",rlimit);
        args.putString("amount",amount);
        args.putString("fromactivity",fromactivity);
        args.putString("dmt_url",dmt_url);
        args.putString("dmt_name",dmt_name);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keys must match the ones written in newInstance, and the values come from the fragment
        // arguments, which Android restores when the fragment is recreated.
        rname = getArguments().getString("remittername");
        rlimit = getArguments().getString("limit");
        rnumber = getArguments().getString("remitter_number");
        amount = getArguments().getString("amount");
        fromactivity = getArguments().getString("fromactivity");
        dmt_url = getArguments().getString("dmt_url");
        dmt_name = getArguments().getString("dmt_name");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.remitter_details, container, false);

        TextView remitter_name = (TextView) contentView.findViewById(R.id.remitter_name);
        TextView credit_limit = (TextView) contentView.findViewById(R.id.credit_limit);
        Button submit_btn = (Button) contentView.findViewById(R.id.submit_btn);

        remitter_name.setText(rname);
        credit_limit.setText(rlimit);


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // For example, "DMT" or "dmt" both take the beneficiary-search path.
                if(fromactivity.equalsIgnoreCase("dmt")) {
                    Intent i = new Intent(getActivity(), SearchBeneficiary.class);
                    i.putExtra("remitterno", rnumber);
                    i.putExtra("remittername", rname);
                    i.putExtra("amount", amount);
                    i.putExtra("dmt_url", dmt_url);
                    i.putExtra("dmt_name", dmt_name);
                    i.putExtra("limit", rlimit);

                    // If SearchBeneficiary is already in the task, CLEAR_TOP brings it forward and
                    // finishes the activities above it, instead of stacking another copy.
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else{
                    Intent i = new Intent(getActivity(), CreateBeneficiary.class);
                    i.putExtra("remitter_number", rnumber);
                    i.putExtra("dmt_url", dmt_url);
                    i.putExtra("dmt_name", dmt_name);
                    // "from" tells CreateBeneficiary that this sheet launched it, and the remitter
                    // number is sent under the key "remitter_number".
                    i.putExtra("from", "remitter_sheet");

                    startActivity(i);
                }
            }
        });

        return contentView;
    }
}
