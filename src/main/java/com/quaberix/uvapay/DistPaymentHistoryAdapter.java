/*
 * Binds RetailBalItemList rows to the distpayment_adapter layout for a RecyclerView. The adapter
 * keeps a reference to the caller's list, so rows appear after the owner changes that list and
 * calls notifyDataSetChanged. Each row shows one amount, chosen by mode, plus the date, mode and
 * remark.
 */
package com.quaberix.uvapay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DistPaymentHistoryAdapter extends RecyclerView.Adapter<DistPaymentHistoryAdapter.MyViewHolder> {

    /**
     * Looks up the four text views once per inflated row, so binding a recycled row does no
     * further lookups.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_crdt, txt_date, txt_mode, txt_detail;
        ImageView arrow;
        public MyViewHolder(View view) {
            super(view);
            txt_date = (TextView) view.findViewById(R.id.date);
            txt_crdt = (TextView) view.findViewById(R.id.crdt);
            txt_mode = (TextView) view.findViewById(R.id.mode);
            txt_detail = (TextView) view.findViewById(R.id.detail);
        }
    }


    /**
     * The caller's list, not a copy; getItemCount and binding read it live.
     */
    private List<RetailBalItemList> paymentList;

    public DistPaymentHistoryAdapter(List<RetailBalItemList> paymentList) {
        this.paymentList = paymentList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.distpayment_adapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final DistPaymentHistoryAdapter.MyViewHolder holder, int position) {
        // mode must not be null, since equals is called on it directly.
        RetailBalItemList distlist = paymentList.get(position);

        // Only the exact value RECV shows the received amount. For example, mode RECV with
        // received 500 gives INR 500, while any other mode shows the credit value instead.
        if(distlist.getMode().equals("RECV")){
            holder.txt_crdt.setText("INR "+distlist.getReceived());
        }
        else {
            holder.txt_crdt.setText("INR "+distlist.getCredit());
        }
        holder.txt_date.setText(distlist.getDate());
        holder.txt_mode.setText(distlist.getMode());
        holder.txt_detail.setText(distlist.getRemark());
    }

    @Override
    public int getItemCount() {
        // Row count follows the shared list, so it is zero until the owner fills it.
        return paymentList.size();
    }
}
