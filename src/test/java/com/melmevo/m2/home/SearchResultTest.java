package com.melmevo.m2.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.SessionManager1;
import com.melmevo.volley.adapters.ExpSearcResultAdapter;
import com.melmevo.volley.models.SearchResultChildModel;
import com.melmevo.volley.models.SearchResultParentModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.melmevo.m2.home.SearchScreenTest.alert;
import static com.melmevo.m2.home.SearchScreenTest.names;
import static com.melmevo.m2.home.SearchScreenTest.prepare;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 4 through SearchResult against the stand-in server (fix at alice's spot in London). */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    static SearchResult open(String user) throws Exception {
        prepare(user);
        SearchResult r = Robolectric.buildActivity(SearchResult.class).setup().get();
        TestSupport.idleUntil(() -> r.pDialog == null);
        return r;
    }

    static View row(SearchResult r, int pos) {
        return r.srAdapter.getView(pos, null, r.sr_listview);
    }

    static void layout(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 1600);
    }

    static double km(double lat, double lon) {
        double dLat = Math.toRadians(lat - 51.5074), dLon = Math.toRadians(lon + 0.1278);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(51.5074)) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    @Test
    public void rowsWithDistancesAndBlockHidesUnlessShowBlocked() throws Exception {
        SearchResult r = open("bob");
        assertEquals(Arrays.asList("alice", "erin", "carla", "dev"), names(r));
        double[] at = {51.5074, -0.1278, 51.5090, -0.1180, 51.4545, -2.5879, 48.8566, 2.3522};
        for (int i = 0; i < 4; i++) {
            assertEquals(km(at[2 * i], at[2 * i + 1]), Double.parseDouble((String) r.sr_arraylist.get(i).get("distance")), 0.06);
        }
        View v = row(r, 1);
        assertEquals("erin", ((TextView) v.findViewById(R.id.sr_item_screenname_tv)).getText().toString());
        assertEquals(r.sr_arraylist.get(1).get("distance"), ((TextView) v.findViewById(R.id.sr_item_distance_tv)).getText().toString());
        v.performClick();
        row(r, 1).findViewById(R.id.sr_item_block_btn).performClick();
        TestSupport.idleUntil(() -> r.pDialog == null && names(r).equals(Arrays.asList("alice", "carla", "dev")));
        new SessionManager(r).setShowBlockedStatus("1");
        r.refresh_ll.performClick();
        TestSupport.idleUntil(() -> r.pDialog == null && names(r).size() == 4);
        assertEquals("1", r.sr_arraylist.get(1).get("block_status"));
        r.blockRequest("5", "0");
        TestSupport.idleUntil(() -> r.pDialog == null && "0".equals(r.sr_arraylist.isEmpty() ? "" : r.sr_arraylist.get(1).get("block_status")));
    }

    @Test
    public void openedRowShowsPhotosAndTapOpensSlider() throws Exception {
        SearchResult r = open("bob");
        layout(r);
        r.sr_listview.getChildAt(0).performClick();
        layout(r);
        ViewPager vp = r.sr_listview.getChildAt(0).findViewById(R.id.sr_item_viewpager);
        assertEquals(3, vp.getAdapter().getCount());
        vp.getChildAt(1).findViewById(R.id.item_search_viewpager_profile_iv).performClick();
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals(1, i.getIntExtra("imagepos", -1));
        FullImageSlider f = Robolectric.buildActivity(FullImageSlider.class, i).setup().get();
        assertEquals(1, f.viewPager.getCurrentItem());
        assertEquals("https://app.matchfinder.example/img/alice3.png", f.image_list.get(2));
    }

    @Test
    public void chatChecksVersionThenRequestsOrAsksForUpdate() throws Exception {
        SearchResult r = open("bob");
        row(r, 2).performClick();
        row(r, 2).findViewById(R.id.sr_item_chat_btn).performClick();
        TestSupport.idleUntil(() -> alert().equals("Chat request sent") && r.sr_arraylist.size() == 4 && "1".equals(r.sr_arraylist.get(2).get("chatstatus")));
        shadowOf(r.getPackageManager()).getInternalMutablePackageInfo(r.getPackageName()).versionName = "0.9";
        row(r, 2).performClick();
        row(r, 2).findViewById(R.id.sr_item_chat_btn).performClick();
        TestSupport.idleUntil(() -> alert().equals("Please update the app to chat"));
    }

    @Test
    public void chatStripOpensChatRoom() throws Exception {
        SearchResult r = open("alice");
        TestSupport.idleUntil(() -> r.multiuser_list.size() == 1);
        RecyclerView rv = r.findViewById(R.id.searchresult_rcv);
        assertEquals(View.VISIBLE, rv.getVisibility());
        layout(r);
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals("com.melmevo.m3.chat.ChatRoom", i.getComponent().getClassName());
        assertEquals("c1_2/2/bob", i.getStringExtra("ctoken") + "/" + i.getStringExtra("userid") + "/" + i.getStringExtra("chatuser_screen_name"));
    }

    @Test
    public void refreshBroadcastReloadAndBackOpensSearchScreen() throws Exception {
        SearchResult r = open("bob");
        for (int k = 0; k < 2; k++) {
            Object first = r.sr_arraylist.get(0);
            if (k == 0) {
                r.refresh_ll.performClick();
            } else {
                LocalBroadcastManager.getInstance(r).sendBroadcast(new Intent("com.melmevo.m2.home.SearchResult"));
            }
            TestSupport.idleUntil(() -> r.pDialog == null && r.sr_arraylist.size() == 4 && r.sr_arraylist.get(0) != first);
        }
        r.back_ll.performClick();
        assertEquals(SearchScreen.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void blackThemeAndOfflinePostsNothing() throws Exception {
        new SessionManager1(RuntimeEnvironment.getApplication()).setUIchecked(false);
        SearchResult r = open("bob");
        assertEquals(r.getResources().getColor(R.color.black), ((ColorDrawable) r.sr_mainbg_ll.getBackground()).getColor());
        assertEquals(10, ((LinearLayout.LayoutParams) r.sr_listview.getLayoutParams()).topMargin);

        shadowOf((ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchResult o = Robolectric.buildActivity(SearchResult.class).setup().get();
        assertEquals(r.getString(R.string.nonet_msg), alert());
        assertNull(o.pDialog); // searchRelishes (which shows it) never ran
        assertTrue(o.sr_arraylist.isEmpty());
    }

    @Test
    public void expandableAdapterButtonsReachSearchResult() throws Exception {
        SearchResult r = open("bob");
        ExpSearcResultAdapter a = new ExpSearcResultAdapter(r, Arrays.asList(new SearchResultParentModel("carla", "171.0", "F", "")),
                Arrays.asList(new SearchResultChildModel("24", "Hispanic", "3")));
        assertEquals("carla", ((TextView) a.getGroupView(0, false, null, null).findViewById(R.id.sr_header_screenname_tv)).getText().toString());
        View c = a.getChildView(0, 0, true, null, null);
        c.findViewById(R.id.sr_exp_cc_lets_chat_btn).performClick();
        TestSupport.idleUntil(() -> alert().equals("Chat request sent"));
        c.findViewById(R.id.sr_exp_cc_block_btn).performClick();
        TestSupport.idleUntil(() -> r.pDialog == null && names(r).equals(Arrays.asList("alice", "erin", "dev")));
        r.blockRequest("3", "0");
        TestSupport.idleUntil(() -> r.pDialog == null && names(r).size() == 4);
    }
}
