package com.example.amazonads.models;

import android.content.Context;
import android.util.Log;

import com.example.amazonads.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * One product of the shop. A null price hides its row in the full card; a null title or "more"
 * makes the compact list's "more" tile.
 */
public class WebModel {
    String image;
    String title;
    String web_url;
    String default_price;
    String discount_price;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getDefault_price() {
        return default_price;
    }

    public void setDefault_price(String default_price) {
        this.default_price = default_price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    /**
     * The products of one item (e.g. "helmet") from the data file shipped with the app
     * (res/raw/products.json: {"item": [{title, image, web_url, default_price, discount_price}]}).
     * An unknown item or an unreadable file gives an empty list.
     */
    public static ArrayList<WebModel> loadProducts(Context context, String item) {
        ArrayList<WebModel> list = new ArrayList<>();
        try (InputStream in = context.getResources().openRawResource(R.raw.products)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONObject(out.toString("UTF-8")).optJSONArray(item);
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                WebModel model = new WebModel();
                model.setTitle(text(o, "title"));
                model.setImage(text(o, "image"));
                model.setWeb_url(text(o, "web_url"));
                model.setDefault_price(text(o, "default_price"));
                model.setDiscount_price(text(o, "discount_price"));
                list.add(model);
            }
        } catch (IOException | JSONException e) {
            Log.d("WebModel", "products: " + e);
        }
        return list;
    }

    // JSON null and a missing key both read as null.
    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }
}
