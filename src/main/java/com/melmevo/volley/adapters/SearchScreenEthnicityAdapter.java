/*
 * Shows a list of ethnicity options for SearchScreen, where row 0 acts as an "all" toggle and the
 * other rows toggle singly. Each row's tick is drawn from its model's selected flag. Clicks write
 * both the model flags and SearchScreen's static ethnicities_status array of "0"/"1" strings.
 * Several paths ask the activity to refresh through notifyEthnicityAdapter. A false checkedstats
 * switches every row to a dark colour scheme. The host activity must be a SearchScreen, or the
 * casts throw.
 */
package com.melmevo.volley.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class SearchScreenEthnicityAdapter extends BaseAdapter {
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
     * Fixed for the adapter's lifetime: true keeps the layout's own colours, false applies the
     * dark scheme to every row.
     */
    private boolean checkedstats;

    /**
     * Holds the caller's model list by reference; the click handler mutates those models directly.
     */
    public SearchScreenEthnicityAdapter(Activity activity,
                                        List<SearchScreenAgeModel> activityItems, boolean checkedstats) {
        this.activity = activity;
        this.activityItems = activityItems;
        this.checkedstats = checkedstats;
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
        // Ids are positions and change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.search_screen_age_item, null);


        if (imageLoader == null)
            imageLoader = AppController.getInstance().getImageLoader();
        LinearLayout rl1=(LinearLayout)convertView.findViewById(R.id.item_search_mainlayout_ll);
        RelativeLayout rl2=(RelativeLayout)convertView.findViewById(R.id.search_screen_item_rl);
        final TextView name = (TextView) convertView
                .findViewById(R.id.search_screen_item_name_tv);
        final CheckBox chk=(CheckBox)convertView.findViewById(R.id.search_screen_item_name_checkbox);
        // Because checkedstats never changes, recycled rows never need their colours restored.
        if(!checkedstats)
        {
            rl1.setBackgroundColor(convertView.getResources().getColor(R.color.dark_background_black));
            rl2.setBackgroundDrawable(convertView.getResources().getDrawable(R.drawable.dark_layoutbg_graycurved));
            name.setTextColor(convertView.getResources().getColor(R.color.dark_textcolor_white));

            Drawable drawable = convertView.getResources().getDrawable(R.drawable.tick_btn);
            drawable.setColorFilter(new PorterDuffColorFilter(convertView.getResources().getColor(R.color.dark_imagecolors_blue), PorterDuff.Mode.MULTIPLY));


        }
        SearchScreenAgeModel m = activityItems.get(pos);
        name.setText(m.getName());
        Log.i("checked",""+m.isSelected());
        // The checkbox mirrors the model on every bind. The click handler then treats
        // chk.isChecked() as this row's current selection.
        if(m.isSelected())
        {chk.setChecked(true);
            chk.setVisibility(View.VISIBLE);

        }else {

            chk.setVisibility(View.GONE);
            chk.setChecked(false);
        }

        TextView nameTv=(TextView)convertView.findViewById(R.id.search_screen_item_name_tv);
        // The whole row area is clickable, not just the name.
        rl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("complete_layout", "complete_layout pos is "+pos);




                // Row 0 selects or clears all of the first nine models together, based on row 0's
                // own current tick.
                if(pos==0)

                {
                    // The first row toggles every entry at once
                    SearchScreenAgeModel myModel = activityItems.get(pos);
                    Log.i("position if", "------------" + pos);
                    Log.i("position if","checkbox------------"+chk.isChecked());
                    if (chk.isChecked()) {
                        Log.i("position","------true------"+pos);
                        myModel.setSelected(false);
                        chk.setChecked(false);
                        chk.setVisibility(View.GONE);
                        // Needs at least nine items in activityItems and nine slots in
                        // ethnicities_status, or get(i) or the array write throws. Here the slots
                        // are indexed 0..8, the same as the loop. notifyEthnicityAdapter is called
                        // once per pass, so nine times per tap.
                        for (int i = 0; i < 9; i++) {
                            SearchScreenAgeModel myModel1 =activityItems.get(i);
                            Log.i("position", "------------" + i);
                            myModel1.setSelected(false);
                            chk.setChecked(false);
                            chk.setVisibility(View.GONE);
                            SearchScreen.ethnicities_status[i]="0";

                            ((SearchScreen)activity).notifyEthnicityAdapter();



                        }


                    } else {
                        Log.i("position","------false------"+pos);
                        // The mirror of the clear branch: all nine models are flagged and all nine
                        // slots are set to "1".
                        myModel.setSelected(true);

                        chk.setChecked(true);
                        chk.setVisibility(View.VISIBLE);

                        for (int i = 0; i < 9; i++) {
                            SearchScreenAgeModel myModel1 =activityItems.get(i);

                            Log.i("position", "------------" + i);

                            myModel1.setSelected(true);
                            chk.setChecked(true);
                            chk.setVisibility(View.VISIBLE);
                            SearchScreen.ethnicities_status[i]="1";
                            ((SearchScreen)activity).notifyEthnicityAdapter();





                        }



                    }
                }
                else
                {
                    SearchScreenAgeModel myModel = activityItems.get(pos);
                    Log.i("position else", "------------" + pos);
                    Log.i("position else","checkbox------------"+chk.isChecked());
                    // The row's visible tick decides whether this tap clears or sets it.
                    if (chk.isChecked()) {
                        Log.i("position","------true------"+pos);
                        myModel.setSelected(false);

                        chk.setChecked(false);
                        chk.setVisibility(View.GONE);
                        // Rows after the first are shifted down by one in the status array, e.g.
                        // pos 3 writes slot 2. Clearing a single row also clears row 0's "all" tick.
                        SearchScreen.ethnicities_status[pos-1]="0";
                        // Row 0's model is unflagged so the next rebind drops the "all" tick.
                        activityItems.get(0).setSelected(false);
                        ((SearchScreen)activity).notifyEthnicityAdapter();




                    } else {
                        // Selecting one row writes only its own slot, e.g. pos 5 writes slot 4. It
                        // does not call notifyEthnicityAdapter, so other rows, including row 0,
                        // keep their current state until the list is next redrawn.
                        Log.i("position","------false------"+(pos-1));
                        myModel.setSelected(true);
                        chk.setChecked(true);
                        chk.setVisibility(View.VISIBLE);
                        SearchScreen.ethnicities_status[pos-1]="1";



                    }

                }

            }
        });

             return convertView;
    }

}
