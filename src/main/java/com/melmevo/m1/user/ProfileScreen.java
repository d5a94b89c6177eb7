/*
 * Builds the shared profile screen once in onCreate: it finds the views, fills the age and
 * ethnicity lists from resource arrays, asks the subclass for each adapter, and starts the
 * Facebook album and Instagram photo requests. The lists are the same objects the adapters hold,
 * so each later change is made on the list and followed by notifyDataSetChanged. Adapter clicks
 * come back through ageSelection, ethnicitySelection, selectAlbum and selectPhoto, and selectAlbum
 * fills the photo grid. Remote answers arrive later on the main thread through get, and a failed
 * request leaves its list as it was.
 */
package com.melmevo.m1.user;

import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.melmevo.R;
import com.melmevo.app.AppActivity;
import com.melmevo.helper.ImageLoaderNormal;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.m3.chat.PopupActivity;
import com.melmevo.utils.L;
import com.melmevo.volley.AppController;
import com.melmevo.volley.models.CreateProfileAgeModel;
import com.melmevo.volley.models.FbAlbumModel;
import com.melmevo.volley.models.FbPhotoModel;
import com.melmevo.volley.models.InstaPhotoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile screen CreateProfile and EditProfile share: age and ethnicity lists, the signed-in
 * Facebook account's albums and photos, the session's Instagram photos and three picture slots.
 * Each subclass only makes its own adapters (their clicks cast the activity to the subclass).
 */
public abstract class ProfileScreen extends AppActivity {

    private static final String TAG = "ProfileScreen";

    SessionManager session;
    ThemeSessionManager themesession;
    ImageLoaderNormal imageLoader;

    TextView title_tv, age_tv, ethnicity_tv;
    ListView age_lv, ethnicity_lv, album_lv;
    GridView photo_gv, insta_gv;
    ImageView[] picture_ivs;

    ArrayList<CreateProfileAgeModel> age_list, ethnicity_list;
    ArrayList<FbAlbumModel> album_list;
    ArrayList<FbPhotoModel> photo_list;
    ArrayList<InstaPhotoModel> insta_list;
    BaseAdapter ageAdapter, ethnicityAdapter, albumAdapter, photoAdapter, instaAdapter;

    // The urls shown in the three picture slots; next_slot is where the next tapped photo goes.
    String[] picture_urls = new String[] { "", "", "" };
    /**
     * next_slot runs from 0 to 3 and only moves forward in selectPhoto, so the slots fill in the
     * order 0, 1, 2.
     */
    int next_slot = 0;

    protected abstract int getTitleRes();

    /**
     * The five factories are each called once in onCreate, after their lists exist and before the
     * views get adapters; each must return an adapter over the list it is given.
     */
    protected abstract BaseAdapter makeAgeAdapter(List<CreateProfileAgeModel> list, boolean themestatus);

    protected abstract BaseAdapter makeEthnicityAdapter(List<CreateProfileAgeModel> list, boolean themestatus);

    protected abstract BaseAdapter makeAlbumAdapter(List<FbAlbumModel> list);

    protected abstract BaseAdapter makePhotoAdapter(List<FbPhotoModel> list);

