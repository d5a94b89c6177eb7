/*
 * Shows age options as a single-choice list for SearchScreen, each row a name with a tick. The
 * tick's visibility comes from each model's selected flag. Tapping a name marks that model alone
 * as selected and redraws the list. A short moment later, the tapped name is reported to
 * SearchScreen.AgeSelection, so the adapter only works inside a SearchScreen.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.melmevo.R;
import com.melmevo.helper.AlertDialogManager;
import com.melmevo.helper.ConnectionDetector;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.SearchScreenAgeModel;

import java.util.HashMap;
import java.util.List;

public class SearchScreenAgeAdapter extends BaseAdapter {
    protected AlertDialogManager alert = new AlertDialogManager();
    protected ConnectionDetector cd;
    SessionManager session;
    HashMap<String, String> user;
    Thread thread;
    ImageLoader imageLoader = AppController.getInstance().getImageLoader();
    WindowManager windowManager;
    Display display;
    DisplayMetrics metrics;
    ViewGroup.LayoutParams params;
    String like_details, like_post_id;
    String post_like_status;
    private Activity activity;
    private LayoutInflater inflater;
    private List<SearchScreenAgeModel> activityItems;

    /**
     * The list is kept by reference, and the click handler writes selection flags straight into
     * these shared models.
     */
    public SearchScreenAgeAdapter(Activity activity,
                               List<SearchScreenAgeModel> activityItems) {
        this.activity = activity;
        this.activityItems = activityItems;
        cd = new ConnectionDetector(activity);
        session = new SessionManager(activity);
        user = session.getUserDetails();
    }

    @Override
    public int getCount() {
        return activityItems.size();
    }

    @Override
    public Object getItem(int location) {
        return activityItems.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Position serves as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Recycled rows take the checkbox visibility from their model, set by the last tap.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.search_screen_age_item, null);


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();

        // Views are looked up on every bind rather than cached, so each recycled row is reset from
        // its current model.
        final TextView name = (TextView) convertView
                .findViewById(R.id.search_screen_item_name_tv);
        final CheckBox chk=(CheckBox)convertView.findViewById(R.id.search_screen_item_name_checkbox);
        // Final so the click listener below can compare against this exact model.
        final SearchScreenAgeModel m = activityItems.get(position);
        name.setText(m.getName());
        chk.setVisibility(m.isSelected() ? View.VISIBLE : View.GONE);

        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the tick at once; the rebind that follows sets visibility from the flags
                // anyway.
                chk.setVisibility(View.VISIBLE);
                // Only the tapped age stays ticked
                for (SearchScreenAgeModel age : activityItems) {
                    // Comparison is by reference, so two models with the same name are still
                    // treated as different entries.
                    age.setSelected(age == m);
                }
                // Forces every visible row to rebind, which hides the ticks of rows that are no
                // longer selected.
                notifyDataSetChanged();
                // The Handler posts to the current thread's looper, which is the UI thread for a
                // click. AgeSelection therefore runs about 10 ms later, after this click handler
                // has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((SearchScreen)activity).AgeSelection(name.getText().toString());


                    }
                }, 10);

            }
        });



        return convertView;
    }

}
