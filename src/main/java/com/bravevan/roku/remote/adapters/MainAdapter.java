/*
 * Binds MainModel items to thumbnail cards loaded by Glide, and a tap opens DetailActivity for
 * that item. The item's id is handed over through the Roku_Shared_Pref preferences under
 * Channel_Detail_Id, not through intent extras, so the detail screen depends on that key being
 * written first.
 */
package com.bravevan.roku.remote.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.models.MainModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.MoreAppViewHolder> {

	Context context;
	/**
	 * Held by reference. Each bind and item count reads it directly.
	 */
	ArrayList<MainModel> data;

	public MainAdapter(Context context, ArrayList<MainModel> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_main, parent, false);
		return new MoreAppViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MoreAppViewHolder holder, final int position) {

		Glide.with(context).load(data.get(position).getThumbnail()).into(holder.thumbnail);

		// The final position is captured at bind time, so the listener uses the index the row had
		// when it was bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = context.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("Channel_Detail_Id", data.get(position).getId());
				// commit() is synchronous, so the write is finished before startActivity runs.
				// apply() would return before the write reached disk.
				editor.commit();

				Intent i = new Intent(context, DetailActivity.class);
				context.startActivity(i);
			}
		});
	}


	@Override
	public int getItemCount() {
		return data.size();
	}


	public class MoreAppViewHolder extends RecyclerView.ViewHolder {

		private final ImageView thumbnail;

		public MoreAppViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.thumbnail);

		}
	}
}
