/*
 * RecyclerView adapter that shows one charge slab per row: the from and to amounts of the range,
 * the charge and its margin type. It keeps the list it is given, so rows the activity adds later
 * appear once the activity calls notifyDataSetChanged.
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

public class DMTChargesAdapter extends RecyclerView.Adapter<DMTChargesAdapter.MyViewHolder> {

    Context context;
    /**
     * Replaced by the caller's list in the constructor; the adapter shares that list rather than
     * copying it.
     */
    private ArrayList<DMTCharge> reciepe_list = new ArrayList<>();

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row so that binding does no view searches.
         */
        public TextView amount_from, amount_to, charges, margin_type;

        public MyViewHolder(View view) {
            super(view);
            amount_from = (TextView) view.findViewById(R.id.amount_from);
            amount_to = (TextView) view.findViewById(R.id.amount_to);
            charges = (TextView) view.findViewById(R.id.charges);
            margin_type = (TextView) view.findViewById(R.id.margin_type);
        }

    }

    public DMTChargesAdapter(Activity activity, ArrayList<DMTCharge> reciepe_list) {
        this.reciepe_list = reciepe_list;
        context = activity;
    }


   @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dmtchargesadapter, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // position indexes the shared list directly, and getItemCount reads the size of that same
        // list, so the two stay in step.
        DMTCharge item = reciepe_list.get(position);

        holder.amount_from.setText(item.getRange_from());
        holder.amount_to.setText(item.getRange_to());
        holder.charges.setText(item.getCharges());
        holder.margin_type.setText(item.getType());

    }

    @Override
    public int getItemCount() {
        return reciepe_list.size();
    }
}
