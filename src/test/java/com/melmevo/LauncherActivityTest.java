/*
 * Robolectric tests of LauncherActivity. With location permission granted, a launch starts
 * PlayLocation and then LocationUpdateService, opens one next activity and finishes. When logged
 * out it opens Welcome and no alarm is set. When logged in it opens SearchScreen and schedules a
 * one-minute repeating alarm for AlaramService. Without permission it asks once for fine location
 * and starts nothing, and a refusal finishes it without asking again.
 */
package com.melmevo;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.melmevo.helper.AlaramService;
import com.melmevo.helper.SessionManager;
import com.melmevo.m1.user.Welcome;
import com.melmevo.m2.home.SearchScreen;
import com.melmevo.services.LocationUpdateService;
import com.melmevo.services.PlayLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Robolectric gives each test a fresh application, so sessions and service queues do not carry
     * over from one test to the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The app's own services started so far (the Facebook SDK also binds a Play services one). */
    private List<String> startedServices() {
        List<String> names = new ArrayList<String>();
        // getNextStartedService removes each intent it returns, so this drains the queue. A later
        // call sees only services started after it.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getComponent() != null) {
                names.add(service.getComponent().getClassName());
            }
        }
        return names;
    }

    private Intent launchAndWait() throws Exception {
        // Permission is set up before the activity is built, so the launcher takes its permitted
        // path.
        TestSupport.grantLocation(app);
        // setup() runs the activity through create, start and resume.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        final ShadowApplication shadowApp = shadowOf(app);
        // Checks the exact order and count of started services; the call also empties the queue.
        assertEquals(Arrays.asList(PlayLocation.class.getName(), LocationUpdateService.class.getName()), startedServices());
        // A one-element array lets the anonymous Callable pass the captured intent back out.
        final Intent[] next = new Intent[1];
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowApp.getNextStartedActivity();
                return next[0] != null;
            }
        });
        // The launcher must finish itself once it hands off.
        assertEquals(true, launcher.isFinishing());
        return next[0];
    }

    @Test
    public void loggedOutOpensWelcomeAndCancelsAlarms() throws Exception {
        Intent next = launchAndWait();
        assertEquals(Welcome.class.getName(), next.getComponent().getClassName());
        // A logged-out launch leaves no alarm scheduled.
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void loggedInOpensSearchScreenAndSchedulesTheReport() throws Exception {
        // A login is stored before launch so the launcher sees a logged-in session.
        new SessionManager(app).createLoginSession("alice", "alice123", "dev", "token", "", "", "");
        Intent next = launchAndWait();
        assertEquals(SearchScreen.class.getName(), next.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The interval is 60000 ms, so the alarm repeats every minute.
        assertEquals(60000, alarm.getIntervalMs());
        // The alarm's PendingIntent must target AlaramService.
        assertEquals(AlaramService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void withoutPermissionItAsksOnceAndARefusalCloses() throws Exception {
        // No permission is granted here, so the launcher has to request it.
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        // Real time passes so any delayed work posted during launch comes due. Idling the main
        // looper then runs it before the asserts.
        Thread.sleep(2200);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Collections.<String>emptyList(), startedServices());
        // The permission request is the only activity started; nothing else follows it.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Simulates the user refusing the request.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Pausing and resuming checks that coming back to the activity does not ask again.
        controller.pause().resume();
        // The same request object means no new request was recorded.
        assertSame(request, shadowOf(launcher).getLastRequestedPermission()); // not asked again
        assertTrue(launcher.isFinishing());
    }
}
