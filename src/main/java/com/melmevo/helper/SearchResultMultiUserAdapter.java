/*
 * Binds a list of SearchResultMultiuserModel entries to rows of the item_searchresultmultiusers
 * layout in a RecyclerView, one row per entry. Each row shows the screen name, an unread-count
 * badge that appears only for a nonzero count, and the profile picture, which Glide loads and
 * draws as a circle. Tapping a row opens ChatRoom and passes that entry's token, ids, name,
 * picture, distance and chat type as extras. onCreateViewHolder replaces the context field with
 * the inflated view's context, and later image loads and the activity start both use it.
 */
package com.melmevo.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.melmevo.R;
import com.melmevo.m3.chat.ChatRoom;
import com.melmevo.models.SearchResultMultiuserModel;

import java.util.List;

public class SearchResultMultiUserAdapter extends RecyclerView.Adapter<SearchResultMultiUserAdapter.ViewHolder> {
    /**
     * Backing list, read by position on every bind and every click. It may be null, which
     * getItemCount treats as an empty list.
     */
    private List<SearchResultMultiuserModel> itemsdata;
    private Context context;
    private static final String TAG = "SearchResultMultiUserAd";

    public SearchResultMultiUserAdapter(List<SearchResultMultiuserModel> itemsdata, Context context) {
        this.itemsdata = itemsdata;
        this.context = context;
    }

    /**
     * Holds the four views of one row, looked up once per inflated layout so binding never
     * searches the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_searchresultmultiuser_userpic_riv;
        public TextView item_searchmultiuser_username_tv,item_searchresultmultiuser_noticount_tv;
        public RelativeLayout item_searchresult_main_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            item_searchresultmultiuser_userpic_riv = (ImageView) itemView.findViewById(R.id.item_searchresultmultiuser_userpic_riv);
            item_searchmultiuser_username_tv = (TextView) itemView.findViewById(R.id.item_searchmultiuser_username_tv);
            item_searchresultmultiuser_noticount_tv = (TextView) itemView.findViewById(R.id.item_searchresultmultiuser_noticount_tv);
            item_searchresult_main_ll = (RelativeLayout) itemView.findViewById(R.id.item_searchresult_main_ll);
        }
    }

    @Override
    public SearchResultMultiUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_searchresultmultiusers, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);
        // From here on, image loads and the ChatRoom intent use the context the row was inflated
        // with, which is the RecyclerView's own context.
        context = contactView.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: username :"+itemsdata.get(position).getScreen_name());

        // The count is parsed from the model, so a null or non-numeric value throws here. A count
        // of "0" hides the badge with INVISIBLE, which keeps its space, while "3" makes it visible
        // and shows 3. The else branch has to reset VISIBLE because a recycled holder may still be
        // hidden from an earlier zero row.
        if (Integer.valueOf(itemsdata.get(position).getChat_unreadcount())==0){
            holder.item_searchresultmultiuser_noticount_tv.setVisibility(View.INVISIBLE);
        }else {
            holder.item_searchresultmultiuser_noticount_tv.setVisibility(View.VISIBLE);
            holder.item_searchresultmultiuser_noticount_tv.setText(itemsdata.get(position).getChat_unreadcount());
        }

        holder.item_searchmultiuser_username_tv.setText(itemsdata.get(position).getScreen_name());

        // Errors thrown while starting the load are only printed, so the row still gets its name,
        // badge and click listener.
        try {
            // Load the profile picture as a circular bitmap
            Glide.with(context)
                    .asBitmap()
                    .load(itemsdata.get(position).getFrduser_image1())
                    .apply(AppUtils.getGlideRequestOptionsCenterCrop())
                    .into(new BitmapImageViewTarget(holder.item_searchresultmultiuser_userpic_riv) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Overriding setResource replaces the plain bitmap Glide would set
                            // with a drawable clipped to a circle, so the picture never appears
                            // square.
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                holder.item_searchresultmultiuser_userpic_riv.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }catch (Exception e){
            e.printStackTrace();

        }

        // The listener captures the position given at bind time and reads that entry from the list
        // again when the row is clicked.
        holder.item_searchresult_main_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String infeet;
                // The boolean is sent as the string "1" for true and "0" for false.
                if (itemsdata.get(position).isInfeet()){
                    infeet="1";
                }else infeet="0";

                Intent intent = new Intent(context, ChatRoom.class);
                intent.putExtra("ctoken",itemsdata.get(position).getToken());
                intent.putExtra("userid",itemsdata.get(position).getOther_id());
                intent.putExtra("platform","2");
                intent.putExtra("chatuser_screen_name",itemsdata.get(position).getScreen_name());
                intent.putExtra("pic",itemsdata.get(position).getFrduser_image1());
                intent.putExtra("infeet",infeet);
                intent.putExtra("distance",itemsdata.get(position).getDistance());
                intent.putExtra("chattype",itemsdata.get(position).getChattype());
                context.startActivity(intent);
            }

        });
    }

    // Return the total count of items
    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return itemsdata == null ? 0 : itemsdata.size();
    }

}
