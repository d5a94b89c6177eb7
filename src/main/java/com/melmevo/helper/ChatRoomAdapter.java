/*
 * Binds chat message rows for ChatRoom's list, where each row is a map with the keys whose,
 * receiver, message, type and time. Rows whose whose value is mine use the left_chat layout and
 * all others use right_chat; the two view types keep recycled rows from mixing layouts. getView
 * reuses a cached ViewHolder and writes every field. It then shows the text, image, video link or
 * sticker part according to the message type. Finally it attaches tap handlers that pass images to
 * ChatRoom.loadPhoto or open videos through the system.
 */
package com.melmevo.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.melmevo.R;
import com.melmevo.m3.chat.ChatRoom;
import com.melmevo.ui.RoundedImageView;

import java.util.HashMap;
import java.util.List;

public class ChatRoomAdapter extends SimpleAdapter {

    LayoutInflater inflater;
    String[] from;
    int[] to;
    Activity activity;
    int layout;
    List<HashMap<String, Object>> map;
    SessionManager session;
    ImageLoaderNormal imageLoader;
    ThemeSessionManager themesession;
    String chatpossition = "";
    /**
     * The activity must be a ChatRoom, because the tap handlers cast it. The list is held by
     * reference, so changes to it appear after notifyDataSetChanged.
     */
    public ChatRoomAdapter(Activity activity, List<HashMap<String, Object>> map, int resource, String[] from, int[] to) {
        super(activity, map, resource, from, to);
        this.layout = resource;
        this.map = map;
        this.from = from;
        this.to = to;
        this.activity = activity;
        session = new SessionManager(activity.getApplicationContext());
        themesession = new ThemeSessionManager(activity.getApplicationContext());
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderNormal(activity);
    }

    @Override
    public int getViewTypeCount() {
        // Must match getItemViewType, which returns only 0 or 1.
        return 2;
    }

    @Override
    public int getCount() {
        return map.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than mine, including an empty one, counts as type 0. A row without a
        // whose key throws here.
        String who = map.get(position).get("whose").toString();
        if (who.equals("mine")) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        ViewHolder holder = null;
        if (convertView == null) {

            if (type == 0) {

                // Type 0 (not mine) inflates right_chat, and type 1 (mine) inflates left_chat.
                convertView = inflater.inflate(R.layout.right_chat, null);

            } else if (type == 1) {
                convertView = inflater.inflate(R.layout.left_chat, null);

            }
            holder = new ViewHolder();
            holder.chatroom_main_ll = (LinearLayout) convertView.findViewById(R.id.chatroom_main_ll);
            holder.whose = (TextView) convertView.findViewById(R.id.chat_list_whose_tv);
            holder.text = (TextView) convertView.findViewById(R.id.chat_list_text);
            holder.video = (TextView) convertView.findViewById(R.id.chat_list_video);
            holder.chat_list5 = (LinearLayout) convertView.findViewById(R.id.chat_list5);
            holder.chat_list5new = (LinearLayout) convertView.findViewById(R.id.chat_list5new);
            holder.image = (RoundedImageView) convertView.findViewById(R.id.chat_list_image);
            holder.sticker_image = (RoundedImageView) convertView.findViewById(R.id.chat_list_stickerimage);
            holder.receiver = (TextView) convertView.findViewById(R.id.chat_list_receiver_tv);
            // Same view as text above, so setting message also sets the text shown for type 1
            // rows.
            holder.message = (TextView) convertView.findViewById(R.id.chat_list_text);
            holder.type = (TextView) convertView.findViewById(R.id.chat_list_type_tv);
            holder.time = (TextView) convertView.findViewById(R.id.chat_list_time_tv);

            // The background colour is chosen only when a row is inflated, so recycled rows keep
            // the colour they were created with.
            if (themesession.getUIcheckedstatus() == false) {
                holder.chatroom_main_ll.setBackgroundColor(activity.getResources().getColor(R.color.black));
            } else {
                holder.chatroom_main_ll.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.whose.setText(map.get(position).get("whose").toString());
        holder.receiver.setText(map.get(position).get("receiver").toString());
        holder.message.setText(map.get(position).get("message").toString());
        holder.type.setText(map.get(position).get("type").toString());
        holder.time.setText(map.get(position).get("time").toString());

        // Each known type sets the visibility of every part, because a recycled row may still show
        // the parts of its previous message. A type outside 1, 2, 3 and 5 leaves the previous
        // visibilities unchanged.
        if (map.get(position).get("type").toString().equals("1")) {
            holder.chat_list5.setVisibility(View.VISIBLE);
            holder.chat_list5new.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.image.setVisibility(View.GONE);
            holder.sticker_image.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);

        } else if (map.get(position).get("type").toString().equals("2")) {
            holder.chat_list5.setVisibility(View.VISIBLE);
            holder.chat_list5new.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);
            holder.image.setVisibility(View.VISIBLE);
            holder.sticker_image.setVisibility(View.GONE);
            // For images the message holds the URL, and spaces are encoded, so a b.jpg is
            // requested as a%20b.jpg.
            String url = map.get(position).get("message").toString();

            /* loading Images from server*/
            imageLoader.DisplayImage(url.replace(" ", "%20"), holder.image);

        } else if (map.get(position).get("type").toString().equals("3")) {
            holder.chat_list5.setVisibility(View.VISIBLE);
            holder.chat_list5new.setVisibility(View.GONE);
            holder.text.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.sticker_image.setVisibility(View.GONE);
            holder.video.setVisibility(View.VISIBLE);

        } else if (map.get(position).get("type").toString().equals("5")) {
            holder.chat_list5.setVisibility(View.GONE);
            holder.chat_list5new.setVisibility(View.VISIBLE);
            holder.text.setVisibility(View.GONE);
            holder.video.setVisibility(View.GONE);
            holder.image.setVisibility(View.GONE);
            holder.sticker_image.setVisibility(View.VISIBLE);
            // Stickers load into the separate sticker view inside chat_list5new, with the same
            // space encoding.
            String url = map.get(position).get("message").toString();
            Log.e("getview", "getView: displayyyyyyyyyy :" + url.replace(" ", "%20"));
            /* loading Images from server*/
            imageLoader.DisplayImage(url.replace(" ", "%20"), holder.sticker_image);

        }

        final TextView textview = (TextView) convertView.findViewById(R.id.chat_list_text);

        // Read back from the text view just filled, so it equals this row's message, which is the
        // image URL for type 2 and 5 rows.
        final String image_url = textview.getText().toString();
        final RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.chat_list_image);
        final RoundedImageView sticker_imageView = (RoundedImageView) convertView.findViewById(R.id.chat_list_stickerimage);

        // Handlers are set again on every bind, so they capture this row's URL instead of the one
        // the recycled view showed before.
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((ChatRoom) activity).loadPhoto(imageView, image_url);
            }
        });

        // Tapping a sticker calls loadPhoto with the same arguments as tapping an image.
        sticker_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChatRoom) activity).loadPhoto(imageView, image_url);
            }
        });

        final TextView video = (TextView) convertView.findViewById(R.id.chat_list_video);
        final String video_url = textview.getText().toString();
        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(video_url), "video/*");
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Caches one row's view lookups so recycled rows skip findViewById; text and message refer to
     * the same view.
     */
    class ViewHolder {
        LinearLayout chatroom_main_ll;
        TextView whose;
        TextView time;
        TextView type;
        TextView message;
        TextView receiver;
        TextView text;
        TextView video;
        LinearLayout chat_list5;
        LinearLayout chat_list5new;
        RoundedImageView image;
        RoundedImageView sticker_image;
    }
}
