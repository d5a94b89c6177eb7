/*
 * Lets the user pick a span of a video and writes that span to a new MP4 with ffmpeg. The video
 * path comes in as an intent extra and is handed to the trimmer view, which reports the chosen
 * span back through getResult. If the span's whole-second length is at most maxDuration, trimVideo
 * builds the output path and ffmpeg arguments and starts TranscdingBackground. That task runs
 * ffmpeg natively under a wake lock, reads the status from the log file and ends the activity with
 * RESULT_OK and the output path, or with RESULT_CANCELED. Click handlers also play the source in a
 * VideoView, with a 100 ms Handler poll that moves a SeekBar and stops playback past the selected
 * end.
 */
package com.melmevo.videoTrimmer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;
import com.melmevo.R;
import com.melmevo.helper.AppUtils;
import com.melmevo.rangeseekbar.RangeSeekBar;
import com.melmevo.videoTrimmer.interfaces.OnK4LVideoListener;
import com.melmevo.videoTrimmer.interfaces.OnTrimVideoListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * initUI registers this activity as the trimmer view's trim and video listener, so onTrimStarted,
 * getResult, cancelAction, onError and onVideoPrepared all arrive here.
 */
public class TrimmerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, OnTrimVideoListener, OnK4LVideoListener {
    private static final String TAG = "TrimmerActivity";
    TextView head_tv;
    LinearLayout back_ll;
    MediaController mediaController;

    RangeSeekBar trim_video_range_seekbar;
    TextView trim_video_tv, original_video_tv, play_tv;
    boolean is_video_trimmed = false;
    K4LVideoTrimmer trimmer_v;
    ImageView thumbnail_iv, play_iv;
    VideoView video_view;


    /**
     * Both values are in milliseconds. The defaults of 1 and 10 are replaced by trimVideo and
     * getVideoInfo, and playSelecteddurationVideo reads them as the span to play.
     */
    int startMs = 1, endMs = 10;
    String video_path;
    /**
     * These stay empty until trimVideo fills them just before it starts the background task, which
     * reads workFolder, vkLogPath and demoVideoFolder.
     */
    String workFolder = "";
    String demoVideoFolder = "";
    String demoVideoPath = "";
    String vkLogPath = "";
    private ProgressDialog mProgressDialog;

    /**
     * When true, onPostExecute uses a validation-failure status instead of reading the return code
     * from the log.
     */
    private boolean commandValidationFailedFlag = false;
    private int selected_starttime, selected_endtime;
    /**
     * Whole seconds, taken from the file's metadata by getVideoInfo.
     */
    private int video_duration;
    /**
     * Seconds, compared in getResult against the span length in whole seconds.
     */
    private int maxDuration;

    private String trimmed_video_path;

