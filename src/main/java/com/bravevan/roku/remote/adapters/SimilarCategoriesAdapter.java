/*
 * Lists category names and opens SingleCategoryActivity for the tapped one, passing its id as
 * SingleId and its name as Name. Each tap is also logged as an app event through the Facebook SDK
 * logger. The card layout depends on which activity hosts the adapter.
 */
package com.bravevan.roku.remote.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.activities.AllCategoryListActivity;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.activities.SingleCategoryActivity;
import com.bravevan.roku.remote.models.DetailModel;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;

public class SimilarCategoriesAdapter extends RecyclerView.Adapter<SimilarCategoriesAdapter.MoreAppViewHolder> {

	Context context;
	ArrayList<DetailModel.subcategories> data;
	/**
	 * Holds the most recently inflated row view, which onCreateViewHolder hands to the new holder.
	 */
	private View view;

	public SimilarCategoriesAdapter(Context context, ArrayList<DetailModel.subcategories> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		// DetailActivity gets the similar-category card and AllCategoryListActivity gets the
		// all-categories card. Both layouts need a similar_text view, since the holder looks it up
		// by that id.
		if (context instanceof DetailActivity) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_similarcategory, parent, false);
		} else if (context instanceof AllCategoryListActivity) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_allcategories, parent, false);
		}

		return new MoreAppViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MoreAppViewHolder holder, final int position) {

		holder.text_similar.setText(data.get(position).getName());

		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				final AppEventsLogger logger = AppEventsLogger.newLogger(context);
				// The event name embeds the category's name and id, so each category is logged
				// under its own event name.
				logger.logEvent("Open Categories : " + data.get(position).getName() + " Category Id : " + data.get(position).getId());

				Intent i = new Intent(context, SingleCategoryActivity.class);
				// The id and name ride as intent extras here, unlike the other adapters, which
				// pass ids through shared preferences.
				i.putExtra("SingleId", data.get(position).getId());
				i.putExtra("Name", data.get(position).getName());
				context.startActivity(i);
			}
		});
	}


	@Override
	public int getItemCount() {
		return data.size();
	}


	public class MoreAppViewHolder extends RecyclerView.ViewHolder {

		private final TextView text_similar;

		public MoreAppViewHolder(View itemView) {
			super(itemView);

			text_similar = itemView.findViewById(R.id.similar_text);

		}
	}
}
