/*
 * Tests the SearchResult activity after SearchScreenTest.prepare has logged a user in and set a
 * location fix. The tests read rows through sr_arraylist and through freshly built adapter views,
 * and drive blocking, chat requests, the photo slider, the black theme, offline start and reloads.
 * Each open waits until pDialog is null, which the tests treat as the load being finished. Later
 * checks poll with idleUntil until both that and the expected list state hold. The helpers alert,
 * col and prepare are imported statically from SearchScreenTest.
 */
package com.melmevo.m2.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.melmevo.R;
import com.melmevo.TestSupport;
import com.melmevo.helper.SessionManager;
import com.melmevo.helper.ThemeSessionManager;
import com.melmevo.volley.adapters.ExpSearcResultAdapter;
import com.melmevo.volley.models.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.melmevo.m2.home.SearchScreenTest.*;
import static com.melmevo.TestSupport.idleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** SearchResult against the stand-in server, with the fix at alice's spot in London. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultTest {

    static SearchResult open(String user) throws Exception {
        // prepare runs first, so the session and the location fix exist when setup builds the
        // activity.
        prepare(user);
        SearchResult r = Robolectric.buildActivity(SearchResult.class).setup().get();
        idleUntil(() -> r.pDialog == null);
        return r;
    }

    static View row(SearchResult r, int pos) {
        // Passing null as convertView makes a new row view from current data, so the row reflects
        // the list without any layout pass.
        return r.srAdapter.getView(pos, null, r.sr_listview);
    }

    static void layout(Activity a) {
        // Measures and lays out the window at 480x1600, so list and recycler children exist for
        // getChildAt.
        View d = a.getWindow().getDecorView();
        d.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 1600);
    }

    @Test
    public void rowsWithDistancesAndBlockedHiddenUnlessShown() throws Exception {
        SearchResult r = open("bob");
        // Rows are expected in ascending distance order, and the distance column must match the
        // names position by position.
        assertEquals(Arrays.asList("alice", "erin", "carla", "dev"), col(r, "screen_name"));
        assertEquals(Arrays.asList("0.0", "0.7", "170.5", "343.6"), col(r, "distance"));
        View v = row(r, 1);
        assertEquals("0.7", ((TextView) v.findViewById(R.id.sr_item_distance_tv)).getText().toString());
        // The row is opened first; the block button is then tapped on a newly built view of the
        // same row, which leaves three rows.
        v.performClick();
        row(r, 1).findViewById(R.id.sr_item_block_btn).performClick();
        idleUntil(() -> r.pDialog == null && col(r, "screen_name").equals(Arrays.asList("alice", "carla", "dev")));
        // With the show-blocked flag set to "1", the broadcast reload brings the blocked user back
        // at position 1 with block_status "1".
        new SessionManager(r).setShowBlockedStatus("1");
        LocalBroadcastManager.getInstance(r).sendBroadcast(new Intent("com.melmevo.m2.home.SearchResult")); // reloads
        idleUntil(() -> r.pDialog == null && col(r, "block_status").equals(Arrays.asList("0", "1", "0", "0")));
        // A second argument of "0" clears the block, so every row returns to block_status "0".
        r.blockRequest("5", "0");
        idleUntil(() -> r.pDialog == null && col(r, "block_status").equals(Arrays.asList("0", "0", "0", "0")));
    }

    @Test
    public void openedRowShowsPhotosAndTapOpensSlider() throws Exception {
        SearchResult r = open("bob");
        layout(r);
        // Layout before the click makes child 0 exist, and layout again after it lays out the
        // opened row's ViewPager.
        r.sr_listview.getChildAt(0).performClick();
        layout(r);
        ViewPager vp = r.sr_listview.getChildAt(0).findViewById(R.id.sr_item_viewpager);
        assertEquals(3, vp.getAdapter().getCount());
        // Tapping page 1 starts FullImageSlider at item 1 and passes the whole image list; entry 2
        // is the third picture.
        vp.getChildAt(1).findViewById(R.id.item_search_viewpager_profile_iv).performClick();
        FullImageSlider f = Robolectric.buildActivity(FullImageSlider.class, shadowOf(r).getNextStartedActivity()).setup().get();
        assertEquals(1, f.viewPager.getCurrentItem());
        assertEquals("https://app.matchfinder.example/img/alice3.png", f.image_list.get(2));
        // The back control is expected to start SearchScreen.
        r.back_ll.performClick();
        assertEquals(SearchScreen.class.getName(), shadowOf(r).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chatChecksVersionThenRequestsOrAsksForUpdate() throws Exception {
        SearchResult r = open("bob");
        // Opening row 2 and tapping chat should show the sent alert and set chatstatus "1" only at
        // position 2.
        row(r, 2).performClick();
        row(r, 2).findViewById(R.id.sr_item_chat_btn).performClick();
        idleUntil(() -> alert().equals("Chat request sent") && col(r, "chatstatus").equals(Arrays.asList("0", "0", "1", "0")));
        // Lowering the installed versionName makes the version check fail, so the same tap now
        // asks for an update.
        shadowOf(r.getPackageManager()).getInternalMutablePackageInfo(r.getPackageName()).versionName = "0.9";
        row(r, 2).performClick();
        row(r, 2).findViewById(R.id.sr_item_chat_btn).performClick();
        idleUntil(() -> alert().equals("Please update the app to chat"));
    }

    @Test
    public void chatStripOpensChatRoom() throws Exception {
        SearchResult r = open("alice");
        // Waits for the multi-user strip to hold one entry before layout, so the recycler has a
        // child to click.
        idleUntil(() -> r.multiuser_list.size() == 1);
        layout(r);
        ((ViewGroup) r.findViewById(R.id.searchresult_rcv)).getChildAt(0).performClick();
        Intent i = shadowOf(r).getNextStartedActivity();
        assertEquals("com.melmevo.m3.chat.ChatRoom", i.getComponent().getClassName());
        // The three extras are joined with "/" so one assert checks token, user id and screen name
        // together.
        assertEquals("c1_2/2/bob", i.getStringExtra("ctoken") + "/" + i.getStringExtra("userid") + "/" + i.getStringExtra("chatuser_screen_name"));
    }

    @Test
    public void blackThemeAndOfflinePostsNothing() throws Exception {
        // setUIchecked(false) selects the black theme, which the test checks as a black background
        // and a 10 top margin on the list.
        new ThemeSessionManager(RuntimeEnvironment.getApplication()).setUIchecked(false);
        SearchResult r = open("bob");
        assertEquals(r.getResources().getColor(R.color.black), ((ColorDrawable) r.sr_mainbg_ll.getBackground()).getColor());
        assertEquals(10, ((LinearLayout.LayoutParams) r.sr_listview.getLayoutParams()).topMargin);

        // With no active network, a second activity shows the no-network alert and never creates a
        // progress dialog.
        shadowOf((ConnectivityManager) r.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SearchResult o = Robolectric.buildActivity(SearchResult.class).setup().get();
        assertEquals(r.getString(R.string.nonet_msg), alert());
        assertNull(o.pDialog); // searchRelishes never ran
    }

    @Test
    public void reloadWhileLoadingKeepsOneDialogTheListInStepAndTheQueue() throws Exception {
        SearchResult r = open("bob");
        layout(r);
        int threads = TestSupport.volleyThreads();
        // init runs twice while a load may be in flight. After the first call, the laid-out list
        // must show no stale rows. After the second, the load must end with exactly four rows, no
        // dialog still showing and the same Volley thread count.
        r.init();
        layout(r);
        assertEquals(0, r.sr_listview.getChildCount()); // the cleared list was told: no stale rows
        r.init();
        idleUntil(() -> r.pDialog == null && r.sr_arraylist.size() == 4);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing());
        }
        assertEquals(threads, TestSupport.volleyThreads());
    }

    @Test
    public void expandableAdapterButtonsReachSearchResult() throws Exception {
        SearchResult r = open("bob");
        // Builds the expandable adapter directly: two parent models and two child models, the
        // second parent with an empty picture URL.
        ExpSearcResultAdapter a = new ExpSearcResultAdapter(r, Arrays.asList(new SearchResultParentModel("alice", "0.0", "F", "https://app.matchfinder.example/img/alice1.png"),
                new SearchResultParentModel("carla", "170.5", "F", "")),
                Arrays.asList(new SearchResultChildModel("29", "Asian", "1"), new SearchResultChildModel("24", "Hispanic", "3")));
        View header = a.getGroupView(0, false, null, null);
        NetworkImageView pic = header.findViewById(R.id.sr_header_profile_pic_iv);
        assertEquals("https://app.matchfinder.example/img/alice1.png", ReflectionHelpers.getField(pic, "mUrl"));
        // header is passed back as convertView, so its NetworkImageView is reused, and its private
        // mUrl, read by reflection, must drop to null instead of keeping the first URL.
        a.getGroupView(1, false, header, null); // recycled for carla, who has no picture
        assertEquals("carla", ((TextView) header.findViewById(R.id.sr_header_screenname_tv)).getText().toString());
        assertNull(ReflectionHelpers.getField(pic, "mUrl"));
        assertEquals(1, a.getChildrenCount(1));
        View c = a.getChildView(1, 0, true, null, null);
        assertEquals("24", ((TextView) c.findViewById(R.id.sr_exp_cc_age_tv)).getText().toString());
        c.findViewById(R.id.sr_exp_cc_lets_chat_btn).performClick();
        idleUntil(() -> alert().equals("Chat request sent"));
        // Blocking from the child view removes that user, leaving three rows; unblocking "3"
        // restores four.
        c.findViewById(R.id.sr_exp_cc_block_btn).performClick();
        idleUntil(() -> r.pDialog == null && col(r, "screen_name").equals(Arrays.asList("alice", "erin", "dev")));
        r.blockRequest("3", "0");
        idleUntil(() -> r.pDialog == null && r.sr_arraylist.size() == 4);
    }
}
