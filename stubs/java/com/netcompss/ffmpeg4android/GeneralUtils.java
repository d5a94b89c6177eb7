// Stand-in for the ffmpeg4android native library's GeneralUtils (com.netcompss), which can't be had here.
package com.netcompss.ffmpeg4android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class GeneralUtils {

    private static final String TAG = "ffmpeg4android";

    public static String getVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isStream(String path) {
        String p = path.toLowerCase();
        return p.startsWith("rtsp:") || p.startsWith("http:") || p.startsWith("https:")
                || p.startsWith("udp:") || p.startsWith("rtmp:");
    }

    public static boolean deleteFileUtil(String path) {
        return new File(path).delete();
    }

    /** Splits a command line on whitespace into ffmpeg's arguments. */
    public static String[] utilConvertToComplex(String command) {
        return command.trim().split("\\s+");
    }

    /** Copies the file into the folder (made if missing) when the file exists. */
    public static void copyFileToFolder(String filePath, String folderPath) {
        File file = new File(filePath);
        File folder = new File(folderPath);
        if (!file.isFile() || !(folder.isDirectory() || folder.mkdirs())) {
            return;
        }
        try (InputStream in = new FileInputStream(file);
             OutputStream out = new FileOutputStream(new File(folder, file.getName()))) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "copyFileToFolder failed", e);
        }
    }

    /** The log's last "Transcoding Status:" line, or "Transcoding Status: Failed" when it has none. */
    public static String getReturnCodeFromLog(String logPath) {
        String status = "Transcoding Status: Failed";
        try (BufferedReader reader = new BufferedReader(new FileReader(logPath))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.startsWith("Transcoding Status:")) {
                    status = line.trim();
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "getReturnCodeFromLog: " + e.getMessage());
        }
        return status;
    }
}
