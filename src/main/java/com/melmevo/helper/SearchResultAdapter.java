/*
 * A SimpleAdapter subclass that builds each row itself from the row maps: it binds the from/to
 * pairs by hand, then shows or hides an opened section. Opening is not tracked here. A tap on the
 * row asks the hosting SearchResult to flip the row's "is_opened" value, and getView reads that
 * value the next time it runs. The opened section gets a photo pager and chat and block buttons
 * that call back into the same activity with the row's user_id. Every click casts the activity, so
 * it must be a SearchResult.
 */
package com.melmevo.helper;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melmevo.R;
import com.melmevo.m2.home.SearchResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List adapter for search results: binds each row's texts from/to, loads the profile picture, and a
 * tapped row opens (through SearchResult.notifyOpenedItem) to its photos and chat / block buttons.
 */
public class SearchResultAdapter extends SimpleAdapter {

    LayoutInflater inflater;
    String[] from;
    int[] to;
    Activity activity;
    int layout;
    /**
     * This is the same list given to the constructor, so changes the activity makes to it show
     * after the next notifyDataSetChanged.
     */
    List<HashMap<String, Object>> map;
    ImageLoaderNormal imageLoader;
    ThemeSessionManager themesession;

    public SearchResultAdapter(Activity activity, ArrayList<HashMap<String, Object>> map, int resource, String[] from, int[] to) {
        super(activity, map, resource, from, to);
        this.layout = resource;
        this.map = map;
        this.from = from;
        this.to = to;
        this.activity = activity;
        themesession = new ThemeSessionManager(activity.getApplicationContext());
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderNormal(activity);
    }

    @Override
    public int getCount() {
        // Counts the kept list directly, so rows the caller adds or removes show once the adapter
        // is notified.
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled view keeps whatever the previous row set, so each bound field below is
        // written again for this row.
        if (convertView == null) {
            convertView = inflater.inflate(layout, null);
        }
        final HashMap<String, Object> row = map.get(position);

        // Keys missing from the row (e.g. "platform", "chat_token") bind as empty text.
        for (int i = 0; i < from.length; i++) {
            View v = convertView.findViewById(to[i]);
            Object value = row.get(from[i]);
            String text = value == null ? "" : value.toString();
            if (v instanceof TextView) {
                ((TextView) v).setText(text);
                // When the theme status is false, the text is forced to the white text color; when
                // it is true, the color is not set here.
                if (!themesession.getUIcheckedstatus()) {
                    ((TextView) v).setTextColor(activity.getResources().getColor(R.color.dark_textcolor_white));
                }
            } else if (v instanceof ImageView && !text.isEmpty()) {
                // Spaces are escaped for the url, e.g. "a b.jpg" loads as "a%20b.jpg"; an empty
                // value leaves the image view untouched.
                imageLoader.DisplayImage(text.replace(" ", "%20"), (ImageView) v);
            }
        }

        // Only a real Boolean true opens the row; a missing key or the string "true" counts as
        // closed.
        final boolean isOpened = Boolean.TRUE.equals(row.get("is_opened"));
        // A missing user_id becomes the text "null" rather than null.
        final String user_id = String.valueOf(row.get("user_id"));

        LinearLayout main_ll = (LinearLayout) convertView.findViewById(R.id.sr_item_main_ll);
        LinearLayout opened_ll = (LinearLayout) convertView.findViewById(R.id.sr_item_opened_ll);
        ViewPager viewPager = (ViewPager) convertView.findViewById(R.id.sr_item_viewpager);
        Button chat_btn = (Button) convertView.findViewById(R.id.sr_item_chat_btn);
        Button block_btn = (Button) convertView.findViewById(R.id.sr_item_block_btn);

        // Sends the opposite of the current state, so a tap on an open row closes it.
        main_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SearchResult) activity).notifyOpenedItem(position, !isOpened);
            }
        });

        if (isOpened) {
            opened_ll.setVisibility(View.VISIBLE);
            ArrayList<String> images = new ArrayList<String>();
            // Missing image keys become the text "null"; all three values are passed to the pager,
            // along with profile_lightup.
            images.add(String.valueOf(row.get("image1")));
            images.add(String.valueOf(row.get("image2")));
            images.add(String.valueOf(row.get("image3")));
            viewPager.setAdapter(new SearchViewPagerAdapter(activity, images, String.valueOf(row.get("profile_lightup"))));

            chat_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchResult) activity).checkVersionAndSendChatRequest(user_id);
                }
            });
            block_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SearchResult) activity).blockRequest(user_id, "1");
                }
            });
        } else {
            opened_ll.setVisibility(View.GONE);
            // Clearing the pager's adapter keeps a reused view from showing another row's photos.
            viewPager.setAdapter(null);
        }
        return convertView;
    }
}
