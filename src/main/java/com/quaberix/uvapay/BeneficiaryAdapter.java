/*
 * Feeds a RecyclerView with beneficiaries from a payout response, one benef_adapter row per
 * PayoutBenefResponse.DataBlock. The RecyclerView calls onCreateViewHolder to inflate a row and
 * cache its six TextViews in MyViewHolder. It then calls onBindViewHolder to copy the name, bank,
 * account number, IFSC code, contact and email of the item at that position into them.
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

class BeneficiaryAdapter extends RecyclerView.Adapter<BeneficiaryAdapter.MyViewHolder>
{
    /**
     * The list passed to the constructor is kept by reference, so later changes the caller makes
     * to it appear only after the adapter is notified of them.
     */
    private ArrayList<PayoutBenefResponse.DataBlock> beneficiary_list;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public TextView benef_name, bank_name, acc_no, ifsc_code, contact_no,email;


        public MyViewHolder(View view)
        {
            super(view);
            benef_name = (TextView) view.findViewById(R.id.benef_name);
            bank_name = (TextView) view.findViewById(R.id.bank_name);
            acc_no = (TextView) view.findViewById(R.id.acc_no);
            ifsc_code = (TextView) view.findViewById(R.id.ifsc_code);
            contact_no = (TextView) view.findViewById(R.id.contact_no);
            email = (TextView) view.findViewById(R.id.email);
        }
    }


    public BeneficiaryAdapter(Activity context, ArrayList<PayoutBenefResponse.DataBlock> moviesList)
    {
        this.beneficiary_list = moviesList;
        this.context=context;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so that the row's layout params are applied.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.benef_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        holder.benef_name.setText(beneficiary_list.get(position).getName());
        holder.bank_name.setText(beneficiary_list.get(position).getBank_name());
        holder.acc_no.setText(beneficiary_list.get(position).getAccount_number());
        holder.ifsc_code.setText(beneficiary_list.get(position).getIfsc_code());
        holder.contact_no.setText(beneficiary_list.get(position).getContact());
        holder.email.setText(beneficiary_list.get(position).getEmail());


    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size on every call.
        return beneficiary_list.size();
    }
}
