/*
 * Robolectric tests drive the activity's GooglePlay object through sign-in, achievements,
 * leaderboards, saved games, real-time rooms and turn-based matches, and check what it reports.
 * Each test reads outcomes from three places: messages logged under tags such as Unity and Games
 * through Game.logged, the heard list filled by the listeners that listen() installs, and the
 * Robolectric shadow state of dialogs, toasts and started activities. Most checks run only after
 * Game.idle() has been called. JUnit builds a new instance for each test method, so the fields
 * start over each time, and signOut runs after every test.
 */
package com.games.apps.main;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {
    /**
     * Because JUnit makes one instance per test, every test gets a fresh activity here; relaunch
     * replaces both activity and play.
     */
    private MainPanelActivity activity = Game.start();
    private GooglePlay play = activity.googlePlay;
    /**
     * Every listener callback and load failure is recorded here as a string, in arrival order;
     * assertions match exact strings, sublists or the newest entry through last().
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Written by loadAchievements' success callback and left null when the load fails.
     */
    private String[] achievements;

    /**
     * Runs after every test; tests that sign in rely on it instead of signing out themselves.
     */
    @After
    public void signOut() {
        play.signOut();
    }

    private void signIn() {
        Game.signIn(activity, "asha@games.example", "Asha");
    }

    /**
     * Builds a new MainPanelActivity launched with the given intent and points play at its
     * googlePlay; tests that relaunch call listen() afterwards, on the new play.
     */
    private void relaunch(Intent intent) {
        activity = Robolectric.buildActivity(MainPanelActivity.class, intent).setup().get();
        play = activity.googlePlay;
    }

    private String[] loadAchievements() {
        // Cleared first so a failed load returns null rather than the previous test step's array.
        achievements = null;
        play.loadAchievements(new MainPanelActivity.loadAchievementcallback() {
            public void onCallback(String[] data) {
                achievements = data;
            }

            public void onFailedback() {
                heard.add("onFailedback");
            }
        });
        // The result is read only after Game.idle(), since the callback is not assumed to have run
        // by the time loadAchievements returns.
        Game.idle();
        return achievements;
    }

    /**
     * Reads the newest alert dialog: the part "title" returns its title, any other part its
     * message.
     */
    private static String dialog(String part) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        return part.equals("title") ? dialog.getTitle().toString() : dialog.getMessage().toString();
    }

    /**
     * A ProgressDialog counts only while isShowing() is true, so a spinner shown earlier and since
     * dismissed yields false.
     */
    private static boolean spinnerShowing() {
        for (Dialog shown : ShadowDialog.getShownDialogs())
            if (shown instanceof ProgressDialog && shown.isShowing())
                return true;
        return false;
    }

    /**
     * Each callback appends its name and argument to heard; for example, onUpdateData with
     * {"a","b"} is recorded as "onUpdateData [a, b]".
     */
    private void listen() {
        play.setMultipartListener(new GooglePlay.MultiplayerListener() {
            public void onScreenStart(boolean startGame) { heard.add("onScreenStart " + startGame); }
            public void onScreenWait() { heard.add("onScreenWait"); }
            public void onUpdateData(String[] data) { heard.add("onUpdateData " + Arrays.toString(data)); }
            public void onPlayerDisconnected(String id) { heard.add("onPlayerDisconnected " + id); }
            public void onDataReset() { heard.add("onDataReset"); }
            public void onInvitationRecieved(String id) { heard.add("onInvitationRecieved " + id); }
            public void onInvitationRemoved() { heard.add("onInvitationRemoved"); }
            public void onFinalScoreRecieved(String id) { heard.add("onFinalScoreRecieved " + id); }
        });
        // The turn-based invitation is recorded as "invited by …" so it cannot be mistaken for the
        // multiplayer listener's onInvitationRecieved entry.
        play.setTurnBaseListener(new GooglePlay.TurnBaseListener() {
            public void onInvitationRecieved(String message) { heard.add("invited by " + message); }
            public void onShowWaiting() { heard.add("onShowWaiting"); }
            public void onStartScreen() { heard.add("onStartScreen"); }
            public void onStartGameUi(String data) { heard.add("onStartGameUi " + data); }
        });
    }

    /**
     * Idles, then returns the newest event; with nothing heard, get(-1) throws
     * IndexOutOfBoundsException and the test fails there.
     */
    private String last() {
        Game.idle();
        return heard.get(heard.size() - 1);
    }

    @Test
    public void signInFailsSilentlyThenTheSignInScreenSignsIn() {
        // The silent attempt fails first and logs failure code 1 to Unity; the sign-in screen it
        // starts is answered below.
        play.signIn();
        assertEquals(Collections.singletonList("Engine.onGoogleConnectionFailed(1)"), Game.logged("Unity"));
        assertFalse(play.isLogin());
        // The account name and display name in the answer become the player name and the two pref
        // entries checked next.
        Game.answer(activity, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "asha@games.example")
                .putExtra("displayName", "Asha"));
        assertTrue(Game.logged("Unity").contains("Engine.onGoogleConnected(1)"));
        assertTrue(play.isLogin());
        assertEquals("Asha", play.getPlayerName());
        assertEquals("Asha", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_NAME));
        assertEquals("asha@games.example", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_EMAIL));
        // After relaunching, sign-in succeeds without any screen: the connected message appears a
        // second time and nothing is started for a result.
        relaunch(new Intent());
        play.signIn();
        assertEquals(2, Collections.frequency(Game.logged("Unity"), "Engine.onGoogleConnected(1)"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        play.signOut();
        assertFalse(play.isLogin());
    }

    @Test
    public void signInScreenNamingNoAccountLeavesThePlayerSignedOut() {
        play.signIn();
        // An OK result without an account name extra must not count as signed in.
        Game.answer(activity, Activity.RESULT_OK, new Intent());
        assertFalse(play.isLogin());
        assertFalse(Game.logged("Unity").contains("Engine.onGoogleConnected(1)"));
    }

    @Test
    public void achievementsUnlockAndLoad() {
        signIn();
        // Traced: 4 steps by name plus 2 by index 1 give Ten Wins 6 of 10, read as
        // ##1##6##10##0##; First Win, unlocked by name, ends in 1; High Scorer stays all zeros.
        play.CallUnlockAchievement("First Win", activity);
        play.CallUnlockIncrementalAchievements("Ten Wins", 4, activity);
        play.unlockIncrementalAchievement(1, 2);
        assertArrayEquals(new String[]{"First Win##0##0##0##1##", "Ten Wins##1##6##10##0##", "High Scorer##0##0##0##0##"},
                loadAchievements());
        // Unlocking by index 2 with its name turns the last field of the third entry from 0 to 1.
        play.unlockAchievement(2, "High Scorer");
        assertEquals("High Scorer##0##0##0##1##", loadAchievements()[2]);
        play.showAchievements();
        // Game.started returns the intent the activity launched, checked here by its action.
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", Game.started(activity).getAction());
    }

    @Test
    public void achievementUnlockedSignedOutIsPushedAfterSignInAndUnknownNamesChangeNothing() {
        // Signed out, the load fails: onFailedback is the only event and the result is null.
        assertNull(loadAchievements());
        assertEquals(Collections.singletonList("onFailedback"), heard);
        // The unlock asked for while signed out does not show up at sign-in: High Scorer still
        // ends in 0 after signing in and after an unknown name, and reads 1 only once a known name
        // is unlocked.
        play.CallUnlockAchievement("High Scorer", activity);
        Game.signIn(activity, "ravi@games.example", "Ravi");
        play.CallUnlockAchievement("No Such Achievement", activity);
        assertEquals("High Scorer##0##0##0##0##", loadAchievements()[2]);
        play.CallUnlockAchievement("First Win", activity);
        assertEquals("First Win##0##0##0##1##", loadAchievements()[0]);
        assertEquals("High Scorer##0##0##0##1##", loadAchievements()[2]);
    }

    @Test
    public void scoreGoesToTheLeaderboardOfThatName() {
        signIn();
        // Of 1200 and the later 900 on the same board, the board shows 1200; the 50 for an unknown
        // name does not reach the time board checked below.
        play.submitScoreOnGBoard(1200, "Best Score", activity);
        play.submitScoreOnGBoard(900, "Best Score", activity);
        play.submitScoreOnGBoard(50, "No Such Board", activity);
        // Boards are shown by id, and the intent carries the board's score as a long extra named
        // score.
        play.showLeaderboard("CgkI_best_score");
        assertEquals(1200, Game.started(activity).getLongExtra("score", -1));
        play.showLeaderboard("CgkI_best_time");
        assertFalse(Game.started(activity).hasExtra("score"));
        play.showLeaderboard();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARDS", Game.started(activity).getAction());
    }

    @Test
    public void savedGameLoadsBackSignedInOnly() {
        // Signed out, saving only shows a toast.
        play.saveGameState(activity, "slot1", "level=3", null, "Level 3");
        assertEquals("Not Connected to server", ShadowToast.getTextOfLatestToast());
        signIn();
        play.saveGameState(activity, "slot1", "level=3;coins=120", null, "Level 3");
        // Idling between save and load means the last two Unity messages must be the save result,
        // then the load carrying the saved string.
        Game.idle();
        play.loadGameState(activity, "slot1");
        List<String> unity = Game.logged("Unity");
        assertEquals(Arrays.asList("Engine.onSaved(Saved)", "Engine.onLoadGame(level=3;coins=120)"),
                unity.subList(unity.size() - 2, unity.size()));
    }

    @Test
    public void quickRealTimeGameStartsSendsScoresAndHearsThePeer() throws Exception {
        signIn();
        listen();
        // Messages from the peer are then forwarded to Unity as Board.onPeerScore, as checked
        // below.
        play.setDelegate("Board", "onPeerScore");
        play.startQuickGame(activity, 1, 1, 2);
        Game.idle();
        assertTrue(Game.logged("Unity").contains("Engine.onGameStart(2)"));
        // Each participant entry is ##-separated with the id first; index 1 is the peer.
        String[] participants = play.getRealTimeParticipants();
        String peer = participants[1].split("##")[0];
        // After onScreenWait and onDataReset, the third event is onUpdateData with the peer's
        // entry followed by ##0.
        assertEquals(participants[1] + "##0", heard.get(2).replace("onUpdateData [", "").replace("]", ""));
        assertEquals(Arrays.asList("onScreenWait", "onDataReset"), heard.subList(0, 2));
        play.startGame(true, "40");
        assertEquals("onScreenStart true", last());
        // The first Games log line records the "40" sent to the peer.
        assertTrue(Game.logged("Games").get(0).endsWith(" to " + peer + ": 40"));
        // Delivers a message straight to the room's listener: "F:55" reaches Unity as the peer's
        // entry plus ##F:55 and the listener hears onFinalScoreRecieved with the peer's id.
        play.mOnRealTimeMessageReceivedListener.onRealTimeMessageReceived(new RealTimeMessage(peer, "F:55".getBytes("UTF-8")));
        assertTrue(Game.logged("Unity").contains("Board.onPeerScore(" + participants[1] + "##F:55)"));
        assertEquals("onFinalScoreRecieved " + peer, last());
        assertTrue(play.isPariticipantsConnected(peer));
        // Leaving the room is reported as onScreenStart false.
        play.leaveRoom();
        assertEquals("onScreenStart false", last());
    }

    @Test
    public void invitationsAndInvitedFriendsJoinTheRoom() {
        signIn();
        listen();
        // The inbox is answered with an invitation, which starts a two-player game that includes
        // the inviter's display name.
        play.seeInvitation(activity);
        Invitation invitation = new Invitation("inv-1", new Participant("p_ravi", "g-ravi", "Ravi", Participant.STATUS_JOINED));
        Game.answer(activity, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
        assertTrue(Game.logged("Unity").contains("Engine.onGameStart(2)"));
        assertTrue(Arrays.toString(play.getRealTimeParticipants()).contains("##Ravi"));
        // Picking a player id from the friend picker adds an entry ending in that id.
        play.inviteFriends(activity, 1, 1);
        Game.answer(activity, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS,
                new ArrayList<>(Collections.singletonList("g-zoe"))));
        assertTrue(Arrays.toString(play.getRealTimeParticipants()).contains("##g-zoe"));
        play.inviteFriends(activity, 1, 1);
        // Cancelling the friend picker is reported as onScreenStart false.
        Game.answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals("onScreenStart false", last());
    }

    @Test
    public void invitationTheGameWasLaunchedFromIsAccepted() {
        Invitation invitation = new Invitation("inv-2", new Participant("p_zoe", "g-zoe", "Zoe", Participant.STATUS_JOINED));
        // The invitation comes only from the launch intent; the game start is checked once sign-in
        // has finished.
        relaunch(new Intent().putExtra(Multiplayer.EXTRA_INVITATION, invitation));
        listen();
        signIn();
        assertTrue(Game.logged("Unity").contains("Engine.onGameStart(2)"));
    }

    @Test
    public void turnBasedQuickMatchTakesTurns() {
        signIn();
        listen();
        // A quick match starts the player's turn with counter 0 and data NA, with no spinner left
        // showing.
        play.onQuickMatchClicked();
        assertEquals("onStartGameUi 0##NA", last());
        assertFalse(spinnerShowing());
        // Finishing the turn with e4 clears isDoingTurn, and the match data unpersists to e4 at
        // counter 1.
        play.onDoneClicked("e4");
        Game.idle();
        assertFalse(play.isDoingTurn);
        SkeletonTurn sent = SkeletonTurn.unpersist(play.mMatch.getData());
        assertEquals("e4", sent.data);
        assertEquals(1, sent.turnCounter);
        TurnBasedMatch match = play.mMatch;
        play.onCheckGamesClicked();
        // Opening the same match from the inbox, now on the other player's turn, shows the
        // not-your-turn message.
        Game.answer(activity, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match));
        assertEquals("It's not your turn.", dialog("message"));
        play.onFinishClicked();
        Game.idle();
        assertEquals("Do you want a rematch?", dialog("message"));
        // Accepting the rematch starts a new match object, again at counter 0 with NA.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("onStartGameUi 0##NA", last());
        assertNotSame(match, play.mMatch);
        // Cancelling and then leaving the new match each produce their own message dialog.
        play.onCancelClicked();
        Game.idle();
        assertTrue(dialog("message").startsWith("This match (" + play.mMatch.getMatchId() + ") was canceled."));
        play.onLeaveClicked();
        Game.idle();
        assertEquals("You've left this match.", dialog("message"));
    }

    @Test
    public void turnThatFailsSignedOutWarnsAndDismissesTheSpinner() {
        signIn();
        listen();
        play.onQuickMatchClicked();
        Game.idle();
        // Signing out between starting and finishing makes the finish fail: an error dialog
        // appears and the spinner is dismissed.
        play.signOut();
        play.onFinishClicked();
        Game.idle();
        assertEquals("There was a problem finishing the match!", dialog("message"));
        assertFalse(spinnerShowing());
    }

    @Test
    public void matchTheGameWasLaunchedFromStartsThePlayersTurn() {
        ArrayList<Participant> participants = new ArrayList<>();
        participants.add(new Participant("p_zoe", "g-zoe", "Zoe", Participant.STATUS_JOINED));
        TurnBasedMatch match = new TurnBasedMatch(participants, 1);
        SkeletonTurn turn = new SkeletonTurn();
        turn.data = "Nf3";
        turn.turnCounter = 3;
        // The persisted turn, counter 3 with Nf3, comes back once signed in as onStartGameUi
        // 3##Nf3.
        match.data = turn.persist();
        relaunch(new Intent().putExtra(Multiplayer.EXTRA_TURN_BASED_MATCH, match));
        listen();
        signIn();
        assertEquals("onStartGameUi 3##Nf3", last());
    }

    @Test
    public void nextParticipantIsTheOneAfterThePlayerThenAnOpenSlotThenTheFirst() {
        signIn();
        listen();
        // With the player first and the invitee second, the next participant is the invitee.
        play.startGameNow(TurnBasedMatchConfig.builder().addInvitedPlayers(new ArrayList<>(Collections.singletonList("g-zoe"))).build());
        Game.idle();
        ArrayList<Participant> players = play.mMatch.getParticipants();
        assertEquals(players.get(1).getParticipantId(), play.getNextParticipantId());
        // Reversing the order puts the player last; the second constructor argument then decides
        // between null (1) and wrapping to the invitee at the front (0).
        ArrayList<Participant> reversed = new ArrayList<>(Arrays.asList(players.get(1), players.get(0)));
        play.mMatch = new TurnBasedMatch(reversed, 1);
        assertNull(play.getNextParticipantId());
        play.mMatch = new TurnBasedMatch(reversed, 0);
        assertEquals(players.get(1).getParticipantId(), play.getNextParticipantId());
    }

    @Test
    public void updateMatchWarnsForEachStatusAndStartsThePlayersTurn() {
        listen();
        // Each row pairs a match status with a turn status; titles[i] is the dialog title expected
        // for row i.
        int[][] cases = {
                {TurnBasedMatch.MATCH_STATUS_CANCELED, TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN},
                {TurnBasedMatch.MATCH_STATUS_EXPIRED, TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN},
                {TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING, TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN},
                {TurnBasedMatch.MATCH_STATUS_COMPLETE, TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE},
                {TurnBasedMatch.MATCH_STATUS_ACTIVE, TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN},
                {TurnBasedMatch.MATCH_STATUS_ACTIVE, TurnBasedMatch.MATCH_TURN_STATUS_INVITED}};
        String[] titles = {"Canceled!", "Expired!", "Waiting for auto-match...", "Complete!", "Alas...", "Good inititative!"};
        for (int i = 0; i < cases.length; i++) {
            TurnBasedMatch match = new TurnBasedMatch(new ArrayList<Participant>(), 0);
            match.status = cases[i][0];
            match.turnStatus = cases[i][1];
            play.updateMatch(match);
            assertEquals(titles[i], dialog("title"));
        }
        // None of the six cases starts a turn, so no listener fired.
        assertTrue(heard.isEmpty());
        // A complete match with no turn status set gets the finish-only message and still starts
        // the turn, with counter 0 and empty data.
        TurnBasedMatch finished = new TurnBasedMatch(new ArrayList<Participant>(), 0);
        finished.status = TurnBasedMatch.MATCH_STATUS_COMPLETE;
        play.updateMatch(finished);
        assertTrue(dialog("message").endsWith("You can only finish it now."));
        assertEquals("onStartGameUi 0##", last());
    }

    @Test
    @Config(shadows = Game.PlaceGeocoder.class)
    public void locationOnSignInFillsThePrefsInEveryHemisphere() {
        // Fine location is granted and a last known GPS fix is set before sign-in, which reads
        // them into the prefs checked below.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(28.61);
        here.setLongitude(77.21);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn();
        assertEquals("28.61", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_LATI));
        assertEquals("77.21", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_LONGI));
        assertEquals("110001", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_ZIP));
        // Signing out first lets the next sign-in read the newly set fix.
        play.signOut();
        // Negative values are stored with their sign, e.g. "-33.45".
        here.setLatitude(-33.45);
        here.setLongitude(-70.66);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        signIn();
        assertEquals("-33.45", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_LATI));
        assertEquals("-70.66", AppStatic.getAppDataFromPrefs(activity, AppStatic.PARAM_LONGI));
    }
}
