/*
 * Robolectric tests for TrimmerActivity that need ffmpeg and ffprobe on the host. Before each
 * test, a 20-second clip is encoded into a temporary folder, and its 20000 ms duration is
 * registered with ShadowMediaPlayer under both its path and its file Uri. A test picks a span by
 * dragging the RangeSeekBar thumbs, then presses save or cancel. It then checks the result code,
 * the extras handed back, the alert for spans over 15 s, or the trimmed file's length as ffprobe
 * measures it. run() executes host commands and fails the test on a nonzero exit.
 */
package com.melmevo.videoTrimmer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.AppUtils;
import com.melmevo.rangeseekbar.RangeSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TrimmerActivity with its trimmer view picks a span, Debian's ffmpeg trims it. */
@RunWith(RobolectricTestRunner.class)
public class TrimmerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String source;

    @Before
    public void makeVideo() throws Exception {
        source = new File(tmp.getRoot(), "in.mp4").getAbsolutePath();
        // The lavfi testsrc source generates 20 s of 64x48 video at 10 frames a second, with no
        // input file needed. -y overwrites the file and -loglevel error keeps the output that
        // run() returns short.
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=20:size=64x48:rate=10",
                "-c:v", "mpeg4", source);
        // TrimmerActivity asks the player for the duration by the path and by its file:// Uri.
        register(source);
        register(Uri.fromFile(new File(source)).toString());
    }

    private static void register(String dataSource) {
        // MediaInfo(20000, 0) gives a 20000 ms duration and no preparation delay, so a prepare on
        // this source completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dataSource), new ShadowMediaPlayer.MediaInfo(20000, 0));
    }

    /**
     * The thumbnail path and pic_status are expected back unchanged in the result intent after a
     * successful trim.
     */
    private static TrimmerActivity start(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimmerActivity.class)
                .putExtra("selected_video_path", path)
                .putExtra("selected_video_thumbnail_path", "/thumbs/t1.jpg")
                .putExtra("pic_status", "2");
        return Robolectric.buildActivity(TrimmerActivity.class, intent).setup().get();
    }

    /**
     * All three events share the same down time and run 50 ms apart at the bar's vertical middle,
     * so the bar sees one press, one move and one release.
     */
    private static void drag(RangeSeekBar bar, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    private static void waitFinishing(final Activity activity) throws Exception {
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    @Test
    public void spanUpTo15sIsTrimmedAndReturned() throws Exception {
        TrimmerActivity activity = start(source);
        RangeSeekBar bar = (RangeSeekBar) activity.findViewById(R.id.trimmer_range_seekbar);
        assertEquals(20000, bar.getSelectedMaxValue());
        // If x maps linearly onto 0..20000 ms, the right thumb moves to about 12000 ms and the
        // left thumb to about 3000 ms, a span of about 9000 ms. The assertion bounds leave slack
        // for how the bar turns pixels into values.
        drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.6f);
        drag(bar, 1, bar.getWidth() * 0.15f);
        int startMs = bar.getSelectedMinValue(), endMs = bar.getSelectedMaxValue();
        assertTrue(startMs > 1000 && endMs < 14000 && endMs - startMs > 8000);
        TextView span = (TextView) activity.findViewById(R.id.trimmer_span_tv);
        // The span label must show the end second as 00:SS; for example, an endMs of 12000 gives
        // "00:12".
        assertTrue(span.isShown() && span.getText().toString().contains(String.format("00:%02d", endMs / 1000)));

        activity.findViewById(R.id.trimmer_save_btn).performClick();
        waitFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals("/thumbs/t1.jpg", data.getStringExtra("selected_video_thumbnail_path"));
        assertEquals("2", data.getStringExtra("pic_status"));
        File out = new File(data.getStringExtra("selected_video_path"));
        // The trimmed file must be a real file smaller than the 20 s source.
        assertTrue(out.isFile() && out.length() < new File(source).length());
        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "csv=p=0", out.getPath()).trim());
        // The command cuts whole seconds: -ss start/1000 and -to (end - start)/1000.
        assertEquals((endMs - startMs) / 1000, seconds, 1.0);
        out.delete();
    }

    @Test
    public void spanOver15sOnlyAlerts() throws Exception {
        TrimmerActivity activity = start(source);
        // The whole 20 s video is selected at first.
        activity.findViewById(R.id.trimmer_save_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.alert_please_select_video_with_limit),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.isFinishing());
        // listFiles gives null when the trim directory does not exist; that counts as zero files,
        // the same as an empty directory.
        File[] trimmed = AppUtils.createTrimVideoDirectory(activity).listFiles();
        assertEquals(0, trimmed == null ? 0 : trimmed.length);
    }

    @Test
    public void durationPlayersAreReleasedAndAnUnreadableVideoStillOpens() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener records every created player's shadow in creation order, which the state
        // checks below rely on.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start(source);
        // the first two players only tell the duration; the trimmer view's own one plays
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
        // No MediaInfo is registered for missing.mp4, so no duration can be read for it; the
        // activity is still expected to stay open.
        assertFalse(start(new File(tmp.getRoot(), "missing.mp4").getPath()).isFinishing());
    }

    @Test
    public void failedTranscodeGivesCanceled() throws Exception {
        File bad = tmp.newFile("bad.mp4");
        Files.write(bad.toPath(), "not a video".getBytes("UTF-8"));
        // The text file is registered with a 20000 ms duration, so the activity accepts it and
        // only ffmpeg's failure decides the result.
        register(bad.getPath());
        register(Uri.fromFile(bad).toString());
        TrimmerActivity activity = start(bad.getPath());
        RangeSeekBar bar = (RangeSeekBar) activity.findViewById(R.id.trimmer_range_seekbar);
        // Only the right thumb moves, to about 12000 ms, which keeps the span under 15 s so that
        // save goes on to the transcode.
        drag(bar, bar.getWidth() - 1, bar.getWidth() * 0.6f);
        activity.findViewById(R.id.trimmer_save_btn).performClick();
        waitFinishing(activity);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void emptyPathGivesCanceled() throws Exception {
        register("");
        TrimmerActivity activity = start("");
        // Although the full 20 s span is selected, the expectation is an immediate cancel with no
        // alert, so an empty path must be judged before the length limit.
        activity.findViewById(R.id.trimmer_save_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void cancelFinishes() throws Exception {
        TrimmerActivity activity = start(source);
        activity.findViewById(R.id.trimmer_cancel_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout, so one stream carries all of the command's output.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            byte[] buf = new byte[4096];
            // The output is drained before waitFor, so a full pipe cannot stall the child process;
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
        }
        // On a nonzero exit, the command's output becomes the failure message.
        assertEquals(bytes.toString("UTF-8"), 0, p.waitFor());
        return bytes.toString("UTF-8");
    }
}
