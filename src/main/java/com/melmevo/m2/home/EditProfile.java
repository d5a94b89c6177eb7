/*
 * Profile screen that reuses ProfileScreen and fills in its hooks. The base class asks for a title
 * resource and for adapters for its age, ethnicity, album, photo and Instagram-photo lists, and
 * this subclass answers each request with an EditProfile-family adapter built on the list it is
 * given. Once the base onCreate has run, it fills three picture slots from the stored session.
 */
package com.melmevo.m2.home;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.melmevo.R;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.ProfileScreen;
import com.melmevo.volley.adapters.EditFbAlbumAdapter;
import com.melmevo.volley.adapters.EditFbPhotoGridAdapter;
import com.melmevo.volley.adapters.EditProfileAgeAdapter;
import com.melmevo.volley.adapters.EditProfileEthnicityAdapter;
import com.melmevo.volley.adapters.EditProfileInstaPhotoAdapter;
import com.melmevo.volley.models.CreateProfileAgeModel;
import com.melmevo.volley.models.FbAlbumModel;
import com.melmevo.volley.models.FbPhotoModel;
import com.melmevo.volley.models.InstaPhotoModel;

import java.util.HashMap;
import java.util.List;

/**
 * The profile screen opened from SearchScreen; its lists use the EditProfile adapters, and the
 * picture slots start from the session's Image1..3 (tapped photos then replace them in order).
 */
public class EditProfile extends ProfileScreen {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HashMap<String, String> user = new SessionManager(this).getUserDetails();
        String[] images = new String[] { user.get(SessionManager.KEY_Image1), user.get(SessionManager.KEY_Image2),
                user.get(SessionManager.KEY_Image3) };
        // Slot index follows array order, so Image1 goes to slot 0, Image2 to slot 1 and Image3 to
        // slot 2; showPicture is called for every key, even when the session holds no value for
        // it.
        for (int i = 0; i < images.length; i++) {
            showPicture(i, images[i]);
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.profile_edit_title;
    }

    @Override
    protected BaseAdapter makeAgeAdapter(List<CreateProfileAgeModel> list, boolean themestatus) {
        // themestatus is passed on unchanged, so the age and ethnicity rows both follow the theme
        // flag the base screen supplies.
        return new EditProfileAgeAdapter(this, list, themestatus);
    }

    @Override
    protected BaseAdapter makeEthnicityAdapter(List<CreateProfileAgeModel> list, boolean themestatus) {
        return new EditProfileEthnicityAdapter(this, list, themestatus);
    }

    @Override
    protected BaseAdapter makeAlbumAdapter(List<FbAlbumModel> list) {
        return new EditFbAlbumAdapter(this, list);
    }

    @Override
    protected BaseAdapter makePhotoAdapter(List<FbPhotoModel> list) {
        return new EditFbPhotoGridAdapter(this, list);
    }

    @Override
    protected BaseAdapter makeInstaAdapter(List<InstaPhotoModel> list) {
        return new EditProfileInstaPhotoAdapter(this, list);
    }
}
