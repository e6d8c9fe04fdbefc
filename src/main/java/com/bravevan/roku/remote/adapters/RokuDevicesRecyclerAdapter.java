/*
 * Lists discovered Roku devices with their name, model, a shortened UUID and a picture picked by
 * model name, and lets the user choose one with a radio button. The choice is saved in the
 * Roku_Shared_Pref preferences as Selected_Position and Selected_UUID. Each bind reads those keys
 * back to decide whether its radio is checked, so the selection survives scrolling. The held
 * RecyclerView is used on click to reach the visible rows and uncheck them, so the radios behave
 * as a single group.
 */
package com.bravevan.roku.remote.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravevan.remote.tv.RokuExControlClient;
import com.bravevan.remote.tv.RokuSearchResult;
import com.bravevan.roku.remote.R;
import com.bravevan.roku.remote.models.RokuInfo;

import java.util.ArrayList;

public class RokuDevicesRecyclerAdapter
		extends RecyclerView.Adapter<RokuDevicesRecyclerAdapter.DevicesViewHolder> {


	String channelId;
	Context context;
	LayoutInflater inflater;
	int layoutResourceId;
	private RokuExControlClient rokuClient;
	ArrayList<RokuInfo> dataList = new ArrayList<>();
	/**
	 * Only its size is used here, as the number of adapter positions the click handler walks.
	 */
	ArrayList<RokuSearchResult> listData;
	/**
	 * Needed to look up other rows' view holders by position when a radio is clicked.
	 */
	RecyclerView recyclerView;
	RokuSearchResult rsr;

	public RokuDevicesRecyclerAdapter(Context context, ArrayList<RokuInfo> data, ArrayList<RokuSearchResult> allList,
	                                  String channelId, RecyclerView recyclerView) {
		Log.d("ADAPTER", "ROKULIST");
		Log.d("ADAPTER", String.valueOf(data.size()));
		this.context = context;
		dataList = data;
		listData = allList;
		this.channelId = channelId;
		this.recyclerView = recyclerView;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public DevicesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.roku_list, parent, false);

		return new DevicesViewHolder(v);
	}


	@Override
	public void onBindViewHolder(final DevicesViewHolder holder, final int position) {

		final RokuInfo rokuInfo = dataList.get(position);

		holder.roku_modelName.setText(rokuInfo.getRokuModelName());
		holder.roku_modelNumber.setText(rokuInfo.getRokuModel());
		// substring(14) drops the first 14 characters and throws if the UUID is shorter. The same
		// cut is used for display, the stored key and the comparison, so they stay consistent. A
		// 20-character UUID shows its last 6.
		holder.roku_location.setText(rokuInfo.getRokuUUID().substring(14));
		Log.d("UUID_111", rokuInfo.getRokuUUID().substring(14));
		Log.d("UUID_111_locatnAdter", rokuInfo.getLocation());

		Log.d("Testing_Array_uuidAdter", rokuInfo.getRokuUUID().substring(14));
		Log.d("Testing_Array_loonAdter", rokuInfo.getLocation());


		// These are exact, case-sensitive matches on four model names. Any other name falls back
		// to the generic roku drawable.
		if (rokuInfo.getRokuModelName().equals("Roku Stick")) {
			holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.roku_stick));
		} else if (rokuInfo.getRokuModelName().equals("Roku 3")) {
			holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.roku3));
		} else if (rokuInfo.getRokuModelName().equals("Roku 2")) {
			holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.roku2));
		} else if (rokuInfo.getRokuModelName().equals("Roku 4")) {
			holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.roku4));
		} else {
			holder.thumbnail.setImageDrawable(context.getResources().getDrawable(R.drawable.roku));

		}


		SharedPreferences sp = context.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE);
		int selectedPosition = sp.getInt("Selected_Position", -1);
		String uuid = sp.getString("Selected_UUID", null);
		boolean saved = sp.getBoolean("Selected_SAVED", false);

		// All three conditions must hold: the saved flag is true, a position was stored (the
		// default -1 means none), and the stored shortened UUID equals this row's. Matching by
		// UUID rather than by position keeps the check on the right device if the list order
		// changes.
		if (saved == true && selectedPosition != -1 && uuid.equals(rokuInfo.getRokuUUID().substring(14))) {
			holder.radio.setChecked(true);
		} else {
			// A recycled row keeps the check of the device it showed before.
			holder.radio.setChecked(false);
		}


		holder.radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing every visible radio and then checking this one gives single selection.
				// Rows that are off screen are corrected from the stored UUID when they are bound
				// again.
				for (int i = 0; i < listData.size(); i++) {
					RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
					// Rows that are not laid out have no view holder
					if (viewHolder == null) {
						continue;
					}
					RadioButton bttn = viewHolder.itemView.findViewById(R.id.roku_radio);
					bttn.setChecked(false);
				}

				holder.radio.setChecked(true);

				SharedPreferences sp = context.getSharedPreferences("Roku_Shared_Pref", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				// The stored position is the index at bind time. The UUID is what later binds
				// compare against.
				editor.putInt("Selected_Position", position);
				editor.putString("Selected_UUID", rokuInfo.getRokuUUID().substring(14));
				editor.commit();


			}
		});

	}

	@Override
	public int getItemCount() {
		return dataList.size();
	}


	public class DevicesViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnail;
		TextView roku_modelName;
		TextView roku_modelNumber;
		TextView roku_location;
		LinearLayout layout;
		RadioButton radio;

		public DevicesViewHolder(View itemView) {
			super(itemView);
			thumbnail = itemView.findViewById(R.id.thumbnail);
			roku_modelName = itemView.findViewById(R.id.roku_modelName);
			roku_modelNumber = itemView.findViewById(R.id.roku_modelNumber);
			roku_location = itemView.findViewById(R.id.roku_location);
			layout = itemView.findViewById(R.id.linear_layout);
			radio = itemView.findViewById(R.id.roku_radio);

		}
	}
}
