/*
 * Sends a badge-count broadcast naming this package and its launcher activity; clearBadge is
 * setBadge with zero. Only launchers that listen for this action act on it, and sendBroadcast
 * gives no reply either way.
 */
package com.melmevo.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Sets the launcher icon's badge count through the launcher badge broadcast.
 */
public class BadgeUtils {

    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherClassName(context));
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    private static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        // With no launcher activity in the package, the class name is null and the broadcast still
        // goes out with it.
        if (resolveInfos.isEmpty()) {
            return null;
        }
        // When several activities match, the first one the package manager returns is used.
        return resolveInfos.get(0).activityInfo.name;
    }
}
