/*
 * Shows a list of AEPS transaction records as rows of a RecyclerView. onCreateViewHolder inflates
 * one row layout, MyViewHolder looks up its views once, and onBindViewHolder fills them for a
 * given position. Balance-enquiry records ("BE") show only a balance sentence; every other record
 * shows the transaction layout with status colour, type label and commission. Both print icons
 * call printReceipt on the hosting AEPS_History activity, so the context given to the constructor
 * must be that activity or the click will fail its cast.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AEPS_HistoryAdapter extends RecyclerView.Adapter<AEPS_HistoryAdapter.MyViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list reference itself, so rows
     * reflect whatever that list holds when the adapter binds.
     */
    private ArrayList<AEPS> reciepe_list = new ArrayList<>();
    /**
     * Used to read colour resources and, in the click listeners, cast to AEPS_History to trigger
     * printing.
     */
    Context context;

    public AEPS_HistoryAdapter(Activity context, ArrayList<AEPS> reciepeList) {
        this.reciepe_list = reciepeList;
        this.context = context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aeps_historyadapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holders, final int position) {
        AEPS m = reciepe_list.get(position);
        // getTrans_type must not be null, since equalsIgnoreCase is called on it; "be" or "BE"
        // both count as a balance enquiry.
        if (m.getTrans_type().equalsIgnoreCase("BE")) {
            // Both layouts get an explicit visibility in each branch because holders are recycled;
            // a row last bound as a balance enquiry would otherwise keep its transaction layout
            // hidden.
            holders.remitter_layout.setVisibility(View.GONE);
            holders.balance_layout.setVisibility(View.VISIBLE);
            String resp_amount=m.getResp_amount();
            holders.balance_txt.setText("Your Balance is Rs " + resp_amount + ". Thank you for balance inquiry");
        }
        else {
            holders.remitter_layout.setVisibility(View.VISIBLE);
            holders.balance_layout.setVisibility(View.GONE);
            holders.amount.setText(m.getTrans_amount());
            holders.agentid.setText(m.getAgentid());
            holders.trans_id.setText(m.getTrans_id());
            holders.trans_desc.setText(m.getTrans_desc());
            holders.timestmp.setText(m.getTimestamp());
            // Only "SU" or "successful", in any case, counts as success; any other status,
            // including an empty one, shows "Fail" on red.
            if (m.getTrans_status().equalsIgnoreCase("SU")||m.getTrans_status().equalsIgnoreCase("successful")) {
                holders.transstat.setText("Success");
                holders.type_color.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                holders.transstat.setText("Fail");
                holders.type_color.setBackgroundColor(context.getResources().getColor(R.color.red));
            }
            // Only cash withdrawals reveal the commission line; every other type hides it. A code
            // of "0" gives an empty label, and an unknown code such as "XY" is shown as is.
            if (m.getTrans_type().equalsIgnoreCase("CW")) {
                holders.trans_type.setText("Cash Withdrawal");
                holders.commission.setVisibility(View.VISIBLE);
            } else if (m.getTrans_type().equalsIgnoreCase("CD")) {
                holders.trans_type.setText("Cash Deposit");
                holders.commission.setVisibility(View.GONE);
            } else if (m.getTrans_type().equalsIgnoreCase("BE")) {
                holders.trans_type.setText("Balance Enquiry");
                holders.commission.setVisibility(View.GONE);
            } else if (m.getTrans_type().equalsIgnoreCase("UI")) {
                holders.trans_type.setText("UPI");
                holders.commission.setVisibility(View.GONE);
            } else if (m.getTrans_type().equalsIgnoreCase("0")) {
                holders.trans_type.setText("");
                holders.commission.setVisibility(View.GONE);
            } else {
                holders.trans_type.setText(m.getTrans_type());
                holders.commission.setVisibility(View.GONE);
            }
            // The text is set even when the view is hidden, and a null or empty commission reads
            // "Commission: 0".
            if (m.getRet_commission() != null && !m.getRet_commission().equalsIgnoreCase("")) {
                holders.commission.setText("Commission: " + m.getRet_commission());
            } else {
                holders.commission.setText("Commission: 0");
            }
        }
        // Listeners are set again on every bind, so a recycled holder prints the receipt for the
        // position it was last bound to.
        holders.print_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AEPS_History)context).printReceipt(position);
            }
        });
        holders.print_receipt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AEPS_History)context).printReceipt(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list's current size.
        return reciepe_list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * type_color is a TextView used only as a coloured status bar through its background.
         */
        public TextView amount, transstat, agentid, trans_id, trans_desc, timestmp,type_color,trans_type,balance_txt,commission;
        ImageView print_receipt,print_receipt1;
        RelativeLayout remitter_layout,balance_layout;
        /**
         * Views are found once per inflated row, so each later bind reuses these references
         * instead of searching the view tree.
         */
        public MyViewHolder(View view) {
            super(view);
            amount = (TextView) view.findViewById(R.id.amount);
            transstat = (TextView) view.findViewById(R.id.transstat);
            agentid = (TextView) view.findViewById(R.id.agentid);
            trans_id = (TextView) view.findViewById(R.id.trans_id);
            trans_desc = (TextView) view.findViewById(R.id.trans_desc);
            timestmp = (TextView) view.findViewById(R.id.timestmp);
            type_color = (TextView) view.findViewById(R.id.type_color);
            trans_type = (TextView) view.findViewById(R.id.trans_type);
            balance_txt = (TextView) view.findViewById(R.id.balance_txt);
            commission = (TextView) view.findViewById(R.id.commission);
            print_receipt1 = (ImageView) view.findViewById(R.id.print_receipt1);
            print_receipt = (ImageView) view.findViewById(R.id.print_receipt);
            remitter_layout = (RelativeLayout) view.findViewById(R.id.remitter_layout);
            balance_layout = (RelativeLayout) view.findViewById(R.id.balance_layout);
        }
    }
}
