/*
 * Binds transaction history rows, each a map of string fields, into a RecyclerView list. The
 * hosting activity is stored as context and cast to Report_History when the receipt icon or the
 * remitter area is tapped, so the adapter relies on that activity hosting it. Each row shows
 * amount, mobile, region, id, date and result. Bank and beneficiary names are hidden when their
 * value is "N", and the colour strip is green only for a "successful" result.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Report_HistoryAdapter extends RecyclerView.Adapter<Report_HistoryAdapter.MyViewHolder> {

    /**
     * Holds the caller's list itself, so getItemCount and binding see whatever the caller puts
     * into it.
     */
    private ArrayList<HashMap<String, String>> data ;

    Context context;

    /**
     * activity has to be a Report_History, because both click handlers cast context to that type.
     */
    public Report_HistoryAdapter(Activity activity,ArrayList<HashMap<String, String>> d){
        data = d;
        context = activity;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView amount, number,agentid,trans_id,timestmp,type_color,trans_stat,benef_name,bank_name;
        ImageView print_receipt;
        LinearLayout remitter_layout;

        public MyViewHolder(View view) {
            super(view);
            amount = (TextView) view.findViewById(R.id.amount);
            number = (TextView) view.findViewById(R.id.number);
            agentid = (TextView) view.findViewById(R.id.agentid);
            trans_id = (TextView) view.findViewById(R.id.trans_id);
            timestmp = (TextView) view.findViewById(R.id.timestmp);
            type_color = (TextView) view.findViewById(R.id.type_color);
            trans_stat = (TextView) view.findViewById(R.id.trans_stat);
            benef_name = (TextView) view.findViewById(R.id.benef_name);
            bank_name = (TextView) view.findViewById(R.id.bank_name);
            print_receipt = (ImageView) view.findViewById(R.id.print_receipt);
            remitter_layout = (LinearLayout) view.findViewById(R.id.remitter_layout);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.report_historyadapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The empty map is replaced at once by the row stored at this position.
        HashMap<String, String> movie = new HashMap<>();
        movie = data.get(position);


        // Keys are the constants at the end of the class, for example AMNT reads "damount" and
        // RGN's "region" value goes into the agentid view.
        holder.amount.setText(movie.get(AMNT));
        holder.number.setText(movie.get(MBLE));
        holder.agentid.setText(movie.get(RGN));
        holder.trans_id.setText(movie.get(TRNSID));
        holder.timestmp.setText(movie.get(DTE_TIME));
        holder.trans_stat.setText(movie.get(RSLT));

        // Both branches set visibility, because a recycled holder may still be hidden from an
        // earlier row whose bank was "N".
        if (movie.get(BANKNAME).equalsIgnoreCase("N")) {
            holder.bank_name.setVisibility(View.GONE);
        } else {
            holder.bank_name.setVisibility(View.VISIBLE);
            holder.bank_name.setText(movie.get(BANKNAME));
        }

        if (movie.get(BENENAME).equalsIgnoreCase("N")) {
            holder.benef_name.setVisibility(View.GONE);
        } else {
            holder.benef_name.setVisibility(View.VISIBLE);
            holder.benef_name.setText(movie.get(BENENAME));
        }

        // Any other result, for example "pending" or "failed", gets the red strip, and the
        // comparison ignores letter case.
        if (movie.get(RSLT).equalsIgnoreCase("successful")) {
            holder.type_color.setBackgroundColor(context.getResources().getColor(R.color.green));
        } else {
            holder.type_color.setBackgroundColor(context.getResources().getColor(R.color.red));
        }


        // position is captured when the row is bound and passed to the hosting activity's
        // printReceipt.
        holder.print_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ((Report_History)context).printReceipt(position);
            }
        });

        // Tapping the remitter area passes the same bound position to riseTicket on the hosting
        // activity.
        holder.remitter_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Report_History)context).riseTicket(position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Keys into each row map, for example BANKNAME looks up the value stored under "BANK".
     */
    public static final String OPRTRIMG = "oprtrimg";
    public static final String RGN = "region";
    public static final String MBLE = "mobile";
    public static final String AMNT = "damount";
    public static final String TRNSID = "tid";
    public static final String OPRTRTRNS = "operator";
    public static final String DTE_TIME = "date";
    public static final String RSLT = "result";
    public static final String OPRTRSTATUS = "operatorstatus";
    public static final String BANKNAME = "BANK";
    public static final String BENENAME = "BENE";

    static final String TITLE = "root";
}
