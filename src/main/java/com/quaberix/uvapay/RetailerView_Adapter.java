/*
 * Shows a list of Dist items in a RecyclerView, one row per item, using the dist_viewretailerdesc
 * layout. The list is held by reference, so the owner adds items to it and then calls
 * notifyDataSetChanged. Each bind shows the title, retailer login id, balance and status, and
 * shows the arrow icon only when getArw is true.
 */
package com.quaberix.uvapay;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RetailerView_Adapter extends RecyclerView.Adapter<RetailerView_Adapter.MyViewHolder> {

    /**
     * This is the caller's list itself, so items the caller adds appear after it notifies the
     * adapter.
     */
    private List<Dist> moviesList;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title, mob,amnt,stat;
        ImageView arrow;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            mob = (TextView) view.findViewById(R.id.retmobile);
            amnt = (TextView) view.findViewById(R.id.amount);
            stat = (TextView) view.findViewById(R.id.stat);
            arrow = (ImageView) view.findViewById(R.id.arrow1);

        }
    }


    public RetailerView_Adapter(List<Dist> moviesList) {
        this.moviesList = moviesList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dist_viewretailerdesc, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Dist movie = moviesList.get(position);

        // Both branches set visibility, because a recycled holder keeps the arrow state of the row
        // it last showed.
        if(movie.getArw()){
            holder.arrow.setVisibility(View.VISIBLE);
        }else{
            holder.arrow.setVisibility(View.GONE);
        }

        holder.title.setText(movie.getTitle());
        holder.mob.setText(movie.getRetloginid());
        holder.amnt.setText(movie.getBal());
        holder.stat.setText(movie.getStat());


    }

    @Override
    public int getItemCount() {
        // Reads the size of the shared list at the moment it is asked, so it follows the owner's
        // changes.
        return moviesList.size();
    }
}
