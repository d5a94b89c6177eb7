/*
 * K4LVideoTrimmer calls this once its VideoView has prepared the video.
 */
package com.melmevo.videoTrimmer.interfaces;

public interface OnK4LVideoListener {

    void onVideoPrepared();
}
