/*
 * Binds a list of WebModel items to RecyclerView cards in one of two layouts, chosen once by
 * fromFragment. onCreateViewHolder inflates the matching layout, and BuyViewHolder looks up only
 * that layout's views. onBindViewHolder then routes to fromFrg or fromActivity using the same
 * flag, which matters because the other mode's view fields stay null. Both modes load the image
 * with Glide, show the title and start BuythingsWebview with the item's link and name on a buy
 * click. The fragment mode can also render a "more" tile that opens BuyHelmetWebview instead.
 */
package com.example.amazonads.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.amazonads.R;
import com.example.amazonads.activites.BuyHelmetWebview;
import com.example.amazonads.activites.BuythingsWebview;
import com.example.amazonads.models.WebModel;

import java.util.ArrayList;

public class BuyThingsAdapter extends RecyclerView.Adapter<BuyThingsAdapter.BuyViewHolder> {
    Context context;
    ArrayList<WebModel> data;
    LayoutInflater inflater;
    /**
     * Set once in the constructor and read by the holder constructor, onCreateViewHolder and
     * onBindViewHolder, so all three always agree on the mode.
     */
    boolean fromFragment;

    public BuyThingsAdapter(Context context, ArrayList<WebModel> data, boolean fromFragment) {
        this.context = context;
        this.data = data;
        this.fromFragment = fromFragment;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public BuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row of one adapter uses the same layout.
        BuyViewHolder holder = null;
        if (fromFragment){
            View v = inflater.inflate(R.layout.cardview_buy_ad_fragment, parent, false);
            holder = new BuyViewHolder(v);
        }else {
            View v = inflater.inflate(R.layout.cardview_webview, parent, false);
            holder = new BuyViewHolder(v);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(BuyViewHolder holder, int position) {
        if (fromFragment){
            fromFrg(holder,position);
        }else {
            fromActivity(holder,position);
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Non-static inner class so its constructor can read the adapter's fromFragment flag.
     */
    public class BuyViewHolder extends RecyclerView.ViewHolder{

        private ImageView image_item;
        private Button buy_btn;
        private TextView title_item;
        private LinearLayout linear_data;
        private TextView more_text;
        private TextView def_price_item;
        private TextView dis_price_item;
        /**
         * In activity mode the view with id R.id.btn_buy is held as a LinearLayout, while in
         * fragment mode the same id is held as a Button.
         */
        private LinearLayout buy_btn1;
        private LinearLayout def_discount;
        private LinearLayout dis_linear;

        public BuyViewHolder(View itemView){
            super(itemView);
            // Fragment-mode holders leave the price fields, def_discount, dis_linear and buy_btn1
            // null. Activity-mode holders leave buy_btn, linear_data and more_text null.
            if (fromFragment){
                image_item = itemView.findViewById(R.id.image_item);
                buy_btn=itemView.findViewById(R.id.btn_buy);
                title_item=itemView.findViewById(R.id.title_item);
                linear_data=itemView.findViewById(R.id.linear_web_ad);
                more_text=itemView.findViewById(R.id.more_text);
            }else {
                image_item = itemView.findViewById(R.id.image_item);
                def_price_item = itemView.findViewById(R.id.def_price_item);
                dis_price_item = itemView.findViewById(R.id.dis_price_item);
                buy_btn1 = itemView.findViewById(R.id.btn_buy);
                def_discount = itemView.findViewById(R.id.linear_default);
                dis_linear = itemView.findViewById(R.id.linear_discount);
                title_item = itemView.findViewById(R.id.title_item);
            }
        }
    }

    /**
     * Each price section's visibility is set on every branch because holders are recycled, and a
     * row without a price must hide a section an earlier row may have shown.
     */
    public void fromActivity(BuyViewHolder holder, int position) {
        final WebModel model = data.get(position);
        Glide.with(context).load(model.getImage())
                .into(holder.image_item);
        if (model.getDefault_price() != null){
            // Swaps the currency code for the rupee sign, so "INR 499" becomes "₹ 499". Other
            // strings are shown unchanged.
            if (model.getDefault_price().contains("INR")){
                holder.def_discount.setVisibility(View.VISIBLE);
                String n = model.getDefault_price().replace("INR", "₹");
                holder.def_price_item.setText(n);
            }else {
                holder.def_discount.setVisibility(View.VISIBLE);
                holder.def_price_item.setText(model.getDefault_price());
            }

        }else {
            // A null default price hides the whole default-price section rather than showing empty
            // text.
            holder.def_discount.setVisibility(View.GONE);
        }
        // The discount price follows the same rules as the default price, using its own section.
        if (model.getDiscount_price() != null){
            if (model.getDiscount_price().contains("INR")){
                holder.dis_linear.setVisibility(View.VISIBLE);
                String n = model.getDiscount_price().replace("INR", "₹");
                holder.dis_price_item.setText(n);
            }else{
                holder.dis_linear.setVisibility(View.VISIBLE);
                holder.dis_price_item.setText(model.getDiscount_price());
            }

        }else {
            holder.dis_linear.setVisibility(View.GONE);
        }

        holder.title_item.setText(model.getTitle());
        Log.d("url111",model.getWeb_url());
        // The listener captures the model bound now, so a click opens this row's link and title.
        holder.buy_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context, BuythingsWebview.class);
                Log.d("url111",String.valueOf(model.getTitle()));
                i.putExtra("link",model.getWeb_url());
                i.putExtra("name",model.getTitle());
                context.startActivity(i);
            }
        });

    }

    public void fromFrg(BuyViewHolder holder, int position) {
        final WebModel model=data.get(position);
        // A null title is treated like a "more" entry, so such items show the "more" text instead
        // of product data.
        if (model.getTitle()==null || model.getTitle().equalsIgnoreCase("more")) {
            holder.more_text.setVisibility(View.VISIBLE);
            holder.linear_data.setVisibility(View.GONE);
            // Here the whole card is the click target, and it always opens BuyHelmetWebview with
            // item "helmet", whatever the model holds.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(context, BuyHelmetWebview.class);
                    i.putExtra("item","helmet");
                    context.startActivity(i);
                }
            });
        }
        else {
            // A holder that showed a "more" tile before keeps its card-wide listener otherwise.
            holder.itemView.setOnClickListener(null);
            holder.more_text.setVisibility(View.GONE);
            holder.linear_data.setVisibility(View.VISIBLE);
            Glide.with(context).load(model.getImage())
                    .into(holder.image_item);
            holder.title_item.setText(model.getTitle());
            Log.d("url111",model.getWeb_url());
            // The listener is replaced on each bind, so a recycled holder never opens a previous
            // row's link.
            holder.buy_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i=new Intent(context, BuythingsWebview.class);
                    Log.d("url111",model.getTitle());
                    i.putExtra("link",model.getWeb_url());
                    i.putExtra("name",model.getTitle());
                    context.startActivity(i);
                }
            });
        }

    }
}
