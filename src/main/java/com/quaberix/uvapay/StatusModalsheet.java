/*
 * Shows the details of one transaction in a bottom sheet and passes print and ticket taps back to
 * the activity that hosts it. newInstance packs the nine strings into the fragment's arguments,
 * onCreate copies them into fields, and onCreateView fills the views from those fields. The sheet
 * must therefore be built through newInstance, or there are no arguments to read. The two tap
 * handlers act only when the host is a DMT_TransactionHistory.
 */
package com.quaberix.uvapay;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatusModalsheet extends BottomSheetDialogFragment {


    /**
     * Each value is stored in the arguments bundle under a key that onCreate reads back unchanged.
     * The keys, misspellings included, must match on both sides, or the field comes back null. The
     * framework keeps arguments stored this way when it recreates the fragment.
     */
    static StatusModalsheet newInstance(String region, String phno, String provider, String amount, String timestmp, String status,String tid,String postion,String opid) {
        StatusModalsheet modal_sheet = new StatusModalsheet();
        Bundle args = new Bundle();

        args.putString("region", region);
        args.putString("phno", phno);
        args.putString("provider", provider);
        args.putString("amount", amount);
        args.putString("timestmp", timestmp);
        args.putString("status", status);
        args.putString("tid", tid);
        args.putString("postion", postion);
        args.putString("opid", opid);

        modal_sheet.setArguments(args);
        return modal_sheet;
    }
    /**
     * These fields are filled in onCreate and read by onCreateView and the click handlers. Any of
     * them is null if the caller passed null.
     */
    String region,phno,provider,amount,timestmp,status,tid,postion,opid;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        region = getArguments().getString("region");
        phno = getArguments().getString("phno");
        provider = getArguments().getString("provider");
        amount = getArguments().getString("amount");
        timestmp = getArguments().getString("timestmp");
        status = getArguments().getString("status");
        tid = getArguments().getString("tid");
        postion = getArguments().getString("postion");
        opid= getArguments().getString("opid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.status_modal_sheet, container, false);
        TextView txtdate = (TextView) view.findViewById(R.id.date);
        TextView txtstatus = (TextView) view.findViewById(R.id.status);
        TextView txtticketid = (TextView) view.findViewById(R.id.ticket_id);
        TextView txtregion = (TextView) view.findViewById(R.id.region);
        TextView txtmobile = (TextView) view.findViewById(R.id.mobile);
        TextView txtprovider = (TextView) view.findViewById(R.id.provider);
        TextView txtamount = (TextView) view.findViewById(R.id.amount);
         TextView txtopid = (TextView) view.findViewById(R.id.opid);
        LinearLayout opid_layout = (LinearLayout)view.findViewById(R.id.opid_layout);

        txtdate.setText(timestmp);
        txtstatus.setText(status);
        txtticketid.setText(tid);
        txtregion.setText(region);
        txtmobile.setText(phno);
        txtprovider.setText(provider);
        // The amount is shown after a fixed prefix, so an amount of 150 reads Rs.150.
        txtamount.setText("Rs."+amount);

        // Only a null opid hides the operator-id row; an empty string still shows the row with
        // blank text.
        if(opid != null){
            txtopid.setText(opid);
            opid_layout.setVisibility(View.VISIBLE);
        }else{
            opid_layout.setVisibility(View.GONE);
        }


        LinearLayout printlinear = (LinearLayout) view.findViewById(R.id.print_layout);
        printlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentActivity activity = getActivity();
                // postion must be a decimal integer string, because it is parsed here to pick the
                // receipt row. Outside a DMT_TransactionHistory the tap does nothing.
                if (activity instanceof DMT_TransactionHistory) {
                    ((DMT_TransactionHistory)activity).printReceipt(Integer.parseInt(postion));
                }

            }
        });

        LinearLayout ticketlinear = (LinearLayout) view.findViewById(R.id.ticket_layout);
        ticketlinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentActivity activity = getActivity();
                // The transaction id is handed to the host activity as it was passed to
                // newInstance.
                if (activity instanceof DMT_TransactionHistory) {
                    ((DMT_TransactionHistory)activity).BookTicket(tid);
                }

            }
        });

        return view;
    }
}
