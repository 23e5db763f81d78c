/*
 * Exercises the Friends tab of MainActivity against the local WebServer that ServerTest starts,
 * each test first seeding users, friendships, requests or challenges with server.loadSeed. openTab
 * logs in through the server, builds MainActivity, selects the tab and keeps the fragment and its
 * activity in tab and main, where the later steps read their views. Server answers arrive on the
 * main looper, so assertions that depend on them sit inside waitFor or follow settle. Screens the
 * tab starts are taken from main's next started intent with follow, which also makes them the
 * activity that shown pauses and resumes.
 */
package com.normelor.android.iohawk.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.friends.FriendsFragment;
import com.normelor.android.iohawk.friends.FriendsInfoActivity;
import com.normelor.android.iohawk.friends.MessagesActivity;
import com.normelor.android.iohawk.friends.SearchFriendsActivity;
import com.normelor.android.iohawk.utils.MyApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Friends tab: friend list, search, requests, adding friends and a friend's profile. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest extends ServerTest {
    /**
     * Four users and two friendships: Anna is friends with Ben and Carl, and Dora has none. The
     * tests address Dora as id 4 on the server and expect Ben's id to be 2, so they rely on this
     * seed order. Tests append request and challenge lines to it.
     */
    static final String SEED = "user anna@x.io pw Anna\n"
            + "user ben@x.io pw Ben age=1990/01/01 topSpeed=5 mileage=12000\n"
            + "user carl@x.io pw Carl\nuser dora@x.io pw Dora\n"
            + "friend anna@x.io ben@x.io\nfriend anna@x.io carl@x.io\n";

    /**
     * Set by each openTab call: the Friends fragment and the MainActivity holding it, whose next
     * started screen follow reads.
     */
    FriendsFragment tab;
    Activity main;

    /** Opens the Friends tab logged in as the user. */
    ListView openTab(String email) throws Exception {
        // Login comes first because it writes the login preferences before MainActivity and the
        // tab are built.
        login(email, "pw");
        return openTab();
    }

    ListView openTab() {
        tab = (FriendsFragment) openTab(R.id.tab_friends);
        main = tab.getActivity();
        // The friend list; the tests read its rows through count and row, which ask the adapter
        // rather than the laid-out children.
        return tab.getView().findViewById(R.id.lv_contact);
    }

    @Test
    public void friendListSearchAndRequestBadge() throws Exception {
        // The pending request from Dora to Anna is what turns the top_back badge to message_info.
        server.loadSeed(SEED + "request dora@x.io anna@x.io");
        ListView lv = openTab("anna@x.io");
        waitFor(() -> count(lv) == 2);
        // Friends come in seed order, so Ben is row 0 and Carl row 1.
        assertEquals("Ben", text(row(lv, 0), R.id.friends_item_name));
        View badge = tab.getView().findViewById(R.id.top_back);
        waitFor(() -> image(badge) == R.mipmap.message_info);

        ((EditText) tab.getView().findViewById(R.id.search_friends_et)).setText("car");
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.friends_item_name).equals("Carl"));

        // The badge opens the screen that lists friend requests.
        badge.performClick();
        follow(main, MessagesActivity.class);
    }

    @Test
    public void typedSearchEndsOnTheLastText() throws Exception {
        server.loadSeed(SEED);
        ListView lv = openTab("anna@x.io");
        waitFor(() -> count(lv) == 2);
        EditText et = tab.getView().findViewById(R.id.search_friends_et);
        // Each append changes the text and starts a search; "a" still matches Carl, but "an"
        // matches nobody. The test passes only if the answer to the last text decides what shows,
        // even when an earlier answer comes later.
        et.append("a"); // Carl
        et.append("n"); // no friend
        waitFor(() -> tab.getView().findViewById(R.id.no_friends).getVisibility() == View.VISIBLE);
        assertEquals(0, count(lv));
    }

    @Test
    public void friendListEmptiedWhenBackOffline() throws Exception {
        server.loadSeed(SEED);
        ListView lv = openTab("anna@x.io");
        waitFor(() -> lv.getChildCount() == 2);
        // With no active network the app sees itself as offline.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Pausing and resuming main makes the tab reload, and the reload checks the network first.
        shown.pause().resume();
        assertEquals(main.getString(R.string.homefragment_check_network), ShadowToast.getTextOfLatestToast());
        // settle lets any late answer arrive before checking; getChildCount counts laid-out rows,
        // so it shows what the user sees.
        settle();
        assertEquals(0, lv.getChildCount());
    }

    @Test
    public void friendListLoggedOutOrEmpty() throws Exception {
        server.loadSeed(SEED);
        // Without a login call the preferences hold no user, so the tab shows no_login.
        openTab();
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_login).getVisibility());
        // The add-friends button only shows a toast while logged out.
        tab.getView().findViewById(R.id.top_info).performClick();
        assertEquals(main.getString(R.string.challenge_no_log), ShadowToast.getTextOfLatestToast());

        // Dora has neither friends nor requests, so both the no_friends view and the
        // empty-messages badge are expected.
        openTab("dora@x.io");
        waitFor(() -> tab.getView().findViewById(R.id.no_friends).getVisibility() == View.VISIBLE);
        // settle waits out the badge's answer, which the waitFor above does not check.
        settle();
        assertEquals(R.mipmap.message_nodata, image(tab.getView().findViewById(R.id.top_back)));
    }

    @Test
    public void findUsersAndSendRequest() throws Exception {
        server.loadSeed(SEED);
        openTab("anna@x.io");
        // top_info opens the user search.
        tab.getView().findViewById(R.id.top_info).performClick();
        SearchFriendsActivity s = follow(main, SearchFriendsActivity.class);
        EditText et = s.findViewById(R.id.search_friends_et);
        ListView lv = s.findViewById(R.id.add_friends_listView);
        // "x.io" matches the three other seeded users in seed order, Ben, Carl and Dora: Ben is
        // already a friend and Dora is not.
        et.setText("x.io");
        s.findViewById(R.id.search_friends_iv).performClick();
        waitFor(() -> count(lv) == 3);
        assertEquals(R.mipmap.friends, image(row(lv, 0).findViewById(R.id.add_friends_iv)));
        View add = row(lv, 2).findViewById(R.id.add_friends_iv);
        assertEquals(R.mipmap.add_friends_iv, image(add));
        add.performClick();
        // The icon turns to waiting at once, before the server answers.
        assertEquals(R.mipmap.waiting, image(add));
        waitFor(() -> s.getString(R.string.search_friends_succeed).equals(ShadowToast.getTextOfLatestToast()));
        // requestAddShow for id 4 lists the requests Dora has received, which confirms that Anna's
        // request reached the server.
        JSONArray toDora = post("friend.php", "method", "requestAddShow", "id", "4").getJSONArray("friends");
        assertEquals("Anna", toDora.getJSONObject(0).getString("nickName"));

        // the row still offers to add (its data is not updated): the server refuses a second request
        row(lv, 2).findViewById(R.id.add_friends_iv).performClick();
        waitFor(() -> "The request was already sent".equals(ShadowToast.getTextOfLatestToast()));

        Thread.sleep(2100); // the search is throttled to one in 2 s
        et.setText("nobody");
        s.findViewById(R.id.search_friends_iv).performClick();
        // A search that matches nobody shows no_results.
        waitFor(() -> s.getString(R.string.no_results).equals(ShadowToast.getTextOfLatestToast()));

        // contacts opens the messages screen from the search screen as well.
        s.findViewById(R.id.contacts).performClick();
        follow(s, MessagesActivity.class);
    }

    @Test
    public void emptySearchClearsTheUsersFound() throws Exception {
        server.loadSeed(SEED);
        openTab("anna@x.io");
        tab.getView().findViewById(R.id.top_info).performClick();
        SearchFriendsActivity s = follow(main, SearchFriendsActivity.class);
        EditText et = s.findViewById(R.id.search_friends_et);
        ListView lv = s.findViewById(R.id.add_friends_listView);
        et.setText("x.io");
        s.findViewById(R.id.search_friends_iv).performClick();
        waitFor(() -> lv.getChildCount() == 3);
        // Submitting empty text from the keyboard's search action clears the earlier results.
        et.setText("");
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> lv.getChildCount() == 0);

        Thread.sleep(2100); // the search is throttled to one in 2 s
        et.setText("x.io");
        s.findViewById(R.id.search_friends_iv).performClick();
        waitFor(() -> lv.getChildCount() == 3);
        // The search button with empty text clears them too.
        et.setText("");
        s.findViewById(R.id.search_friends_iv).performClick();
        waitFor(() -> lv.getChildCount() == 0);
    }

    @Test
    public void acceptOrRefuseFriendRequest() throws Exception {
        // Dora gets two requests, Carl's first, so row 0 is Carl's.
        server.loadSeed(SEED + "request carl@x.io dora@x.io\nrequest ben@x.io dora@x.io\n");
        openTab("dora@x.io");
        tab.getView().findViewById(R.id.top_back).performClick();
        MessagesActivity m = follow(main, MessagesActivity.class);
        ListView lv = m.findViewById(R.id.messages);
        waitFor(() -> count(lv) == 2);

        row(lv, 0).findViewById(R.id.message_accept).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's text is read through its root view, because text looks the id up under the
        // view it is given.
        assertEquals("Accept Carl's friend request?", text(d.findViewById(R.id.dialog_info).getRootView(), R.id.dialog_info));
        // OK accepts, and the accepted request leaves the list, leaving only Ben's.
        d.findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> "You and Carl are now friends".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.messages_friend_name).equals("Ben"));

        row(lv, 0).findViewById(R.id.message_accept).performClick();
        // Cancel declines; with no requests left, messages_no_info shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        waitFor(() -> "You declined Ben".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> m.findViewById(R.id.messages_no_info).getVisibility() == View.VISIBLE);

        // search for id 4 returns Dora's friends on the server: only Carl, since Ben's request was
        // declined.
        JSONArray friends = post("friend.php", "method", "search", "id", "4").getJSONArray("friends");
        assertEquals(1, friends.length());
        assertEquals("Carl", friends.getJSONObject(0).getString("nickName"));
    }

    @Test
    public void friendProfileWithFinishedChallenges() throws Exception {
        // A finished distance challenge of Anna with Ben at 9000 and Anna at 5000; Ben's profile
        // is expected to show it with ranking_one.
        server.loadSeed(SEED + "challenge distance anna@x.io 7 -100 ben@x.io:9000 anna@x.io:5000\n");
        ListView lv = openTab("anna@x.io");
        waitFor(() -> count(lv) == 2);
        // Clicking a row stores the friend's server id under friendId before the profile screen
        // starts.
        row(lv, 0).findViewById(R.id.social_item).performClick();
        assertEquals("2", MyApplication.preferences.getString("friendId", ""));
        FriendsInfoActivity f = follow(main, FriendsInfoActivity.class);
        ListView games = f.findViewById(R.id.ranking_listView);
        waitFor(() -> text(f.getWindow().getDecorView(), R.id.friends_info_name).equals("Ben") && count(games) == 1);
        // Ben's seeded mileage=12000 shows as 12.00(km) and topSpeed=5 as 18.00(km/h).
        assertEquals("12.00(km)", text(f.getWindow().getDecorView(), R.id.friends_info_odo));
        assertEquals("18.00(km/h)", text(f.getWindow().getDecorView(), R.id.friends_info_avgspeed));
        View game = row(games, 0);
        assertEquals("Distance challenge of Anna", text(game, R.id.ranking_item_name));
        assertEquals(R.mipmap.ranking_one, image(game.findViewById(R.id.item_rank_bg)));
        // back on the profile while the server fails: the emptied list shows no rows
        server.setFailing(true);
        // shown is now the profile, so this pause and resume reloads it while the server is set to
        // fail.
        shown.pause().resume();
        settle();
        assertEquals(0, games.getChildCount());
        // Reset so that Carl's profile below can load.
        server.setFailing(false);

        // Carl has finished no challenge
        row(lv, 1).findViewById(R.id.social_item).performClick();
        // The first started intent was taken by the earlier follow, so this is Carl's profile.
        FriendsInfoActivity c = follow(main, FriendsInfoActivity.class);
        waitFor(() -> c.findViewById(R.id.no_ranking).getVisibility() == View.VISIBLE);
    }
}