    SeekBar seekBar;
    String thumbnail_path, pic_status;
    // Handler to update the progress bar
    private Handler mHandler = new Handler();
    /**
     * True only after play_tv is clicked; it is what lets onProgressChanged stop playback at the
     * selected end.
     */
    boolean is_seekbar_set = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);

        // Must come before initUI, which parses video_path.
        getIntentData();
        initUI();
    }

    private void getIntentData() {
        video_path = getIntent().getStringExtra("selected_video_path");
        thumbnail_path = getIntent().getStringExtra("selected_video_thumbnail_path");
        pic_status = getIntent().getStringExtra("pic_status");

        Log.e(TAG, "----thumbnail_path--------" + thumbnail_path);
        Log.e(TAG, "----video_path--------" + video_path);
    }

    private void initUI() {
        trimmer_v = findViewById(R.id.trimmer_v);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.trimming_progress));

        // Limit on the span length, in seconds.
        maxDuration = 15;

        if (trimmer_v != null) {
            Log.e("tg", "maxDuration = " + getMediaDuration(Uri.parse(video_path)));
            trimmer_v.setContext(this);
            // Passes the whole video length in milliseconds, so a 20 s video gives 20000. Zero is
            // passed if MediaPlayer cannot open the path.
            trimmer_v.setMaxDuration(getMediaDuration(Uri.parse(video_path)));
            trimmer_v.setOnTrimVideoListener(this);
            trimmer_v.setOnK4LVideoListener(this);
            trimmer_v.setVideoURI(Uri.parse(video_path));
            trimmer_v.setVideoInformationVisibility(true);
        }
    }

    /**
     * MediaPlayer.create returns null when the URI cannot be opened; such a video counts as 0 ms.
     * The player is released once it has told the duration.
     */
    private int getMediaDuration(Uri uri) {
        MediaPlayer mp = MediaPlayer.create(this, uri);
        if (mp == null) {
            return 0;
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * Stores the span, derives a timestamped output name, builds the ffmpeg arguments, fills the
     * folder and log fields and then starts the task, in that order. For example, start 2500 and
     * end 9800 name the file trim_<timestamp>_2_9.mp4.
     */
    public void trimVideo(String currentVideoPath, int startPostion, int endPosition) {

        Log.d(TAG, "trimVideo() called with: currentVideoPath = [" + currentVideoPath + "], mStartPosition = [" + startPostion + "], mEndPosition = [" + endPosition + "]");

        startMs = startPostion;
        endMs = endPosition;

        // The timestamp has one-second resolution. Two trims in the same second with the same
        // whole-second bounds get the same name, and -y lets the second overwrite the first.
        String time = new SimpleDateFormat("yyyy_MM_dd__HH_mm_ss").format(new Date());
        String timeperiod = "trim_" + time + "_" + (startMs / 1000) + "_" + (endMs / 1000);
        String timeperiod_mp4 = timeperiod + ".mp4";

        File mediaStorageDir = AppUtils.createTrimVideoDirectory(this);
        File mediaFile = new File(mediaStorageDir.getAbsolutePath() + "/" + timeperiod_mp4);

        trimmed_video_path = mediaFile.getAbsolutePath();
        Log.e(TAG, "---runCommandNow: final_video_path : " + trimmed_video_path);

        // Times are whole seconds from integer division of milliseconds. For example, start 2500
        // and end 9800 give "-ss 2" and "-to 7", so sub-second precision is lost from both ends.
        // Putting -ss before -i makes ffmpeg seek the input before decoding, and -to is then
        // measured from that seek point. Here -to is given as the span length, which keeps the
        // output to the selected span.
        String trim_command = "-y -ss " + (startMs / 1000) + " -i " + currentVideoPath + " -to " + (endMs - startMs) / 1000 + " -async 1 -strict -2 -c copy " + trimmed_video_path;
        // This argument array is what actually runs. It matches trim_command token by token, so a
        // path containing spaces stays one argument instead of being split.
        String[] trim_command_args = {"-y", "-ss", String.valueOf(startMs / 1000), "-i", currentVideoPath,
                "-to", String.valueOf((endMs - startMs) / 1000), "-async", "1", "-strict", "-2",
                "-c", "copy", trimmed_video_path};

        Log.e(TAG, "---runCommandNow: trim_command : " + trim_command);
        // The log is copied into this external folder after the native run.
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/";
        demoVideoPath = demoVideoFolder + "in1.mp4";

        Log.i("ffmpeg4android", getString(R.string.album_app) + " version: " + GeneralUtils.getVersionName(getApplicationContext()));
        // The app's private files directory with a trailing slash; the native run uses it as its
        // work folder and writes vk.log there.
        workFolder = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
        vkLogPath = workFolder + "vk.log";
        Log.d(TAG, "trimVideo: vkLogPath : " + vkLogPath);
        // Both the argument array and the string are passed; the task runs the array and uses the
        // string only when no array is set.
        startAsyncTask(trim_command_args, trim_command, trimmed_video_path);

    }

    /**
     * Runs the transcoding command in the background.
     *
     * @param command      ffmpeg command
     * @param output_video path of the output video
     */
    public void startAsyncTask(String command, String output_video) {
        // commandArgs stays null here, so doInBackground splits the command string with
        // GeneralUtils.utilConvertToComplex.
        TranscdingBackground trans = new TranscdingBackground(TrimmerActivity.this);
        trans.execute(command, output_video);
    }

    private void startAsyncTask(String[] commandArgs, String command, String output_video) {
        TranscdingBackground trans = new TranscdingBackground(TrimmerActivity.this);
        // Set before execute, so doInBackground sees the array when it runs on the worker thread.
        trans.commandArgs = commandArgs;
        trans.execute(command, output_video);
    }

    @Override
    public void onTrimStarted() {

        // getResult, cancelAction and onError each cancel this dialog.
        mProgressDialog.show();
    }

    @Override
    public void getResult(String path, int mStartPosition, int mEndPosition) {
        Log.e(TAG, "TrimmerActivity==getResult() called with: path = [" + path + "], mStartPosition = [" + mStartPosition + "], mEndPosition = [" + mEndPosition + "]");
        mProgressDialog.cancel();
        Log.e(TAG, "getResult() called with: contentUri = [" + path + "]");

        // An empty path ends the activity with RESULT_CANCELED and no trim.
        if (path.isEmpty()) {
            setCancelData();
        } else {
            // Each end is truncated to seconds before subtracting. For example, 1500 to 16900
            // gives 16 - 1 = 15, which passes, while 500 to 16400 gives 16 - 0 = 16 and shows the
            // alert.
            int duration = (mEndPosition/1000) - (mStartPosition/1000);
            Log.e(TAG, "TrimmerActivity=======original Video duration--------" + getMediaDuration(Uri.fromFile(new File(video_path))));
            Log.e(TAG, "TrimmerActivity=======selected Video duration--------*" + duration);

            // On the alert the activity stays open, so another span can be chosen.
            if (duration > maxDuration) {
                Log.e(TAG, "TrimmerActivity==duration-----exceeds-------");
                AppUtils.alertWithOk(TrimmerActivity.this, getString(R.string.alert_please_select_video_with_limit));
            } else {
                Log.e(TAG, "TrimmerActivity==duration-----ok-------");
                // The input file is the path the trimmer view reported, not video_path.
                trimVideo(path, mStartPosition, mEndPosition);
            }
            try {
                Log.e("tg", " path1 = " + path + " uri1 = " + Uri.fromFile(new File(path)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void cancelAction() {
        mProgressDialog.cancel();
        trimmer_v.destroy();
        finish();
    }

    @Override
    public void onError(String message) {
        // Only hides the progress dialog; the activity stays open.
        mProgressDialog.cancel();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onVideoPrepared() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @SuppressLint("DefaultLocale")
    public static boolean isValidPicExtension(String filepath) {

        String extension = filepath.substring(filepath.lastIndexOf(".") + 1);
        if (extension.toLowerCase().equals("jpg") || extension.toLowerCase().equals("bmp") ||
                extension.toLowerCase().equals("png") || extension.toLowerCase().equals("jpeg")) {
            return true;
        }
        return false;
    }

    /**
     * Accepts a path in three cases: a picture-sequence pattern, a stream, or a file longer than
     * 100 bytes. A missing file has a length of 0, so it returns false, and so does a file of
     * exactly 100 bytes.
     */
    public static boolean checkIfFileExistAndNotEmpty(String path) {

        // check if a picture-array was entered
        if (path.contains("%")) {
            if (isValidPicExtension(path) == true) {
                Log.i("ffmpeg4android", "mached picture array input");
                return true; // a sequence of pictures
            }
        }

        // if this is in a stream
        if (GeneralUtils.isStream(path) == true) {
            return true;
        }

        File f = new File(path);
        long length = f.length();
        Log.d("ffmpeg4android", path + " length in bytes: " + length);
        if (length > 100)
            return true;

        return false;
    }

    /**
     * Reads the duration metadata in milliseconds and truncates it to seconds. From that it sets
     * video_duration, resets endMs to the whole video and resets the range bar. For example, 75400
     * ms gives a duration of 75, an endMs of 75000 and a range of 0 to 75.
     */
    public void getVideoInfo(String path) throws IOException {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            // If the metadata has no duration, parseLong throws. Both callers catch Exception and
            // go on to play anyway.
            long timeInmillisec = Long.parseLong(time);
            long duration = timeInmillisec / 1000;
            long hours = duration / 3600;
            long minutes = (duration - hours * 3600) / 60;
            long seconds = (duration - (hours * 3600 + minutes * 60));

            // video_duration is set in whole seconds here, and endMs in milliseconds as trimVideo
            // sets it.
            video_duration = Integer.parseInt(String.valueOf(duration));
            endMs = video_duration * 1000;

            Log.e(TAG, "TrimmerActivity---video_duration" + video_duration);

            // With no time argument, the retriever picks a representative frame on its own.
            Bitmap bmFrame = retriever.getFrameAtTime();

            int original_width = bmFrame.getWidth();
            int original_height = bmFrame.getHeight();
            initRangeSeekBarPositions(0, video_duration);
        } finally {
            // Released on success and on error alike
            retriever.release();
        }
    }


    private void initRangeSeekBarPositions(int min, int max) {

        // The bar's values are in seconds, as passed from getVideoInfo.
        trim_video_range_seekbar.setRangeValues(1, max);
        trim_video_range_seekbar.setSelectedMinValue(min);
        trim_video_range_seekbar.setSelectedMaxValue(max);
    }


    /**
     * Plays video_path from its start. getVideoInfo runs first to refresh video_duration, endMs
     * and the range bar, and a failure there is only logged.
     */
    public void playFinalVideo(String mediaTrimmingFinalVideoFilePath) {

        Log.e(TAG, "TrimmerActivity----playFinalVideo called with: " + video_path);

        try {
            getVideoInfo(video_path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "TrimmerActivity----final_video_path is : " + video_path);
        // The thumbnail and play icon are hidden so the VideoView shows in their place.
        thumbnail_iv.setVisibility(View.GONE);
        play_iv.setVisibility(View.GONE);
        video_view.setVisibility(View.VISIBLE);
        video_view.setVideoPath(video_path);
        video_view.setMediaController(mediaController);
        video_view.requestFocus();
        video_view.start();

    }

    /**
     * Returns under the same extra keys the activity was started with, passing the thumbnail path
     * and pic_status back unchanged. overridePendingTransition(0, 0) after finish turns off the
     * exit animation.
     */
    private void setData(String path) {
        Log.e(TAG, "TrimmerActivity---setData() called with: path = [" + path + "]");
        Log.e(TAG, "TrimmerActivity----setData------thumbnail_path---------" + thumbnail_path);

        Intent intent = new Intent();
        intent.putExtra("selected_video_thumbnail_path", thumbnail_path);
        intent.putExtra("selected_video_path", path);
        intent.putExtra("pic_status", pic_status);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void setCancelData() {
        Intent intent = new Intent();
        setResult(RESULT_CANCELED, intent);
        finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Queries the DATA column of the URI, moves to the first row and returns that column's value.
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;

        int column_index = 0;
        try {
            cursor = managedQuery(contentUri, proj, null, null, null);
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor.getString(column_index);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.original_video_tv: {
                is_seekbar_set = false;
                Log.e(TAG, "TrimmerActivity----original video ----clicked ");
                playFinalVideo(video_path);
                break;
            }

            case R.id.play_iv: {
                is_seekbar_set = false;
                Log.e(TAG, "TrimmerActivity----play image ----clicked ");
                playFinalVideo(video_path);
                break;
            }

            case R.id.play_tv: {
                is_seekbar_set = true;
                Log.e(TAG, "TrimmerActivity----play button ----clicked ");
                playSelecteddurationVideo();
                break;
            }
            case R.id.trim_video_tv: {
                is_seekbar_set = false;
                Log.e(TAG, "TrimmerActivity----trim ----clicked ");
                break;
            }
        }
    }

    private void playSelecteddurationVideo() {
        // The span is copied before getVideoInfo resets endMs to the whole video, so the stop
        // point stays at the last trimVideo end, or at the 10 ms default if trimVideo has not run.
        // An earlier playFinalVideo call has already reset endMs to the full length.
        selected_starttime = startMs;
        selected_endtime = endMs;

        Log.i("final_video_path", "final_video_path is : " + video_path);
        Log.e(TAG, "TrimmerActivity----playSelecteddurationVideo called with: " + video_path);

        try {
            getVideoInfo(video_path);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(TAG, "TrimmerActivity----final_video_path is : 16842794");
        thumbnail_iv.setVisibility(View.GONE);
        play_iv.setVisibility(View.GONE);
        video_view.setVisibility(View.VISIBLE);
        video_view.setVideoPath(video_path);

        // seekTo takes milliseconds, so a start of 2500 begins playback at 2.5 s.
        video_view.seekTo(selected_starttime);

        video_view.setMediaController(mediaController);
        video_view.requestFocus();
        video_view.start();
        // Starts the poll that drives onProgressChanged while the video plays.
        updateProgressBar();
    }

    /**
     * Update timer on seekbar
     */
    private void updateProgressBar() {
        // One tick 100 ms later; each tick then schedules the next.
        mHandler.postDelayed(updateTimeTask, 100);
    }

    /**
     * Keeps the seekbar in sync with the video position
     */
    private Runnable updateTimeTask = new Runnable() {
        // Reposts itself every 100 ms until removeCallbacks is called. The max is the video's
        // duration in milliseconds, so progress uses the same units as seekTo and
        // selected_endtime.
        @Override
        public void run() {
            seekBar.setProgress(video_view.getCurrentPosition());
            seekBar.setMax(video_view.getDuration());
            mHandler.postDelayed(this, 100);
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // SeekBar calls this listener for programmatic setProgress too, so each poll tick also
        // serves as the stop check.
        if (is_seekbar_set) {
            Log.e(TAG, "-------seek bar  setted");
            // Both sides are compared in whole seconds. With an end of 9800, progress 9999 gives 9
            // > 9, which is false, and progress 10000 gives 10 > 9, which stops playback.
            if (progress / 1000 > selected_endtime / 1000) {
                Log.e(TAG, "---------progress" + progress + "------selected_endtime----" + selected_endtime);
                video_view.stopPlayback();
            }
        } else {
            Log.e(TAG, "-------seek bar not setted");
        }
    }

    /**
     * Pausing the poll while the thumb is dragged keeps updateTimeTask from moving it back under
     * the user's finger.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Clearing first means that only one chain of updateTimeTask runs once updateProgressBar
        // posts again; otherwise two chains would tick together.
        mHandler.removeCallbacks(updateTimeTask);
        // updating progress bar again
        updateProgressBar();
    }

    /**
     * An inner class, so it reads the outer workFolder, vkLogPath, demoVideoFolder and
     * commandValidationFailedFlag. paths[0] is the command string and paths[1] the output path.
     * The Integer result is always 0, and success is judged from the log instead.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

        ProgressDialog progressDialog;
        String commandStr;
        String[] commandArgs;
        Activity _act;

        String output_playpath;

        public TranscdingBackground(Activity act) {
            this._act = act;
        }

        @Override
        protected void onPreExecute() {
            // This dialog is separate from mProgressDialog and is dismissed in onPostExecute.
            progressDialog = new ProgressDialog(_act);
            progressDialog.setMessage("FFmpeg4Android Transcoding in progress...");
            progressDialog.show();

        } // end onPreExecute


        @Override
        protected Integer doInBackground(String... paths) {
            Log.i("ffmpeg4android", "doInBackground started...");

            // Removes the previous run's log so that the status read afterwards comes from this
            // run. workFolder already ends with a slash, and the doubled slash still names the
            // same file.
            Log.i("ffmpeg4android", "vk deleted: " + GeneralUtils.deleteFileUtil(workFolder + "/vk.log"));

            PowerManager pm = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. The finally block
            // releases it even when the native run throws.
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            Log.d("ffmpeg4android", "Acquire wake lock");
            wl.acquire();

            // Run the FFmpeg command natively
            commandStr = paths[0];
            output_playpath = paths[1];


            LoadJNI vk = new LoadJNI();
            try {
                // The prepared array wins, so paths with spaces stay single arguments. Otherwise
                // the string is split into arguments.
                String[] runArgs = commandArgs != null ? commandArgs : GeneralUtils.utilConvertToComplex(commandStr);
                vk.run(runArgs, workFolder, getApplicationContext());
                // Copy the log to the external folder
                GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);


            } catch (Throwable e) {
                Log.e("ffmpeg4android", "vk run exeption.", e);
            } finally {
                if (wl.isHeld()) {
                    wl.release();
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }

            Log.i("ffmpeg4android", "doInBackground finished");
            return 0;

        } // end doInBackground


        @Override
        protected void onCancelled() {
            Log.i("ffmpeg4android", "onCancelled");
            super.onCancelled();
        } // end onCancelled


        @Override
        protected void onPostExecute(Integer result) {
            Log.i("ffmpeg4android", "onPostExecute");
            progressDialog.dismiss();

            super.onPostExecute(result);

            // The status is read from the log that the native run wrote to vkLogPath.
            final String status = commandValidationFailedFlag ? "Command Vaidation Failed"
                    : GeneralUtils.getReturnCodeFromLog(vkLogPath);

            // onPostExecute already runs on the UI thread, so runOnUiThread runs the block at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
                    // A failed transcode returns RESULT_CANCELED with a toast; otherwise the output
                    // path is returned as RESULT_OK.
                    if (status.equals("Transcoding Status: Failed")) {
                        Toast.makeText(TrimmerActivity.this, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
                        setCancelData();
                    } else {
                        setData(output_playpath);
                    }
                }
            });
        } // end onPostExecute


        @Override
        protected void onProgressUpdate(Integer... progress) {

        } // end onProgressUpdate


    } // end TranscdingBackground

}
