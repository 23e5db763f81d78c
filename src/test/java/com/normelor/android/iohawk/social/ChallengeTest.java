/*
 * Walks the Challenge tab and the screens behind it against a server loaded from a text seed. It
 * covers running challenges and their rankings, details and player profiles with cheer and taunt,
 * quitting, inviting, invitations, ended games, the ranking list, and the friends picker. Each
 * test loads a seed, logs in through ServerTest's login, opens a screen and follows the intents it
 * starts. It then checks both the UI and the server state read back with post. openTab sets the
 * shared main and tab fields, and the rest of the user state passes through
 * MyApplication.preferences, read here by pref.
 */
package com.normelor.android.iohawk.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.normelor.android.iohawk.R;
import com.normelor.android.iohawk.challenge.ChallengeActivity;
import com.normelor.android.iohawk.challenge.ChallengeAddFriendsActivity;
import com.normelor.android.iohawk.challenge.ChallengeMessageActivity;
import com.normelor.android.iohawk.challenge.ChallengeProfileActivity;
import com.normelor.android.iohawk.challenge.ChallengeRankingActivity;
import com.normelor.android.iohawk.challenge.ProgressFragment;
import com.normelor.android.iohawk.challenge.RankingActivity;
import com.normelor.android.iohawk.challenge.RecentGamesActivity;
import com.normelor.android.iohawk.utils.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Challenge tab and the screens behind it. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest extends ServerTest {
    // challenges: 1 Anna's distance (running), 2 Ben's speed (running), 3 Ben's distance (ended)
    static final String SEED = "user anna@x.io pw Anna\nuser ben@x.io pw Ben\nuser carl@x.io pw Carl\nuser dora@x.io pw Dora\n"
            + "friend anna@x.io ben@x.io\nfriend anna@x.io carl@x.io\n"
            + "challenge distance anna@x.io 7 86400 ben@x.io:9000 anna@x.io:5000\n"
            + "challenge speed ben@x.io 3 3600 anna@x.io:6\n"
            + "challenge distance ben@x.io 7 -100 anna@x.io:8000 ben@x.io:1000\n";

    /** SEED, users u5@x.io to u12@x.io (ids 5 to 12), Ben's friend U12 and Anna's challenge 4 with all twelve. */
    static String more() {
        // One loop builds two strings: user lines appended to SEED, and the player list of
        // challenge 4, which starts with Ben, Carl and Dora. For i from 5 to 12 it adds eight
        // users and eight players, so with Anna as creator the challenge has twelve people. The
        // friend line and the challenge line are appended after all user lines.
        StringBuilder seed = new StringBuilder(SEED);
        StringBuilder players = new StringBuilder("challenge distance anna@x.io 7 86400 ben@x.io carl@x.io dora@x.io");
        for (int i = 5; i <= 12; i++) {
            seed.append("user u").append(i).append("@x.io pw U").append(i).append('\n');
            players.append(" u").append(i).append("@x.io");
        }
        return seed.append("friend ben@x.io u12@x.io\n").append(players).append('\n').toString();
    }

    /**
     * Set by openTab() and used by later steps that click the main screen's buttons or follow its
     * intents; both are null until openTab runs.
     */
    Activity main;
    ProgressFragment tab;

    /** Opens the Challenge tab logged in as the user. */
    ListView openTab(String email) throws Exception {
        // Every seeded user has the password "pw", so logging in as the user makes the tab load
        // that user's challenges.
        login(email, "pw");
        return openTab();
    }

    ListView openTab() {
        tab = (ProgressFragment) openTab(R.id.tab_challenge);
        main = tab.getActivity();
        // Returns the tab's list of running challenges; callers wait on its count because rows
        // arrive from the server after the tab opens.
        return tab.getView().findViewById(R.id.challenge_subject);
    }

    /** From the Challenge tab, the ranking of the running challenge in row i. */
    ChallengeRankingActivity openRanking(String email, int i, int rows) throws Exception {
        ListView lv = openTab(email);
        // rows is the number of running challenges the seed gives the user; waiting for it ensures
        // row i exists before the click.
        waitFor(() -> count(lv) == rows);
        row(lv, i).findViewById(R.id.item_challenges).performClick();
        return follow(main, ChallengeRankingActivity.class);
    }

    /** From the ranking, the challenge's details once they are shown. */
    ChallengeActivity openDetails(ChallengeRankingActivity r) throws Exception {
        r.findViewById(R.id.top_info).performClick();
        ChallengeActivity c = follow(r, ChallengeActivity.class);
        // Waiting until the players list has rows means the details have loaded from the server.
        waitFor(() -> count(c.findViewById(R.id.challenge_player)) > 0);
        return c;
    }

    /** The user taps the list's first row (dy 0) or drags it up by dy pixels. */
    static void touch(ListView lv, int dy) {
        // All three events share down time t; the move and up follow 50 and 100 ms later at y = 10
        // - dy, so dy 0 is a tap at (10, 10) and dy 300 drags up to y = -290.
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 - dy, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 - dy, 0));
    }

    /** The friends picker for a new challenge, logged in as the user, once it lists the friends. */
    static ActivityController<ChallengeAddFriendsActivity> pickFriends(String email, int friends) throws Exception {
        login(email, "pw");
        MyApplication.preferences.edit().putString("addFriendType", "01").commit();
        ActivityController<ChallengeAddFriendsActivity> c = Robolectric.buildActivity(ChallengeAddFriendsActivity.class).setup();
        // friends is the friend count the seed gives the user, so the picker is ready once the
        // list holds that many rows.
        waitFor(() -> count(c.get().findViewById(R.id.challenge_add_friends)) == friends);
        return c;
    }

    static void add(Activity a, int i) {
        // Taps the add button in row i of the picker; a second tap on the same row unpicks that
        // friend, as friendsPickedOneAfterAnother shows.
        row(a.findViewById(R.id.challenge_add_friends), i).findViewById(R.id.add_friends).performClick();
    }

    static String pref(String key) {
        // A missing key reads as "", so a comparison with an expected value fails instead of
        // throwing.
        return MyApplication.preferences.getString(key, "");
    }

    @Test
    public void runningChallengesToRanking() throws Exception {
        server.loadSeed(SEED);
        ListView lv = openTab("anna@x.io");
        waitFor(() -> count(lv) == 2);
        assertEquals("Distance challenge by Anna", text(row(lv, 0), R.id.tv_challenges_title));
        assertEquals("Speed challenge by Ben", text(row(lv, 1), R.id.tv_challenges_title));
        // Tapping the speed row stores inChallenge 01, then the distance row stores 00 and
        // cidString 1.
        row(lv, 1).findViewById(R.id.item_challenges).performClick();
        assertEquals("01", pref("inChallenge"));
        row(lv, 0).findViewById(R.id.item_challenges).performClick();
        assertEquals("00", pref("inChallenge"));
        assertEquals("1", pref("cidString"));
        // Drops the intent started by the first tap, so follow reaches the ranking that the second
        // tap opened.
        shadowOf(main).getNextStartedActivity();
        ChallengeRankingActivity r = follow(main, ChallengeRankingActivity.class);

        ListView ranking = r.findViewById(R.id.challenge_ranking);
        waitFor(() -> count(ranking) == 2);
        View first = row(ranking, 0);
        assertEquals("Ben", text(first, R.id.ranking_item_name));
        // Ben's 9000 in the seed shows as 9.00km, two decimals, and his first place gives the
        // ranking_one badge.
        assertEquals("9.00km", text(first, R.id.ranking_item_value));
        assertEquals(R.mipmap.ranking_one, image(first.findViewById(R.id.item_rank_bg)));
        assertEquals("2", text(row(ranking, 1), R.id.ranking_item_rank));
        first.findViewById(R.id.ranking_item).performClick();
        // Tapping Ben's row stores his uid, 2 by his place in the seed, before his profile opens.
        assertEquals("2", pref("playerUid"));
        follow(r, ChallengeProfileActivity.class);
    }

    @Test
    public void runningChallengesLoggedOutOrNone() throws Exception {
        server.loadSeed(SEED);
        openTab();
        // Logged out, the tab shows no_login; Carl is in no challenge, so challenges_no_info
        // appears once the server answers.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.no_login).getVisibility());
        openTab("carl@x.io");
        waitFor(() -> tab.getView().findViewById(R.id.challenges_no_info).getVisibility() == View.VISIBLE);
    }

    @Test
    public void challengeDetailsPlayersAndProfileWithCheerAndTaunt() throws Exception {
        server.loadSeed(SEED);
        ChallengeActivity c = openDetails(openRanking("anna@x.io", 0, 2));
        View v = c.getWindow().getDecorView();
        assertEquals("Distance challenge Anna", text(v, R.id.challenge_style));
        assertEquals("2", text(v, R.id.challenge_people_count));
        assertEquals("7 days", text(v, R.id.challenge_time_count));
        // challenge_start_add is expected visible because Anna opened the challenge she created.
        assertEquals(View.VISIBLE, c.findViewById(R.id.challenge_start_add).getVisibility());
        ListView players = c.findViewById(R.id.challenge_player);
        assertEquals("Anna", text(row(players, 0), R.id.friends_item_name));
        row(players, 1).findViewById(R.id.social_item).performClick();
        ChallengeProfileActivity p = follow(c, ChallengeProfileActivity.class);
        // The profile fills in from the server, so its name is waited for; each cheer or taunt tap
        // must raise its count by one.
        waitFor(() -> text(p.getWindow().getDecorView(), R.id.player_name).equals("Ben"));
        assertEquals("Cheer(0)", text(p.getWindow().getDecorView(), R.id.profile_cheer));
        p.findViewById(R.id.profile_cheer).performClick();
        waitFor(() -> text(p.getWindow().getDecorView(), R.id.profile_cheer).equals("Cheer(1)"));
        p.findViewById(R.id.profile_taunt).performClick();
        waitFor(() -> text(p.getWindow().getDecorView(), R.id.profile_taunt).equals("Taunt(1)"));
    }

    @Test
    public void quitChallenge() throws Exception {
        server.loadSeed(SEED);
        ChallengeRankingActivity r = openRanking("ben@x.io", 0, 2);
        ChallengeActivity c = openDetails(r);
        c.findViewById(R.id.challenge_activity_quit).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Cancel must close the dialog and keep the details open; only the ok button quits.
        d.findViewById(R.id.blt_set_cancle_fix).performClick();
        assertTrue(!c.isFinishing() && !d.isShowing());
        c.findViewById(R.id.challenge_activity_quit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        // Quitting finishes both the details and the ranking behind it, and the server then counts
        // one player left in challenge 1.
        waitFor(() -> c.isFinishing() && r.isFinishing());
        assertEquals("1", post("challenge.php", "method", "seeChallengeInfo", "cid", "1").getString("count"));
    }

    @Test
    public void inviteUserIntoOwnChallenge() throws Exception {
        // The extra line adds challenge 4, Anna's speed challenge with no other players, shown as
        // row 2 of her three.
        server.loadSeed(SEED + "challenge speed anna@x.io 5 86400\n");
        ChallengeActivity c = openDetails(openRanking("anna@x.io", 2, 3));
        c.findViewById(R.id.challenge_start_add).performClick();
        assertEquals("daily speed", pref("challengeType"));
        ChallengeAddFriendsActivity a = follow(c, ChallengeAddFriendsActivity.class);
        assertEquals("Speed challenge", text(a.getWindow().getDecorView(), R.id.challenge_title));
        ListView lv = a.findViewById(R.id.challenge_add_friends);
        waitFor(() -> count(lv) == 2);
        View ben = row(lv, 0);
        assertEquals("Ben", text(ben, R.id.friends_name));
        ben.findViewById(R.id.add_friends).performClick();
        waitFor(() -> "add successfully!".equals(ShadowToast.getTextOfLatestToast()));
        // The server lists Ben's pending invitations, id 2, with challenge 4 first.
        assertEquals("4", post("challenge.php", "method", "addChallengeShow", "id", "2")
                .getJSONArray("userArrs").getJSONObject(0).getString("cid"));
        // A second tap on the same friend only brings the already-invited toast.
        row(lv, 0).findViewById(R.id.add_friends).performClick();
        waitFor(() -> "Ben is already invited".equals(ShadowToast.getTextOfLatestToast()));

        EditText et = a.findViewById(R.id.search_friends_et);
        // An empty search box only shows the search_name_empty toast.
        et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(a.getString(R.string.search_name_empty), ShadowToast.getTextOfLatestToast());
        et.setText("dora");
        // Typing dora lists Dora, who is not Anna's friend, and inviting her leaves Dora, id 4,
        // with one invitation.
        waitFor(() -> count(lv) == 1 && text(row(lv, 0), R.id.friends_name).equals("Dora"));
        row(lv, 0).findViewById(R.id.add_friends).performClick();
        waitFor(() -> post("challenge.php", "method", "addChallengeShow", "id", "4").getJSONArray("userArrs").length() == 1);
    }

    @Test
    public void challengeInvitationsAcceptedOrRefused() throws Exception {
        // Dora gets two invitations: to challenge 1 from Anna and to challenge 2 from Ben.
        server.loadSeed(SEED + "invite 1 anna@x.io dora@x.io\ninvite 2 ben@x.io dora@x.io\n");
        openTab("dora@x.io");
        main.findViewById(R.id.main_challenge_message).performClick();
        ChallengeMessageActivity m = follow(main, ChallengeMessageActivity.class);
        ListView lv = m.findViewById(R.id.challenge_messages);
        waitFor(() -> count(lv) == 2);
        assertEquals("invites you to a challenge of speed", text(row(lv, 1), R.id.messages_invite));
        row(lv, 1).findViewById(R.id.message_accept).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("Join Ben's challenge?", text(d.getWindow().getDecorView(), R.id.dialog_info));
        d.findViewById(R.id.dialog_cancel).performClick();
        // After the cancelled dialog, a tap at the top of the list leaves one row, Anna's; the
        // server still holds one invitation for Dora, and the messages screen stays open.
        touch(lv, 0);
        waitFor(() -> count(lv) == 1);
        assertEquals("Anna", text(row(lv, 0), R.id.messages_friend_name));
        assertEquals(1, post("challenge.php", "method", "addChallengeShow", "id", "4").getJSONArray("userArrs").length());
        assertEquals("01", pref("inChallenge"));
        assertTrue(!m.isFinishing());

        row(lv, 0).findViewById(R.id.message_accept).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // Confirming finishes the messages screen, stores cid 1 and opens the challenge; Dora then
        // counts in challenge 1, which goes from 2 to 3, and not in challenge 2, which stays at 2.
        waitFor(m::isFinishing);
        assertEquals("1", pref("cidString"));
        follow(m, ChallengeActivity.class);
        assertEquals("3", post("challenge.php", "method", "seeChallengeInfo", "cid", "1").getString("count"));
        assertEquals("2", post("challenge.php", "method", "seeChallengeInfo", "cid", "2").getString("count"));
    }

    @Test
    public void endedChallengesOpenedAndDeleted() throws Exception {
        server.loadSeed(SEED);
        openTab();
        main.findViewById(R.id.main_challenge_recent).performClick();
        RecentGamesActivity g = follow(main, RecentGamesActivity.class);
        // Logged out, RecentGamesActivity shows no_login; opening the tab as Anna and the screen
        // again loads her ended game.
        assertEquals(View.VISIBLE, g.findViewById(R.id.no_login).getVisibility());

        openTab("anna@x.io");
        main.findViewById(R.id.main_challenge_recent).performClick();
        g = follow(main, RecentGamesActivity.class);
        ListView lv = g.findViewById(R.id.ranking_listView);
        waitFor(() -> count(lv) == 1);
        View ended = row(lv, 0);
        assertEquals("Distance challenge Ben", text(ended, R.id.ranking_item_name));
        // Challenge 3 is Anna's only ended game; she leads it 8000 to 1000, so her row shows
        // ranking_one.
        assertEquals(R.mipmap.ranking_one, image(ended.findViewById(R.id.item_rank_bg)));
        ended.findViewById(R.id.ranking_item).performClick();
        assertEquals("3", pref("cidString"));
        follow(g, ChallengeRankingActivity.class);

        // A long press asks for deletion; ok must bring the succeed toast and, with the list
        // empty, the no_ranking view.
        ended.findViewById(R.id.ranking_item).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.blt_set_ok_fix).performClick();
        // g is reassigned above, so it is not effectively final; the lambdas below capture this
        // copy instead.
        Activity a = g;
        waitFor(() -> a.getString(R.string.challenge_delete_succeed).equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> a.findViewById(R.id.no_ranking).getVisibility() == View.VISIBLE);
        g.findViewById(R.id.top_back).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void rankingList() throws Exception {
        server.loadSeed(SEED);
        login("anna@x.io", "pw");
        Fragment more = openTab(R.id.tab_more);
        more.getView().findViewById(R.id.ll_more_info_ranking).performClick();
        RankingActivity r = follow(more.getActivity(), RankingActivity.class);
        ListView lv = r.findViewById(R.id.ranking_listView);
        waitFor(() -> count(lv) == 1);
        assertEquals("Distance challenge of Ben", text(row(lv, 0), R.id.ranking_item_name));
        assertEquals(R.mipmap.ranking_one, image(row(lv, 0).findViewById(R.id.item_rank_bg)));

        login("carl@x.io", "pw");
        // Built directly rather than from the More tab; Carl has played no challenge, so
        // no_ranking must appear.
        RankingActivity none = Robolectric.buildActivity(RankingActivity.class).setup().get();
        waitFor(() -> none.findViewById(R.id.no_ranking).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rankingDraggedOnReturnFromProfile() throws Exception {
        server.loadSeed(more());
        ListView lv = openTab("anna@x.io");
        waitFor(() -> count(lv) == 3);
        row(lv, 2).findViewById(R.id.item_challenges).performClick();
        // A controller is built from the started intent, so the test can leave the ranking for a
        // profile and later bring it back.
        ActivityController<ChallengeRankingActivity> rc = Robolectric.buildActivity(ChallengeRankingActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        ListView ranking = rc.get().findViewById(R.id.challenge_ranking);
        waitFor(() -> ranking.getChildCount() > 0);
        ranking.getChildAt(0).findViewById(R.id.ranking_item).performClick();
        follow(rc.get(), ChallengeProfileActivity.class);
        // After the full stop-and-return cycle, a 300-pixel drag up the list must bring the
        // ranking to all twelve players of challenge 4.
        rc.pause().stop().restart().start().resume();
        touch(ranking, 300);
        waitFor(() -> count(ranking) == 12);
    }

    @Test
    public void rankingListTappedOnReturn() throws Exception {
        server.loadSeed(SEED);
        login("anna@x.io", "pw");
        Fragment more = openTab(R.id.tab_more);
        more.getView().findViewById(R.id.ll_more_info_ranking).performClick();
        ActivityController<RankingActivity> rc = Robolectric.buildActivity(RankingActivity.class, shadowOf(more.getActivity()).getNextStartedActivity()).setup();
        ListView lv = rc.get().findViewById(R.id.ranking_listView);
        waitFor(() -> lv.getChildCount() == 1);
        // The same stop-and-return cycle for the ranking list, followed by a tap, must keep its
        // one row.
        rc.pause().stop().restart().start().resume();
        touch(lv, 0);
        waitFor(() -> count(lv) == 1);
    }

    @Test
    public void friendsPickedOneAfterAnother() throws Exception {
        server.loadSeed(SEED);
        ChallengeAddFriendsActivity a = pickFriends("anna@x.io", 2).get();
        add(a, 0); // Ben
        add(a, 1); // Carl
        add(a, 0); // Ben again: off
        add(a, 0); // and on
        a.findViewById(R.id.challenge_friends_confirm).performClick();
        // Unpicking and repicking Ben moves him after Carl, so the list holds Anna's own id 1
        // first, then the picks in their latest order: Carl 3, Ben 2.
        assertEquals("[1,3,2]", pref("uidAddString"));
    }

    @Test
    public void friendUnpickedWhoseIdStartsAnother() throws Exception {
        server.loadSeed(more());
        ChallengeAddFriendsActivity a = pickFriends("ben@x.io", 2).get();
        add(a, 1); // U12
        add(a, 0); // Anna, id 1
        add(a, 0);
        a.findViewById(R.id.challenge_friends_confirm).performClick();
        // Anna is picked and then unpicked, so she is absent, while 12, whose digits start with
        // her 1, stays after Ben's own id 2.
        assertEquals("[2,12]", pref("uidAddString"));
    }

    @Test
    public void friendsPickedKeptOnBackAndAfterPause() throws Exception {
        server.loadSeed(SEED);
        ActivityController<ChallengeAddFriendsActivity> c = pickFriends("anna@x.io", 2);
        ChallengeAddFriendsActivity a = c.get();
        add(a, 1); // Carl
        c.pause().stop().restart().start().resume();
        waitFor(() -> count(a.findViewById(R.id.challenge_add_friends)) == 2);
        View carl = row(a.findViewById(R.id.challenge_add_friends), 1);
        // After pause and return, Carl's row keeps the waiting background, and back stores the
        // picks as confirm does: Anna's 1, then Carl's 3.
        assertEquals(R.mipmap.waiting, shadowOf(carl.findViewById(R.id.add_friends).getBackground()).getCreatedFromResId());
        a.findViewById(R.id.top_back).performClick();
        assertEquals("[1,3]", pref("uidAddString"));
    }

    @Test
    public void friendsPickerLeftWhileLoggedOut() {
        // No one is logged in, yet both back and confirm must still finish the picker.
        MyApplication.preferences.edit().putString("addFriendType", "01").commit();
        ChallengeAddFriendsActivity a = Robolectric.buildActivity(ChallengeAddFriendsActivity.class).setup().get();
        a.findViewById(R.id.top_back).performClick();
        assertTrue(a.isFinishing());
        ChallengeAddFriendsActivity b = Robolectric.buildActivity(ChallengeAddFriendsActivity.class).setup().get();
        b.findViewById(R.id.challenge_friends_confirm).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void friendSearchTypedLetterByLetter() throws Exception {
        server.loadSeed(SEED);
        ChallengeAddFriendsActivity a = pickFriends("anna@x.io", 2).get();
        ListView lv = a.findViewById(R.id.challenge_add_friends);
        EditText et = a.findViewById(R.id.search_friends_et);
        // One search runs per typed letter; the count is read only after a first result and
        // settle, so the list must end with Dora alone whatever order the per-letter replies come
        // back in.
        for (String letter : new String[] {"d", "o", "r", "a"}) {
            et.append(letter);
        }
        waitFor(() -> count(lv) > 0);
        settle();
        assertEquals(1, count(lv));
        assertEquals("Dora", text(row(lv, 0), R.id.friends_name));
    }
}
