/*
 * Tests SearchScreen's age and ethnicity lists, the country and city picker activities, and the
 * search button that starts SearchResult; it also holds static helpers that SearchResultTest
 * imports. prepare logs a user in, grants location, sets a fix, enables GPS and resets the static
 * ethnicities_status array. Each search waits for the started SearchResult, builds it from the
 * recorded intent and waits until its pDialog is null. Picker results are delivered back by hand
 * with receiveResult.
 */
package com.melmevo.m2.home;

import android.app.*;
import android.content.*;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import static com.melmevo.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SearchScreen, the pickers and the SearchResult it opens (as erin, at alice's spot). */
@RunWith(RobolectricTestRunner.class)
public class SearchScreenTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = prepare("erin");
    }

    static Application prepare(String user) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.loginAs(app, user);
        TestSupport.grantLocation(app);
        TestSupport.setFix(51.5074, -0.1278);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // ethnicities_status is static, so ticks from an earlier screen or test would carry into
        // the next search without this reset.
        Arrays.fill(SearchScreen.ethnicities_status, "0");
        return app;
    }

    static String alert() {
        // Returns "" before any alert exists, so idleUntil conditions comparing alert() can run
        // from the start.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? "" : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static List<String> col(SearchResult r, String key) {
        List<String> values = new ArrayList<String>();
        // Reads one key from each row map in list order; every value is cast to String.
        for (HashMap<String, Object> row : r.sr_arraylist) {
            values.add((String) row.get(key));
        }
        return values;
    }

    static void tap(ListView lv, int pos, int id) {
        // Clicks a child of a freshly built row view, then idles 20 ms so the handler's posted
        // work runs.
        lv.getAdapter().getView(pos, null, lv).findViewById(id).performClick();
        shadowOf(lv.getContext().getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    SearchResult search(SearchScreen s) throws Exception {
        s.search_btn.performClick();
        // The start happens asynchronously after the click; peek leaves the intent queued so
        // getNextStartedActivity can take it next.
        idleUntil(() -> shadowOf(s).peekNextStartedActivity() != null);
        SearchResult r = Robolectric.buildActivity(SearchResult.class, shadowOf(s).getNextStartedActivity()).setup().get();
        idleUntil(() -> r.pDialog == null);
        return r;
    }

    void pick(SearchScreen s, View picker, int row) throws Exception {
        picker.performClick();
        Intent i = shadowOf(s).peekNextStartedActivityForResult().intent;
        // The picker's class is taken from the intent, so the same helper works for both the
        // country and the city picker.
        Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
        ListView lv = a.findViewById(R.id.picker_list_lv);
        idleUntil(() -> lv.getAdapter().getCount() == 2);
        tap(lv, row, R.id.ethnicity_item_rl);
        // Tapping a row must finish the picker; its result code and intent are then handed back to
        // SearchScreen.
        assertTrue(a.isFinishing());
        shadowOf(s).receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    @Test
    public void ageAndEthnicityFiltersAndTranslatedEmptyAnswer() throws Exception {
        SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        tap(s.age_lv, 1, R.id.search_screen_item_name_tv);
        // Ethnicity row 0 is All, which combined with age row 1 gives two matches.
        tap(s.ethnicity_lv, 0, R.id.search_screen_item_rl); // All
        assertEquals("Age: 26-35", s.age_tv.getText().toString());
        assertEquals(Arrays.asList("alice", "bob"), col(search(s), "screen_name"));

        // Reset before building a new screen, because static ticks outlive the old activity.
        Arrays.fill(SearchScreen.ethnicities_status, "0");
        s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        tap(s.ethnicity_lv, 5, R.id.search_screen_item_rl); // Indian, any age
        assertEquals(Arrays.asList("dev"), col(search(s), "screen_name"));

        // A second tap on row 5 unticks it, leaving no ethnicity and so an empty result.
        tap(s.ethnicity_lv, 5, R.id.search_screen_item_rl); // none
        SearchResult r = search(s);
        String first = app.getString(R.string.sr_nosearchfound);
        assertEquals(View.VISIBLE, r.no_results.getVisibility());
        assertEquals(first, r.no_results.getText().toString());
        // Language type "2" makes the refresh load the no-results string from another resource
        // folder, so the text differs but still equals the resource as now resolved.
        new ThemeSessionManager(app).setLangType("2");
        r.refresh_ll.performClick();
        idleUntil(() -> r.pDialog == null);
        assertNotEquals(first, r.no_results.getText().toString());
        assertEquals(r.getString(R.string.sr_nosearchfound), r.no_results.getText().toString()); // now from values-zz

        tap(s.ethnicity_lv, 0, R.id.search_screen_item_rl); // All again
        search(s);
        // After All is ticked again, refreshing the earlier empty SearchResult shows the list and
        // hides the empty text.
        r.refresh_ll.performClick(); // the empty screen finds results again
        idleUntil(() -> r.pDialog == null);
        assertEquals(View.VISIBLE, r.sr_listview.getVisibility());
        assertEquals(View.GONE, r.no_results.getVisibility());
    }

    @Test
    public void countryAndCityPickersFilterResults() throws Exception {
        SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        tap(s.ethnicity_lv, 0, R.id.search_screen_item_rl);
        pick(s, s.country_tv, 1);
        assertEquals("France", s.country_tv.getText().toString());
        assertEquals(Arrays.asList("dev"), col(search(s), "screen_name"));
        pick(s, s.country_tv, 0);
        pick(s, s.city_tv, 1);
        assertEquals("Bristol", s.city_tv.getText().toString());
        SessionManager session = new SessionManager(app);
        // Country row 0 and city row 1 are expected to store countryID 1 and cityID 12 in the
        // session.
        assertEquals("1/12", session.getStringData("countryID") + "/" + session.getStringData("cityID"));
        assertEquals(Arrays.asList("carla"), col(search(s), "screen_name"));
        s.editprofile_btn.performClick();
        assertEquals(EditProfile.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedOrOfflineSearchStaysOnScreen() throws Exception {
        // Replaces the session with a token the server rejects, so the search shows "Invalid
        // session" and starts nothing.
        new SessionManager(app).createLoginSession("erin", "erin123", "d", "bad-token", "", "", "");
        SearchScreen s = Robolectric.buildActivity(SearchScreen.class).setup().get();
        s.search_btn.performClick();
        idleUntil(() -> alert().equals("Invalid session"));
        assertNull(shadowOf(s).getNextStartedActivity());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Counts dialogs shown so far, so the offline tap can be shown to add exactly one.
        int shown = ShadowDialog.getShownDialogs().size();
        s.search_btn.performClick();
        shadowOf(s.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.nonet_msg), alert());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // only the alert: no progress dialog, nothing posted
        assertNull(shadowOf(s).getNextStartedActivity());
    }
}
