/*
 * Shows installed channel icons in a list that works in one of two modes, fixed at construction.
 * Without checkboxes, tapping an icon stores its channel id under Channel_Detail_Id in the
 * Roku_Shared_Pref preferences and opens DetailActivity with the search result attached. With
 * checkboxes, checking a row adds a DetailModel for that channel to the static array, and
 * unchecking it removes one. The array is shared across adapter instances.
 */
package com.bravevan.roku.remote.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bravevan.remote.tv.RokuAppInfo;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.Utils.UtilMethods;
import com.bravevan.roku.remote.activities.DetailActivity;
import com.bravevan.roku.remote.models.DetailModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class InstalledAppAdapter extends RecyclerView.Adapter<InstalledAppAdapter.MoreAppViewHolder> {

	Context context;
	List<RokuAppInfo> data;
	RokuSearchResult rsr;
	boolean showCheckbox;
	/**
	 * Static, so one selection list is shared by every instance and outlives any single adapter.
	 * Within this class, entries are only added on check and removed on uncheck.
	 */
	public static ArrayList<DetailModel> array = new ArrayList<>();

	public InstalledAppAdapter(Context context, List<RokuAppInfo> data, RokuSearchResult rsr, boolean showCheckbox) {
		this.context = context;
		this.data = data;
		this.rsr = rsr;
		this.showCheckbox = showCheckbox;
	}

	@Override
	public MoreAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_installedapp, parent, false);
		return new MoreAppViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MoreAppViewHolder holder, final int position) {

		Glide.with(context).load(data.get(position).appImageUrl).into(holder.thumbnail);

		// The two branches exclude each other. List mode attaches a click listener and selection
		// mode shows the checkbox, so a row never gets both.
		if (!showCheckbox) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The channel id travels through shared preferences rather than the intent.
					// commit() writes synchronously, so the id is stored before DetailActivity is
					// started.
					SharedPreferences sp = context.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("Channel_Detail_Id", data.get(position).id);
					editor.commit();

					Intent i = new Intent(context, DetailActivity.class);
					i.putExtra("fromwh", "InstalledApp");
					i.putExtra("rsr", rsr);
					context.startActivity(i);
				}
			});
		}

		if (showCheckbox) {
			holder.check_box.setVisibility(View.VISIBLE);

			holder.check_box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						DetailModel m = new DetailModel();
						// The id is a string, and parseInt throws NumberFormatException if it is
						// not a decimal integer. For example, "12345" becomes 12345.
						m.setChannelId(Integer.parseInt(data.get(position).id));
						m.setHdPosterUrl(data.get(position).appImageUrl);
						array.add(m);

						UtilMethods.LogMethod("checked_test_checked", String.valueOf(position));
						UtilMethods.LogMethod("checked_test_ARRAY", String.valueOf(array));
					} else {
						// Drops this row's channel, wherever it stands in the selection list.
						for (int i = 0; i < array.size(); i++) {
							// The same parseInt conversion is needed here so the comparison
							// matches the int stored on check.
							if (array.get(i).getChannelId() == Integer.parseInt(data.get(position).id)) {
								array.remove(i);
								// The loop stops at the first match, so an id that was added twice
								// keeps one copy.
								break;
							}
						}
						UtilMethods.LogMethod("checked_test_UNNN", String.valueOf(position));
						UtilMethods.LogMethod("checked_test_UN_RAY", String.valueOf(array));
					}
				}
			});
		}
	}


	@Override
	public int getItemCount() {
		return data.size();
	}


	public class MoreAppViewHolder extends RecyclerView.ViewHolder {

		private final ImageView thumbnail;
		private final CheckBox check_box;

		public MoreAppViewHolder(View itemView) {
			super(itemView);

			thumbnail = itemView.findViewById(R.id.thumbnail);
			check_box = itemView.findViewById(R.id.check_box);

		}
	}
}
