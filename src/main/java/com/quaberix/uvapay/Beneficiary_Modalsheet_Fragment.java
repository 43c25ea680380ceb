/*
 * Bottom sheet that shows a beneficiary's name, account number and bank and, on submit, opens
 * DMT_MainActivity carrying these along with the remitter, amount, limit and route values.
 * newInstance packs its eleven strings into the fragment's argument bundle, and onCreate reads
 * them back into fields. onCreateView runs after onCreate, puts three of the values on screen and
 * passes all of them on through the intent.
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

public class Beneficiary_Modalsheet_Fragment extends BottomSheetDialogFragment {

    String  benef_name,benef_accno,benef_bank,benef_id,amount;
    String remitterno,benefmobno,rname;
    String dmt_url,dmt_name,limit;

    /**
     * Storing the values in the arguments bundle lets the framework restore them when it recreates
     * the fragment. Parameter order differs from the order of the put calls; for example, the
     * first parameter is saved under benef_id.
     */
    static Beneficiary_Modalsheet_Fragment newInstance(String benef_id,String benefname,String accno
            ,String bank,String rname,String rmtno,String amt,String benefmobno
     ,String dmtname,String dmturl,String limit) {
        Beneficiary_Modalsheet_Fragment f = new Beneficiary_Modalsheet_Fragment();
        Bundle args = new Bundle();
        args.putString("benef_name", benefname);
        args.putString("benef_accno", accno);
        args.putString("benef_bank", bank);
        args.putString("benef_id",benef_id);
        args.putString("rname",rname);
        args.putString("remitterno",rmtno);
        args.putString("amount",amt);
        args.putString("benefmobno",benefmobno);
        args.putString("dmt_name",dmtname);
        args.putString("dmt_url",dmturl);
        args.putString("limit",limit);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key absent from the bundle reads as null, and getArguments itself returns null if the
        // fragment was created without arguments being set.
        benef_name = getArguments().getString("benef_name");
        benef_id = getArguments().getString("benef_id");
        benef_accno = getArguments().getString("benef_accno");
        benef_bank = getArguments().getString("benef_bank");
        remitterno=getArguments().getString("remitterno");
        benefmobno=getArguments().getString("benefmobno");
        rname=getArguments().getString("rname");
        dmt_url=getArguments().getString("dmt_url");
        dmt_name=getArguments().getString("dmt_name");
        amount=getArguments().getString("amount");
        limit=getArguments().getString("limit");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.beneficiary_details, container, false);
        TextView beneficiary_name;
        TextView account_number;
        TextView bank_name;
        beneficiary_name=(TextView)view.findViewById(R.id.benef_name);
        account_number=(TextView)view.findViewById(R.id.acc_no);
        bank_name=(TextView)view.findViewById(R.id.bank_name);
        beneficiary_name.setText(benef_name);
        account_number.setText(benef_accno);
        bank_name.setText(benef_bank);
        Button submit_button=(Button)view.findViewById(R.id.submit_btn);
        submit_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Several keys are renamed for the next screen: benef_id goes out as
                // beneficiary_no, rname as remitter_name and remitterno as remitter_no, while the
                // rest keep their bundle names. FLAG_ACTIVITY_CLEAR_TOP closes any screens above
                // an existing DMT_MainActivity in the task.
                Intent kk=new Intent(getActivity(),DMT_MainActivity.class);
                kk.putExtra("beneficiary_no",benef_id);
                kk.putExtra("beneficiary_name",benef_name);
                kk.putExtra("remitter_name",rname);
                kk.putExtra("remitter_no",remitterno);
                kk.putExtra("amount",amount);
                kk.putExtra("benef_accno",benef_accno);
                kk.putExtra("benef_bank",benef_bank);
                kk.putExtra("benefmobno",benefmobno);
                kk.putExtra("dmt_url",dmt_url);
                kk.putExtra("dmt_name",dmt_name);
                kk.putExtra("limit",limit);
                kk.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(kk);

            }
        });

        return view;
    }

}
