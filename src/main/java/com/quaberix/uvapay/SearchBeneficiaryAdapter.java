/*
 * Binds beneficiaries to rows of the beneficiary_adapter layout, showing each one's name, mobile
 * number and bank. It reads from the list passed to its constructor rather than a copy, so the
 * owning activity changes the rows by editing that list and notifying the adapter.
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

public class SearchBeneficiaryAdapter extends RecyclerView.Adapter<SearchBeneficiaryAdapter.MyViewHolder> {
    Context context;
    private ArrayList<Beneficiary> reciepe_list = new ArrayList<>();

    /**
     * Holds the three TextViews of a row so that binding does not search the view again.
     */
    public  class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView beneficiary_name, mob_no, benef_bank;

        public MyViewHolder(View view) {
            super(view);
            beneficiary_name = (TextView) view.findViewById(R.id.beneficiary_name);
            mob_no = (TextView) view.findViewById(R.id.mob_no);
            benef_bank = (TextView) view.findViewById(R.id.benef_bank);
        }
    }

    public SearchBeneficiaryAdapter(Activity activity, ArrayList<Beneficiary> reciepe_list) {
        // Keeps the caller's list reference, replacing the empty list from the field initializer.
        this.reciepe_list = reciepe_list;
        this.context = activity;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.beneficiary_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Beneficiary reciepe = reciepe_list.get(position);
        holder.beneficiary_name.setText(reciepe.getBeneficiary_name());
        holder.mob_no.setText(reciepe.getBeneficiary_mobile_number());
        holder.benef_bank.setText(reciepe.getBeneficiary_bank());

    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so it reflects edits by the owner immediately, even
        // before a notify call.
        return reciepe_list.size();
    }
}
