/*
 * Robolectric tests for the alarm-driven nearby-match report, the two location services and
 * SearchResult's periodic location refresh. Each test logs in through TestSupport where it needs
 * to, puts a fix into PlayLocation's static playlat and playlog strings, and fires the component
 * under test. It then drives the main looper, either until a session value appears or for set
 * spans of virtual time. Results are read back from SessionManager, from the badge broadcasts that
 * badgeCounts collects, and from the components' fields. Because PlayLocation's fields are static,
 * tearDown resets the fix to 0.0, 0.0, which the tests treat as no fix.
 */
package com.melmevo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;

import com.melmevo.helper.AlaramService;
import com.melmevo.helper.SessionManager;
import com.melmevo.m2.home.SearchResult;
import com.melmevo.services.LocationUpdateService;
import com.melmevo.services.PlayLocation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm report, the location services and SearchResult's 20-second updater. */
@RunWith(RobolectricTestRunner.class)
public class ReportAndLocationTest {

    /**
     * A fresh Robolectric application for each test; broadcasts and started services are read from
     * its shadow.
     */
    private Application app;
    private SessionManager session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Assertions read session values through this instance; the tests expect it to see
        // whatever the components under test store.
        session = new SessionManager(app);
        // Fine and coarse location are both granted before each test, so every test starts in the
        // state of a user who allowed location.
        TestSupport.grantLocation(app);
    }

    @After
    public void tearDown() {
        // PlayLocation's fields are static and outlive the test
        TestSupport.setFix(0.0, 0.0);
    }

    /**
     * Collects the badge_count of each badge-update broadcast sent so far, in send order, and
     * asserts that each one targets LauncherActivity. A value of -1 marks a broadcast with no
     * count extra, and an empty list means no badge was set.
     */
    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<Integer>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                assertEquals("com.melmevo.LauncherActivity", intent.getStringExtra("badge_count_class_name"));
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    /** Gives a request that was wrongly sent time to come back, then checks nothing changed. */
    private void assertNothingPosted() throws Exception {
        // Twenty-five rounds of idling, each with a 40 ms sleep, give about a second of real time
        // for a background network reply to reach the main looper before the checks run.
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(40);
        }
        // Empty strings are the expected values when nothing was stored, so any report that
        // completed would fail here.
        assertEquals("", session.getRelishes());
        assertEquals("", session.getRelishesCount());
        assertTrue(badgeCounts().isEmpty());
    }

    @Test
    public void alarmReportStoresNearbyMatchesAndSetsTheBadge() throws Exception {
        TestSupport.loginAs(app, "alice");
        TestSupport.setFix(51.5074, -0.1278);

        // onReceive returns at once and its network reply arrives later on the main looper, so the
        // test waits for the relish count to become non-empty.
        new AlaramService().onReceive(app, new Intent());
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !session.getRelishesCount().equals("");
            }
        });

        // bob and erin are within 50 km of London; carla (Bristol) and dev (Paris) are not
        List<String> ids = Arrays.asList(session.getRelishes().split(","));
        // The ids come back comma-separated, so splitting gives one entry per match, and the count
        // string is expected to equal that list size.
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(Arrays.asList("2", "5")));
        assertEquals("2", session.getRelishesCount());
        // Exactly one badge broadcast is expected, and it carries the match count 2.
        assertEquals(Arrays.asList(2), badgeCounts());

        // the next alarm reuses the app's request queue instead of starting threads of its own
        int threads = TestSupport.volleyThreads();
        // Clearing the count lets the second wait detect the new report's write rather than the
        // one left by the first.
        session.setRelishesCount("");
        new AlaramService().onReceive(app, new Intent());
        TestSupport.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !session.getRelishesCount().equals("");
            }
        });
        // An unchanged thread count shows that no new request queue, with its own four
        // dispatchers, was started.
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void alarmReportWithoutFixStartsPlayLocationAndOfflinePostsNothing() throws Exception {
        TestSupport.loginAs(app, "alice");

        // A 0.0, 0.0 fix counts as none, so the report is expected to start PlayLocation instead
        // of posting.
        TestSupport.setFix(0.0, 0.0);
        new AlaramService().onReceive(app, new Intent());
        // getNextStartedService takes the intent off the queue, so the later assertNull sees only
        // services started after this point.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PlayLocation.class.getName(), started.getComponent().getClassName());
        assertNothingPosted();

        TestSupport.setFix(51.5074, -0.1278);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline; with a valid fix, the report is then expected
        // neither to start PlayLocation nor to post.
        shadowOf(cm).setActiveNetworkInfo(null);
        new AlaramService().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
        assertNothingPosted();
    }

    /**
     * Both the wall-clock and elapsed-time stamps are set to now, so the fix carries the fields a
     * fresh provider fix has.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void locationServicesTakeTheHostsFix() {
        // Clears the static fix, so the assertions below pass only if the services write it.
        TestSupport.setFix(0.0, 0.0);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

        // PlayLocation: one fix, then it stops listening and stops itself
        ServiceController<PlayLocation> play = Robolectric.buildService(PlayLocation.class).create().startCommand(0, 0);
        // simulateLocation delivers to the listeners registered on the shadow manager, and idling
        // then runs the callbacks queued on the main looper.
        shadowOf(lm).simulateLocation(fix(51.5155, -0.141));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("51.5155", PlayLocation.playlat);
        assertEquals("-0.141", PlayLocation.playlog);
        assertEquals("51.5155", session.getLatitude());
        assertEquals("-0.141", session.getLongitude());
        // After a single fix, PlayLocation is expected to have stopped itself and removed its
        // listener.
        assertTrue(shadowOf(play.get()).isStoppedBySelf());
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // LocationUpdateService: keeps taking fixes until it is destroyed
        ServiceController<LocationUpdateService> updates = Robolectric.buildService(LocationUpdateService.class).create().startCommand(0, 0);
        shadowOf(lm).simulateLocation(fix(51.509, -0.118));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("51.509", PlayLocation.playlat);
        assertEquals("-0.118", session.getLongitude());
        // Eleven seconds of virtual time pass before the second fix, so the service gets it after
        // a gap rather than at once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        shadowOf(lm).simulateLocation(fix(51.4545, -2.5879));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("51.4545", session.getLatitude());
        assertEquals("-2.5879", PlayLocation.playlog);
        // Destroying the service must unregister its listener, which leaves the manager's listener
        // list empty.
        updates.destroy();
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void searchResultUpdaterTakesPlayLocationsFixEvery20Seconds() throws Exception {
        TestSupport.loginAs(app, "alice");
        TestSupport.setFix(0.0, 0.0);
        // The activity is built while the fix is still empty, so the first read it makes finds
        // 0.0.
        SearchResult activity = Robolectric.buildActivity(SearchResult.class).setup().get();

        // onResume called updateLocation() while there was no fix; the fix comes later
        TestSupport.setFix(51.5074, -0.1278);
        // At 19 s the activity still holds the value it read at resume; one more second reaches
        // the 20 s tick, when it copies PlayLocation's strings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        // The activity's private fields are read by reflection and hold the strings exactly as
        // PlayLocation stores them.
        assertEquals("0.0", ReflectionHelpers.getField(activity, "latitude"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("51.5074", ReflectionHelpers.getField(activity, "latitude"));
        assertEquals("-0.1278", ReflectionHelpers.getField(activity, "longitude"));

        // the updater keeps running every 20 s
        ReflectionHelpers.setField(activity, "latitude", "0.0");
        // After the field is reset by hand, another 20 s brings the fix back, which shows the
        // updater reposts itself instead of firing only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("51.5074", ReflectionHelpers.getField(activity, "latitude"));
    }
}
