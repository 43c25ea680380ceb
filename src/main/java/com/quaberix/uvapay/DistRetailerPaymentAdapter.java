/*
 * Binds ViewRetBalRepAllItem rows to the distretailerpaymentadapter layout for a RecyclerView. The
 * adapter holds the caller's list by reference. Each row fills two groups of text views, each
 * group chosen by a null check, so rows with missing data show blanks. Both groups are reset on
 * every bind because holders are reused between rows.
 */
package com.quaberix.uvapay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class DistRetailerPaymentAdapter extends RecyclerView.Adapter<DistRetailerPaymentAdapter.MyViewHolder> {

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * txt_dist and sh_dist form the retailer group, and txt_name, sh_name and txt_cr form the
         * mode group; onBindViewHolder sets or clears each group as a unit.
         */
        public TextView txt_name, txt_dist, txt_cr, sh_name, sh_dist;

        public MyViewHolder(View view) {
            super(view);
            txt_dist = (TextView) view.findViewById(R.id.txt_distr);
            txt_name = (TextView) view.findViewById(R.id.txt_name);
            txt_cr = (TextView) view.findViewById(R.id.txt_cr);

            sh_dist = (TextView) view.findViewById(R.id.shw_distr);
            sh_name = (TextView) view.findViewById(R.id.shw_name);
        }
    }


    /**
     * The caller's list; changes show only after the owner notifies this adapter.
     */
    private List<ViewRetBalRepAllItem> paymentList;

    public DistRetailerPaymentAdapter(List<ViewRetBalRepAllItem> paymentList) {
        this.paymentList = paymentList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.distretailerpaymentadapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        ViewRetBalRepAllItem distlist = paymentList.get(position);

        // A retailer that is null or empty blanks both views in the group. Setting an empty string
        // is needed, because a recycled holder would otherwise keep text from an earlier row.
        if(distlist.getRetailer()!=null && !distlist.getRetailer().equals("")){
            // The date is shown in the view held as txt_dist, and the retailer in the one held as
            // sh_dist.
            holder.txt_dist.setText(distlist.getDate());
            holder.sh_dist.setText(distlist.getRetailer());
        } else {
            holder.txt_dist.setText("");
            holder.sh_dist.setText("");
        }
        // Only mode is null-checked here. If mode is set but credit is null, concatenation shows
        // the text INR null.
        if(distlist.getMode() != null){
            holder.txt_name.setText(distlist.getMode());
            holder.sh_name.setText("INR "+distlist.getCredit());
            holder.txt_cr.setText(distlist.getRemarks());
        } else {
            holder.txt_name.setText("");
            holder.sh_name.setText("");
            holder.txt_cr.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // Follows the shared list's current size.
        return paymentList.size();
    }
}
