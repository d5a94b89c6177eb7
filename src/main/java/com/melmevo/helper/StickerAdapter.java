/*
 * Shows sticker images in a RecyclerView, one cell per StickersModel entry, each loaded by Glide
 * from the sticker URL. Tapping a cell sends that sticker through the hosting ChatRoom's
 * sendSticker with the type "5".
 */
package com.melmevo.helper;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melmevo.R;
import com.melmevo.m3.chat.ChatRoom;
import com.melmevo.models.StickersModel;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    /**
     * May be null, in which case getItemCount reports no stickers.
     */
    private List<StickersModel> itemsdata;
    private Context context;
    private static final String TAG = "StickerAdapter";

    public StickerAdapter(List<StickersModel> itemsdata, Context context) {
        this.itemsdata = itemsdata;
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_searchresultmultiuser_userpic_riv;

        public ViewHolder(View itemView) {
            super(itemView);
            item_searchresultmultiuser_userpic_riv = (ImageView) itemView.findViewById(R.id.item_searchresultmultiuser_userpic_riv);
        }
    }

    @Override
    public StickerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the custom layout
        View contactView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_stickers, parent, false);

        ViewHolder viewHolder = new ViewHolder(contactView);
        // The inflated view's context is kept for Glide and for the click cast below. The
        // RecyclerView must therefore sit in a ChatRoom activity, since any other host makes that
        // cast throw ClassCastException.
        context = contactView.getContext();
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Glide clears any earlier request on a recycled ImageView before starting this one, so a
        // reused cell shows the new sticker.
        Glide.with(context)
                .load(itemsdata.get(position).getSticker_url())
                .apply(AppUtils.getGlideRequestOptionsDefaultAppIconLarge())
                .into(holder.item_searchresultmultiuser_userpic_riv);

        // The listener keeps the position given at bind time and reads the sticker URL again on
        // click. The value "5" is passed unchanged to sendSticker.
        holder.item_searchresultmultiuser_userpic_riv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: itemurl :"+itemsdata.get(position).getSticker_url());
                ((ChatRoom) context).sendSticker(itemsdata.get(position).getSticker_url(),"5");
            }
        });
    }


    // Return the total count of items
    @Override
    public int getItemCount() {
        // A null list yields zero cells instead of throwing.
        return itemsdata == null ? 0 : itemsdata.size();
    }

}
