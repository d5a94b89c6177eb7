/*
 * K4LVideoTrimmer reports Save, Cancel and playback errors here; times are ms.
 */
package com.melmevo.videoTrimmer.interfaces;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(String path, int startMs, int endMs);

    void cancelAction();

    void onError(String message);
}
