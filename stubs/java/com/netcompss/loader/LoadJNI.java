// Stand-in for the ffmpeg4android native library's LoadJNI (com.netcompss), which can't be had here: runs Debian's ffmpeg.
package com.netcompss.loader;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoadJNI {

    private static final String TAG = "ffmpeg4android";

    /** Runs ffmpeg with the args in workFolder, its output in workFolder/vk.log, then appends the status line. */
    public void run(String[] args, String workFolder, Context ctx) {
        File folder = new File(workFolder);
        File log = new File(folder, "vk.log");
        List<String> command = new ArrayList<String>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        boolean ok = false;
        try {
            Process process = new ProcessBuilder(command).directory(folder).redirectErrorStream(true)
                    .redirectOutput(log).start();
            process.getOutputStream().close();
            ok = process.waitFor() == 0;
        } catch (IOException e) {
            Log.e(TAG, "ffmpeg could not run", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        try (Writer out = new FileWriter(log, true)) {
            out.write("\nTranscoding Status: " + (ok ? "Finished OK" : "Failed") + "\n");
        } catch (IOException e) {
            Log.e(TAG, "vk.log not written", e);
        }
    }
}