    protected abstract BaseAdapter makeInstaAdapter(List<InstaPhotoModel> list);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);

        session = new SessionManager(this);
        themesession = new ThemeSessionManager(this);
        imageLoader = new ImageLoaderNormal(this);

        title_tv = (TextView) findViewById(R.id.profile_title_tv);
        age_tv = (TextView) findViewById(R.id.profile_age_tv);
        ethnicity_tv = (TextView) findViewById(R.id.profile_ethnicity_tv);
        age_lv = (ListView) findViewById(R.id.profile_age_lv);
        ethnicity_lv = (ListView) findViewById(R.id.profile_ethnicity_lv);
        album_lv = (ListView) findViewById(R.id.profile_fb_album_lv);
        photo_gv = (GridView) findViewById(R.id.profile_fb_photo_gv);
        insta_gv = (GridView) findViewById(R.id.profile_insta_photo_gv);
        picture_ivs = new ImageView[] { (ImageView) findViewById(R.id.profile_picture1_iv),
                (ImageView) findViewById(R.id.profile_picture2_iv), (ImageView) findViewById(R.id.profile_picture3_iv) };

        title_tv.setText(getString(getTitleRes()));

        age_list = new ArrayList<CreateProfileAgeModel>();
        for (String age : getResources().getStringArray(R.array.profile_ages)) {
            // Every entry starts unselected, with the resource string as its text.
            age_list.add(new CreateProfileAgeModel(age, false));
        }
        ethnicity_list = new ArrayList<CreateProfileAgeModel>();
        for (String ethnicity : getResources().getStringArray(R.array.profile_ethnicities)) {
            ethnicity_list.add(new CreateProfileAgeModel(ethnicity, false));
        }
        album_list = new ArrayList<FbAlbumModel>();
        photo_list = new ArrayList<FbPhotoModel>();
        insta_list = new ArrayList<InstaPhotoModel>();

        // The theme status is read separately for each of the two calls.
        ageAdapter = makeAgeAdapter(age_list, themesession.getUIcheckedstatus());
        ethnicityAdapter = makeEthnicityAdapter(ethnicity_list, themesession.getUIcheckedstatus());
        albumAdapter = makeAlbumAdapter(album_list);
        photoAdapter = makePhotoAdapter(photo_list);
        instaAdapter = makeInstaAdapter(insta_list);
        age_lv.setAdapter(ageAdapter);
        ethnicity_lv.setAdapter(ethnicityAdapter);
        album_lv.setAdapter(albumAdapter);
        photo_gv.setAdapter(photoAdapter);
        insta_gv.setAdapter(instaAdapter);

        // Both requests start at once with no order between them; each returns early when it has
        // no token.
        getFacebookAlbums();
        getInstagramPhotos();
    }

    /** Called by the age adapter with the tapped row. */
    public void ageSelection(String age, int pos) {
        L.i(TAG, "ageSelection: " + age + " at " + pos);
        // Rebuilds the flags so that only pos is selected, then redraws the list.
        markSelected(age_list, pos);
        ageAdapter.notifyDataSetChanged();
        // The label is the profile_age_label string, one space, and the tapped value.
        age_tv.setText(getString(R.string.profile_age_label) + " " + age);
    }

    /** Called by the ethnicity adapter with the tapped row. */
    public void ethnicitySelection(String ethnicity, int pos) {
        L.i(TAG, "ethnicitySelection: " + ethnicity + " at " + pos);
        markSelected(ethnicity_list, pos);
        ethnicityAdapter.notifyDataSetChanged();
        ethnicity_tv.setText(getString(R.string.profile_ethnicity_label) + " " + ethnicity);
    }

    /**
     * Replaces each entry with a new model instead of changing it, keeping the text and setting
     * the flag only at pos; e.g. three entries and pos 1 give false, true, false, and a pos
     * outside the list leaves every flag false.
     */
    private void markSelected(ArrayList<CreateProfileAgeModel> list, int pos) {
        for (int i = 0; i < list.size(); i++) {
            // getAge holds the text for ethnicity entries too, since both lists use
            // CreateProfileAgeModel.
            list.set(i, new CreateProfileAgeModel(list.get(i).getAge(), i == pos));
        }
    }

    /** Puts the photo into the next free picture slot; taps after the third are ignored. */
    public void selectPhoto(String url) {
        L.i(TAG, "selectPhoto: " + url + " into slot " + next_slot);
        // Example: after three taps next_slot is 3, equal to picture_ivs.length, so a fourth tap
        // returns here and no slot past the third is written.
        if (next_slot >= picture_ivs.length) {
            return;
        }
        showPicture(next_slot, url);
        next_slot++;
    }

    /**
     * Writes the url and loads the image without touching next_slot, so a direct call does not
     * reserve a slot for selectPhoto.
     */
    protected void showPicture(int slot, String url) {
        // picture_urls keeps the url next to the view, so the chosen urls can be read later
        // without going through the ImageView.
        picture_urls[slot] = url;
        imageLoader.DisplayImage(url, picture_ivs[slot]);
    }

    /** Lists the albums of the signed-in Facebook account; nothing is asked without a token. */
    public void getFacebookAlbums() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A null current token means no Facebook account is signed in.
        if (accessToken == null) {
            return;
        }
        String url = "https://graph.facebook.com/me/albums?access_token=" + accessToken.getToken();
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("getFacebookAlbums Response", response);
                try {
                    // Only the entries in this answer's data array are listed; no further pages
                    // are fetched.
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    // The list is cleared inside the callback, so an answer that fails or cannot
                    // be parsed keeps the previous albums; a parse error part way through leaves a
                    // partly filled list and the adapter is not notified.
                    album_list.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject album = data.getJSONObject(i);
                        // Each album keeps its id, name and privacy; a missing key throws and ends
                        // the loop.
                        album_list.add(new FbAlbumModel(album.getString("id"), album.getString("name"), album.getString("privacy")));
                    }
                    albumAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Called by the album adapter: lists the photos of that album. */
    public void selectAlbum(final String albumId) {
        L.i(TAG, "selectAlbum: " + albumId);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return;
        }
        // albumId comes from the album adapter's row and goes into the path as it is.
        String url = "https://graph.facebook.com/" + albumId + "/photos?access_token=" + accessToken.getToken();
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("selectAlbum Response", response);
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    // The previous album's photos are replaced only when the new answer arrives.
                    photo_list.clear();
                    for (int i = 0; i < data.length(); i++) {
                        // Each photo keeps the album id and the entry's "source" url.
                        photo_list.add(new FbPhotoModel(albumId, data.getJSONObject(i).getString("source")));
                    }
                    photoAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** Lists the recent photos of the session's Instagram token; nothing is asked without one. */
    public void getInstagramPhotos() {
        String token = session.getInstagramAccessTOken();
        // An empty token skips the request; the session value must not be null, because length is
        // called on it.
        if (token.length() == 0) {
            return;
        }
        String url = "https://api.instagram.com/v1/users/self/media/recent/?access_token=" + token;
        get(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.i("getInstagramPhotos Response", response);
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    insta_list.clear();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject images = data.getJSONObject(i).getJSONObject("images");
                        // Each entry keeps its thumbnail url and its standard_resolution url.
                        insta_list.add(new InstaPhotoModel(images.getJSONObject("thumbnail").getString("url"),
                                images.getJSONObject("standard_resolution").getString("url")));
                    }
                    instaAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared GET helper with no parameters or headers: the answer goes to the given listener, and
     * errors are only logged, so callers see nothing when a request fails.
     */
    private void get(String url, Response.Listener<String> listener) {
        RequestQueue queue = AppController.getInstance().getRequestQueue();
        StringRequest req = new StringRequest(Method.GET, url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.i(TAG, "Error.Response: " + error.toString());
            }
        });
        // Uses the same timeout, retries and back-off as the app's other requests.
        req.setRetryPolicy(new DefaultRetryPolicy(PopupActivity.VOLLEY_REQUEST_TIMEOUT,
                PopupActivity.VOLLEY_MAXIMUM_RETRIES, PopupActivity.VOLLEY_BACK_OFF_MULTIPLIER));
        queue.add(req);
    }
}
