package com.melmevo.m2.home;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.SessionManager1;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 3 through SearchScreen, the pickers and the SearchResult it opens (as erin, at alice's spot). */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    Application app;

    @Before
    public void setUp() {
        app = prepare("erin");
    }

    static Application prepare(String user) {
        Application app = RuntimeEnvironment.getApplication();
        try {
            TestSupport.loginAs(app, user);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        TestSupport.grantLocation(app);
        TestSupport.setFix(51.5074, -0.1278);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Arrays.fill(SearchScreen.ethnicities_status, "0");
        return app;
    }

    static String alert() {
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static List<String> names(SearchResult r) {
        List<String> names = new ArrayList<String>();
        for (HashMap<String, Object> row : r.sr_arraylist) {
            names.add((String) row.get("screen_name"));
        }
        return names;
    }

    static void tap(ListView lv, int pos, int id) {
        lv.getAdapter().getView(pos, null, lv).findViewById(id).performClick();
        shadowOf(lv.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    SearchResult search(SearchScreen s) throws Exception {
        s.search_btn.performClick();
        ShadowActivity sa = shadowOf(s);
        TestSupport.idleUntil(() -> sa.peekNextStartedActivity() != null);
        SearchResult r = Robolectric.buildActivity(SearchResult.class, sa.getNextStartedActivity()).setup().get();
        TestSupport.idleUntil(() -> r.pDialog == null);
        return r;
    }

    void pick(SearchScreen s, View picker, int row) throws Exception {
        picker.performClick();
        Intent i = shadowOf(s).peekNextStartedActivityForResult().intent;
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        ListView lv = a.findViewById(R.id.picker_list_lv);
        TestSupport.idleUntil(() -> lv.getAdapter().getCount() == 2);
        tap(lv, row, R.id.ethnicity_item_rl);
        assertTrue(a.isFinishing());
        shadowOf(s).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void ageAndEthnicityFiltersAndTranslatedEmptyAnswer() throws Exception {
        SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        tap(s.age_lv, 1, R.id.search_screen_item_name_tv);
        tap(s.ethnicity_lv, 0, R.id.search_screen_item_rl); // All
        assertEquals("Age: 26-35", s.age_tv.getText().toString());
        assertEquals(Arrays.asList("alice", "bob"), names(search(s)));

        Arrays.fill(SearchScreen.ethnicities_status, "0");
        s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        tap(s.ethnicity_lv, 5, R.id.search_screen_item_rl); // Indian, any age
        assertEquals(Arrays.asList("dev"), names(search(s)));

        tap(s.ethnicity_lv, 5, R.id.search_screen_item_rl); // none
        SearchResult r = search(s);
        assertEquals(View.VISIBLE, r.no_results.getVisibility());
        assertEquals(app.getString(R.string.sr_nosearchfound), r.no_results.getText().toString());
        new SessionManager1(app).setLangType("2");
        r.refresh_ll.performClick();
        TestSupport.idleUntil(() -> r.pDialog == null);
        Configuration zz = new Configuration(app.getResources().getConfiguration());
        zz.setLocale(new Locale("zz"));
        String second = app.createConfigurationContext(zz).getString(R.string.sr_nosearchfound);
        assertNotEquals(app.getString(R.string.sr_nosearchfound), second);
        assertEquals(second, r.no_results.getText().toString());
    }

    @Test
    public void countryAndCityPickersFilterResults() throws Exception {
        SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        tap(s.ethnicity_lv, 0, R.id.search_screen_item_rl);
        pick(s, s.country_tv, 1);
        assertEquals("France", s.country_tv.getText().toString());
        assertEquals(Arrays.asList("dev"), names(search(s)));
        pick(s, s.country_tv, 0);
        pick(s, s.city_tv, 1);
        assertEquals("Bristol", s.city_tv.getText().toString());
        SessionManager session = new SessionManager(app);
        assertEquals("1/12", session.getStringData("countryID") + "/" + session.getStringData("cityID"));
        assertEquals(Arrays.asList("carla"), names(search(s)));
        s.editprofile_btn.performClick();
        assertEquals(EditProfile.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrOfflineSearchStaysOnScreen() throws Exception {
        new SessionManager(app).createLoginSession("erin", "erin123", "d", "bad-token", "", "", "");
        SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        s.search_btn.performClick();
        TestSupport.idleUntil(() -> alert().equals("Invalid session"));
        assertNull(shadowOf(s).getNextStartedActivity());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int shown = ShadowDialog.getShownDialogs().size();
        s.search_btn.performClick();
        shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.nonet_msg), alert());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // only the alert: no progress dialog, nothing posted
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
