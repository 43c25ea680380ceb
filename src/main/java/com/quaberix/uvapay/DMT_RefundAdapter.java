/*
 * Shows refund records, each held as one pipe-separated string, as rows of bank name, transaction
 * id, amount, date, ticket status and account number. Each string is split again every time its
 * row is bound, and no parsed fields are kept.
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

public class DMT_RefundAdapter extends RecyclerView.Adapter<DMT_RefundAdapter.MyViewHolder> {
    private ArrayList<String> reciepe_list = new ArrayList<String>();
    Context context;


    public DMT_RefundAdapter(Activity context, ArrayList<String> reciepe_list)
    {
        this.reciepe_list = reciepe_list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dmt_refund_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        String rdetails = reciepe_list.get(position);

        // A limit of -1 keeps trailing empty fields. For example, "B|T1|IMPS|100|D|S|" still
        // yields seven pieces, and index 6 gives an empty account number. Each string needs at
        // least seven fields, and index 2 is never displayed.
        String[] tok_details = rdetails.split("\\|", -1);
        String mbnkname = tok_details[0];
        String mtxnid = tok_details[1];
        // transaction type is skipped
        String mamount = tok_details[3];
        String mdate = tok_details[4];
        String mticketst = tok_details[5];
        String maccno = tok_details[6];

        holder.bnkname.setText(mbnkname);
        holder.transid.setText(mtxnid);
        holder.amount.setText(mamount);
        holder.time.setText(mdate);
        holder.ticketst.setText(mticketst);
        holder.accno.setText(maccno);

    }


    @Override
    public int getItemCount() {
        return reciepe_list.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder
    {


        public TextView transid,amount,time,ticketst,bnkname,accno;
        public MyViewHolder(View view)
        {
            super(view);

            transid = (TextView) view.findViewById(R.id.transaction_id);
            amount = (TextView) view.findViewById(R.id.amount);
            time = (TextView) view.findViewById(R.id.time);
            ticketst = (TextView) view.findViewById(R.id.ticketstat);
            // The bank name and account number go into the views with ids textView8 and textView9.
            bnkname = (TextView) view.findViewById(R.id.textView8);
            accno = (TextView) view.findViewById(R.id.textView9);

        }
    }
}
