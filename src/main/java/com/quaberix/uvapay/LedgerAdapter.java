/*
 * Shows ledger entries in a RecyclerView. Each row inflates ledger_adapter and onBindViewHolder
 * fills its five text views from the LedgerResponse.DataBlock at that position. The adapter keeps
 * the caller's list rather than a copy, so the row count and contents follow whatever that list
 * holds.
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

public class LedgerAdapter extends RecyclerView.Adapter<LedgerAdapter.MyViewHolder> {

    private ArrayList<LedgerResponse.DataBlock> ledgerList;
    Context context;

    /**
     * Looks up the five text views once per inflated row so binding does not search the view tree
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView ledger_date;
        public TextView old_balance;
        public TextView balance;
        public TextView add_credit;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            ledger_date = (TextView) view.findViewById(R.id.ledger_date);
            old_balance = (TextView) view.findViewById(R.id.old_balance);
            balance = (TextView) view.findViewById(R.id.balance);
            add_credit = (TextView) view.findViewById(R.id.add_credit);

        }
    }


    /**
     * The list reference is kept as passed, so the caller must call the adapter's notify methods
     * after changing it.
     */
    public LedgerAdapter(Activity mainActivity, ArrayList<LedgerResponse.DataBlock> list) {
        this.ledgerList = list;
        this.context = mainActivity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ledger_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Each getter's value goes straight into setText, so a row shows exactly the text the
        // DataBlock holds.
        holder.title.setText(ledgerList.get(position).getParticular());
        holder.ledger_date.setText(ledgerList.get(position).getDate());
        holder.old_balance.setText(ledgerList.get(position).getOldCredit());
        holder.balance.setText(ledgerList.get(position).getBalance());
        holder.add_credit.setText(ledgerList.get(position).getAddCredit());
    }

    @Override
    public int getItemCount() {
        return ledgerList.size();
    }
}
