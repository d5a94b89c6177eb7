package com.melmevo.videoTrimmer.interfaces;

public interface OnHgLVideoListener {

    void onVideoPrepared();
}
