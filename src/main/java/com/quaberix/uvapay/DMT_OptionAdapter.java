/*
 * Binds each Services entry to a row that shows its name. A status of "1" makes the row clickable
 * and fully opaque, and any other status makes it unclickable at half opacity. The adapter holds
 * the caller's list itself, so rows the caller adds appear after the caller calls
 * notifyDataSetChanged.
 */
package com.quaberix.uvapay;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class DMT_OptionAdapter extends RecyclerView.Adapter<DMT_OptionAdapter.MyViewHolder>
{
    /**
     * The empty list set here is replaced by the caller's list in the constructor.
     */
    private ArrayList<Services> service_list = new ArrayList<Services>();
    Context context;


    public DMT_OptionAdapter(Activity context, ArrayList<Services> service_list)
    {
        this.service_list = service_list;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.dmt_optionadapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        Services s = service_list.get(position);

        // Status is compared as text, ignoring case. DMT_Options uses the same "1" test to decide
        // whether a tap opens the service, because setClickable here does not stop its touch
        // listener.
        if(s.getSerivcestatus().equalsIgnoreCase("1"))
        {
            Log.e("uvapay","success");
            holder.dmt_layout.setClickable(true);
            holder.dmt_layout.setAlpha(1.0f);
        }
        else
            {
            Log.e("uvapay","failure");
            holder.dmt_layout.setClickable(false);
            holder.dmt_layout.setAlpha(0.5f);
        }

        holder.dmt_name.setText(s.getServicename());


    }



    @Override
    public int getItemCount() {
        return service_list.size();
    }



    public class MyViewHolder extends RecyclerView.ViewHolder
    {


        public TextView dmt_name;
        ImageView dmt_image;
        LinearLayout dmt_layout;

        public MyViewHolder(View view)
        {
            super(view);

            dmt_name = (TextView) view.findViewById(R.id.dmt_name);
            dmt_image = (ImageView) view.findViewById(R.id.dmt_image);
            dmt_layout  = (LinearLayout) view.findViewById(R.id.dmt_layout);

        }
    }
}
