/*
 * init inflates the layout and wires the listeners. Bar changes refresh the span label and seek
 * the video to the new start. Video preparation is forwarded to OnK4LVideoListener, and playback
 * errors go to OnTrimVideoListener.onError. A caller sets a video with setVideoURI and a range
 * with setMaxDuration. Both listener fields may be null, and each callback checks for that before
 * use.
 */
package com.melmevo.videoTrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.melmevo.R;
import com.melmevo.rangeseekbar.RangeSeekBar;
import com.melmevo.videoTrimmer.interfaces.OnK4LVideoListener;
import com.melmevo.videoTrimmer.interfaces.OnTrimVideoListener;

import java.util.Locale;

/**
 * Shows a video with a RangeSeekBar over its duration (ms) to pick the span to keep.
 * Save hands the source path and the span to the OnTrimVideoListener; Cancel asks it to close.
 */
public class K4LVideoTrimmer extends FrameLayout {

    /**
     * Used to read string resources; setContext can replace the one given to the constructor.
     */
    private Context mContext;
    /**
     * Set by setVideoURI and read by Save, so a video must be set before Save is pressed.
     */
    private Uri mSrc;
    private VideoView mVideoView;
    private RangeSeekBar mRangeSeekBar;
    private TextView mSpanText;
    private OnTrimVideoListener mOnTrimVideoListener;
    private OnK4LVideoListener mOnK4LVideoListener;

    public K4LVideoTrimmer(Context context) {
        this(context, null);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public K4LVideoTrimmer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        // Attaches the layout to this FrameLayout, so the lookups below find the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_trimmer, this, true);
        mVideoView = (VideoView) findViewById(R.id.trimmer_video_view);
        mRangeSeekBar = (RangeSeekBar) findViewById(R.id.trimmer_range_seekbar);
        mSpanText = (TextView) findViewById(R.id.trimmer_span_tv);

        mRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                showSpan();
                // Start times are in ms, so the preview jumps to the frame where the kept span
                // begins.
                mVideoView.seekTo(minValue);
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mOnK4LVideoListener != null) {
                    mOnK4LVideoListener.onVideoPrepared();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.onError(mContext.getString(R.string.trimmer_video_error, what));
                }
                // Returning true marks the error as handled by this view.
                return true;
            }
        });

        findViewById(R.id.trimmer_save_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    // onTrimStarted always comes just before getResult, which gets the path of the
                    // URI plus the selected start and end in ms.
                    mOnTrimVideoListener.onTrimStarted();
                    mOnTrimVideoListener.getResult(mSrc.getPath(), mRangeSeekBar.getSelectedMinValue(),
                            mRangeSeekBar.getSelectedMaxValue());
                }
            }
        });

        findViewById(R.id.trimmer_cancel_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTrimVideoListener != null) {
                    mOnTrimVideoListener.cancelAction();
                }
            }
        });
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /** The video's full duration in milliseconds: the range of the bar. */
    public void setMaxDuration(int maxDuration) {
        // This also resets the selection to the whole video and fires the bar listener, so the
        // span label and the seek position update.
        mRangeSeekBar.setRangeValues(0, maxDuration);
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        mOnTrimVideoListener = onTrimVideoListener;
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        mOnK4LVideoListener = onK4LVideoListener;
    }

    public void setVideoURI(Uri videoURI) {
        mSrc = videoURI;
        mVideoView.setVideoURI(videoURI);
        mVideoView.requestFocus();
    }

    public void setVideoInformationVisibility(boolean visible) {
        // GONE also removes the label from layout, not just from sight.
        mSpanText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void destroy() {
        mVideoView.stopPlayback();
    }

    private void showSpan() {
        mSpanText.setText(mContext.getString(R.string.trimmer_span,
                formatTime(mRangeSeekBar.getSelectedMinValue()), formatTime(mRangeSeekBar.getSelectedMaxValue())));
    }

    /**
     * Formats as minutes, seconds and tenths, for example 75350 ms gives "01:15.3". Locale.US
     * keeps the digits ASCII.
     */
    private static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d.%d", seconds / 60, seconds % 60, (ms % 1000) / 100);
    }
}
