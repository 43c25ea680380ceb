/*
 * Binds pipe-separated transaction lines to list rows, showing the bank, transaction id, amount,
 * time, status and account from fixed field positions. The status also decides the colour of a
 * marker view.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class DMT_TransactionAdapter extends RecyclerView.Adapter<DMT_TransactionAdapter.MyViewHolder> {

    private ArrayList<String> reciepe_list = new ArrayList<String>();
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView transid, accno, amount, ticketst, time, bnkname, type_color;

        public MyViewHolder(View view) {
            super(view);
            transid = (TextView) view.findViewById(R.id.transaction_id);
            amount = (TextView) view.findViewById(R.id.amount);
            time = (TextView) view.findViewById(R.id.time);
            ticketst = (TextView) view.findViewById(R.id.ticketstat);
            bnkname = (TextView) view.findViewById(R.id.textView8);
            accno = (TextView) view.findViewById(R.id.textView9);
            type_color = (TextView) view.findViewById(R.id.type_color);

        }
    }

    public DMT_TransactionAdapter(Activity activity, ArrayList<String> reciepe_List) {
        // The caller's list is stored, and getItemCount reads its current size.
        this.reciepe_list = reciepe_List;
        this.context = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dmt_transactionadapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Each line needs at least seven fields. split with limit -1 keeps trailing empty fields,
        // so "B|T1|x|500|10:00|ok|" still gives seven fields with an empty account.
        String cdrdetails= reciepe_list.get(position);

        // the third field is not shown
        final String[] fields = cdrdetails.split("\\|", -1);
        String bnkname = fields[0];
        String txnid = fields[1];
        String amount = fields[3];
        String time = fields[4];
        String tstatus = fields[5];
        String acno = fields[6];


        holder.bnkname.setText(bnkname);
        holder.transid.setText(txnid);
        holder.amount.setText(amount);
        holder.time.setText(time);
        holder.ticketst.setText(tstatus);
        holder.accno.setText(acno);

        // A red marker is used only for "fail", ignoring case. Every other status, including an
        // empty one, gets green.
        if(tstatus.equalsIgnoreCase("fail")){
            holder.type_color.setBackgroundColor(context.getResources().getColor(R.color.red));
        }
        else {
            holder.type_color.setBackgroundColor(context.getResources().getColor(R.color.green));
        }
    }

    @Override
    public int getItemCount() {
        return reciepe_list.size();
    }
}
