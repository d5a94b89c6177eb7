/*
 * Supplies ProfileScreen's title and adapter factories for the profile-creation screen; all
 * loading, selection and picture-slot logic stays in ProfileScreen. Each adapter is given this
 * activity, so its row clicks come back to this subclass.
 */
package com.melmevo.m1.user;

import android.widget.BaseAdapter;

import com.melmevo.R;
import com.melmevo.volley.adapters.CreateProfileAgeAdapter;
import com.melmevo.volley.adapters.CreateProfileEthnicityAdapter;
import com.melmevo.volley.adapters.FbAlbumAdapter;
import com.melmevo.volley.adapters.FbPhotoGridAdapter;
import com.melmevo.volley.adapters.InstaPhotoAdapter;
import com.melmevo.volley.models.CreateProfileAgeModel;
import com.melmevo.volley.models.FbAlbumModel;
import com.melmevo.volley.models.FbPhotoModel;
import com.melmevo.volley.models.InstaPhotoModel;

import java.util.List;

/**
 * The profile screen opened from Welcome; its lists use the CreateProfile adapters, and the picture
 * slots start empty.
 */
public class CreateProfile extends ProfileScreen {

    @Override
    protected int getTitleRes() {
        return R.string.profile_create_title;
    }

    @Override
    protected BaseAdapter makeAgeAdapter(List<CreateProfileAgeModel> list, boolean themestatus) {
        // themestatus is ProfileScreen's ThemeSessionManager UI status, passed through unchanged.
        return new CreateProfileAgeAdapter(this, list, themestatus);
    }

    @Override
    protected BaseAdapter makeEthnicityAdapter(List<CreateProfileAgeModel> list, boolean themestatus) {
        return new CreateProfileEthnicityAdapter(this, list, themestatus);
    }

    @Override
    protected BaseAdapter makeAlbumAdapter(List<FbAlbumModel> list) {
        // The album, photo and Instagram adapters take no theme status.
        return new FbAlbumAdapter(this, list);
    }

    @Override
    protected BaseAdapter makePhotoAdapter(List<FbPhotoModel> list) {
        return new FbPhotoGridAdapter(this, list);
    }

    @Override
    protected BaseAdapter makeInstaAdapter(List<InstaPhotoModel> list) {
        return new InstaPhotoAdapter(this, list);
    }
}
