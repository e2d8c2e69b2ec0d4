/*
 * Lists the best-time-to-visit choices from the bestTimes string array resource and passes the
 * text of a tapped row to a listener. The array is read once in the constructor, so the row count
 * and labels stay fixed for the adapter's lifetime.
 */
package com.quabefen.wetravel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.quabefen.wetravel.R;

public class BestTimeTOVositListAdapter extends RecyclerView.Adapter<BestTimeTOVositListAdapter.TimeViewHolder>{

    Context context;
    BestTimeClickListner bestTimeClickListner;
    String[] bestTimes;
    /**
     * Receives the chosen label itself, not its index.
     */
    public interface BestTimeClickListner {
        void OnBestTimeClick(String bestTime);
    }

    public BestTimeTOVositListAdapter(Context context, BestTimeClickListner bestTimeClickListner) {
        this.context = context;
        this.bestTimeClickListner = bestTimeClickListner;
        // Needs a context that can reach resources at construction time; every later bind reads
        // from this array.
        bestTimes = context.getResources().getStringArray(R.array.bestTimes);
    }

    @NonNull
    @Override
    public TimeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.best_time_item_layout, parent, false);
        return new TimeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TimeViewHolder holder,final int position) {
        holder.tvBestTime.setText(bestTimes[position]);
        holder.layoutBestTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the same string the row shows, looked up by the position captured at bind
                // time.
                bestTimeClickListner.OnBestTimeClick(bestTimes[position]);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count equals the resource array's length, so an empty array gives no rows.
        return bestTimes.length;
    }

    public class TimeViewHolder extends RecyclerView.ViewHolder {
        TextView tvBestTime;
        ConstraintLayout layoutBestTime;
        public TimeViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBestTime=itemView.findViewById(R.id.tvBestTime);
            layoutBestTime=itemView.findViewById(R.id.layoutBestTime);
        }
    }
}
