/*
 * Bridges a Unity game to Google Play Games services: sign-in, achievements, leaderboards, saved
 * games, real-time rooms and turn-based matches, plus a location fix saved into app preferences.
 * The constructor builds the sign-in client and loads achievement and leaderboard id arrays from
 * resources. signIn tries a silent sign-in and falls back to the sign-in activity, whose result
 * comes back through OnSuccessfullySignIn; both paths end in onConnected, which creates the
 * per-account clients that most other methods rely on. Real-time play runs from room creation or
 * invitation acceptance through the room callbacks into updateRoom and updatePeerScoresDisplay,
 * which push "id##name##score" strings to a MultiplayerListener and to Unity. Turn-based play
 * keeps the current match in mMatch and its decoded state in mTurnData, and moves through
 * updateMatch, takeTurn calls and a TurnBaseListener.
 */
package com.games.apps.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.TurnBasedMultiplayerClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatch;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchConfig;
import com.google.android.gms.games.multiplayer.turnbased.TurnBasedMatchUpdateCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Every async callback in this class reads and writes the shared fields below. The Context given
 * to the constructor is cast to Activity for sign-in, dialogs, screen flags and
 * startActivityForResult, so it must be an Activity.
 */
public class GooglePlay {
    /**
     * Request codes for startActivityForResult. OnSuccessfullySignIn, handleSelectPlayersResult
     * and handleInvitationInboxResult take the result data of the activities started with
     * RC_SIGN_IN, RC_SELECT_PLAYERS and RC_INVITATION_INBOX. RC_SELECT_PLAYERS is used by both
     * inviteFriends and onStartMatchClicked, so the code alone does not tell a real-time result
     * from a turn-based one.
     */
    static final int RC_SIGN_IN = 9001;
    private static final int PLUS_ONE_REQUEST_CODE = 0;
    private static final int RC_UNUSED = 5001;
    private static final int RC_RESOLVE = 5000;
    static final int RC_INVITATION_INBOX = 10001;
    static final int RC_LOOK_AT_MATCHES = 100002;
    static final int RC_SELECT_PLAYERS = 10000;
    static final int RC_SELECT_PLAYERS_TURN = 1000001;
    static final int RC_WAITING_ROOM = 10002;
    static final int TOAST_DELAY = 0;
    private String TAG_ACHI_NAME = "achi_name";
    private Context context;

    public LinearLayout plusoneLayout;

    /**
     * Set asynchronously by the getCurrentPlayer task in onConnected and stays null until it
     * succeeds. onConnectedToRoom and startMatch turn it into this player's participant id, and
     * getNextParticipantId does the same.
     */
    private String mPlayerId;
    /**
     * Holds the match currently shown. It is replaced by updateMatch and startMatch, and cleared
     * by rematch until the new match arrives.
     */
    public TurnBasedMatch mMatch;
    /**
     * Decoded turn state. It is non-null only after updateMatch finds it is this player's turn or
     * after startMatch builds a fresh one. onDoneClicked and setGameplayUI dereference it, and it
     * is cleared once a turn has been sent.
     */
    public SkeletonTurn mTurnData;
    public boolean mSignInClicked = false;
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInFlow = true;
    private boolean mHardMode = false;
    public SnapshotsClient mSnapshotsClient = null;
    private AlertDialog mAlertDialog;
    private GoogleSignInClient mGoogleSignInClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private EventsClient mEventsClient;
    private PlayersClient mPlayersClient;
    private InvitationsClient mInvitationsClient = null;
    private String playerDisplayName = "";
    /**
     * Latest message text from each sender, keyed by participant id and written by the real-time
     * message listener. Peers with no entry show as "0". resetGameVars clears it before each quick
     * game.
     */
    Map<String, String> mParticipantScore = new HashMap<>();
    /**
     * Cleared together with the scores in resetGameVars.
     */
    Set<String> mFinishedParticipants = new HashSet<>();

    /**
     * Parallel arrays filled by the AccomplishmentsOutbox constructor from resource arrays. Entry
     * i of achi_id, achi_name and achi_state describe the same achievement, and achi_state[i]
     * marks it as waiting to be pushed. An array stays null when its resource is not found.
     */
    private String[] achi_id;
    private String[] achi_name;
    private int[] achi_limit_score;
    private boolean[] achi_state;
    /**
     * Parallel to leaderboard_name: submitScoreOnGBoard matches on the name at index i and submits
     * to the id at the same index.
     */
    private String[] leaderboard_id;
    private String[] leaderboard_name;
    private GameState gamestate;
    private RealTimeMultiplayerClient mRealTimeMultiplayerClient = null;
    private AccomplishmentsOutbox mOutbox;
    /**
     * Created in startLocationUpdates and used by stopLocationUpdates to remove
     * mFusedLocationCallback.
     */
    FusedLocationProviderClient mFusedLocationClient;

    private LocationRequest mLocationRequest;
    RoomConfig mRoomConfig;
    String[] participantsData;


    /**
     * Forwards only the most recent location of each delivered batch. displayLocation stops
     * updates after handling it, so normally just one fix is recorded per startLocationUpdates
     * call.
     */
    LocationCallback mFusedLocationCallback = new LocationCallback(){
        @Override
        public void onLocationResult(LocationResult locationResult) {
            onLocationChanged(locationResult.getLastLocation());
        }
    };


    /**
     * Filled by loadAchievements on success. getachievements returns null before the first
     * successful load.
     */
    String[] achievements = null;
    /**
     * Set in onRoomCreated or, failing that, onConnectedToRoom. It is cleared on disconnect and
     * when a leave completes. Both updatePeerScoresDisplay overloads skip their work while it is
     * null, and leaveRoom only asks the server to leave when it is set.
     */
    String mRoomId = null;
    /**
     * Set by startGame; while false, broadcastScore returns without sending anything.
     */
    boolean mMultiplayer = false;
    /**
     * Participants of the current room, refreshed by updateRoom and onConnectedToRoom. When
     * updateRoom gets a null room, it keeps the previous list.
     */
    ArrayList<Participant> mParticipants = null;
    /**
     * This device's participant id in the room. It is used to skip ourselves when broadcasting and
     * when building peer score entries.
     */
    String mMyId = null;
    String mIncomingInvitationId = null;
    private MultiplayerListener multiListener;
    private TurnBaseListener tblisten;
    /**
     * Reports each incoming invitation to both listeners when they are set. The turn-based
     * listener receives the inviter's display name, while the real-time listener receives the
     * invitation id that it can pass to acceptInviteToRoom.
     */
    private InvitationCallback mInvitationCallback
            = new InvitationCallback() {

        // Called when we get an invitation to play a game.
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            // Store the invitation id and notify the listeners.

            if (invitation != null) {
                // Stored before the try block, so the id is kept even if a listener call throws;
                // the catch discards such exceptions.
                mIncomingInvitationId = invitation.getInvitationId();
                try {
                    Utility.logRC("turn base invitation recieved ");
                    mIncomingInvitationId = invitation.getInvitationId();
                    Utility.logRC("*** listener onIncoming Invitation called ");

                    if (tblisten != null && invitation != null)
                        tblisten.onInvitationRecieved(invitation.getInviter().getDisplayName());

                    if (multiListener != null)
                        multiListener.onInvitationRecieved(mIncomingInvitationId);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onInvitationRemoved(@NonNull String invitationId) {
            try {
                // Clears the stored id and notifies the real-time listener only when the removed
                // invitation is the one stored. Other removals, and any exception, are ignored.
                if (mIncomingInvitationId.equals(invitationId) && mIncomingInvitationId != null) {
                    mIncomingInvitationId = null;

                    if (multiListener != null)
                        multiListener.onInvitationRemoved();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Decodes each message as UTF-8 text and stores it as the sender's score when it is longer
     * than one byte; single-byte messages are only logged. It then refreshes that sender's entry.
     * For example, a message "F9" from participant p_2 becomes p_2's score "F9", and because its
     * first byte is 'F' it also fires onFinalScoreRecieved("p_2").
     */
    public OnRealTimeMessageReceivedListener mOnRealTimeMessageReceivedListener = new OnRealTimeMessageReceivedListener() {
        @Override
        public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
            byte[] buf = realTimeMessage.getMessageData();
            String sender = realTimeMessage.getSenderParticipantId();

            try {
                String tmp = new String(buf, "UTF-8");
                Utility.logRC("Message received: " + buf.length + "\n" + tmp);
            } catch (Exception e) {
                Utility.logRC("Exception onrtm :" + e.getLocalizedMessage());
            }

            try {
                // A buffer of length one or less leaves the sender's previous score in place, but
                // the display refresh below still runs.
                if (buf.length > 1) {
                    String data = new String(buf, "UTF-8");
                    mParticipantScore.put(sender, data);
                } else
                    Utility.logRC("buf length:" + buf.length);
            } catch (Exception e1) {
                Utility.logRC("exception e1:" + e1.getLocalizedMessage());
            }
            updatePeerScoresDisplay(sender);

            // Only the first byte is checked, so any message starting with 'F' counts as a final
            // score whatever follows. multiListener must be set before messages arrive.
            if ((char) buf[0] == 'F') {
                multiListener.onFinalScoreRecieved(sender);

            }
        }
    };
    /**
     * Handles the lifecycle of this client's own room: creation saves the room id, connection
     * refreshes the participants, and any non-OK status sends the listener back to the start
     * screen through showGameError.
     */
    public RoomUpdateCallback mRoomUpdateCallback = new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int statusCode, Room room) {
            Utility.logEC("onRoomCreated(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                // display error
                showGameError();
                return;
            }

            // save room ID so we can leave cleanly before the game starts.
            mRoomId = room.getRoomId();
        }

        // Reached once every participant is connected. updateRoom then rebuilds the peer list and
        // score entries.
        @Override
        public void onRoomConnected(int statusCode, @Nullable Room room) {
            Utility.logEC("onRoomConnected(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                showGameError();
                return;
            }

            updateRoom(room);
        }

        // Only failures are acted on here. On success, the status callbacks and onRoomConnected
        // fill in the room state.
        @Override
        public void onJoinedRoom(int statusCode, Room room) {
            Utility.logEC("onJoinedRoom(" + statusCode + ", " + room + ")");
            if (statusCode != GamesCallbackStatusCodes.OK) {
                showGameError();
                return;
            }
        }

        // Fires after the leave started in leaveRoom. It returns the listener to the start screen
        // without starting a game, and the catch absorbs the case where no listener is set.
        @Override
        public void onLeftRoom(int statusCode, @NonNull String roomId) {

            Utility.logRC("*** listener onScreenStart called ");

            try {
                multiListener.onScreenStart(false);
            } catch (Exception e) {
            }
        }
    };


    /**
     * Most peer events just call updateRoom, so the participant list and score strings stay
     * current as people join, decline or leave.
     */
    private RoomStatusUpdateCallback mRoomStatusUpdateCallback = new RoomStatusUpdateCallback() {
        // We treat most of the room update callbacks in the same way:
        // updating our knowledge of the room state.
        @Override
        public void onRoomConnecting(@Nullable Room room) {
            updateRoom(room);
        }

        @Override
        public void onRoomAutoMatching(@Nullable Room room) {
            updateRoom(room);
        }

        @Override
        public void onPeerInvitedToRoom(@Nullable Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeerDeclined(@Nullable Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeerJoined(@Nullable Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        @Override
        public void onPeerLeft(@Nullable Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        // Captures the participant list and this player's participant id. It then tells the Unity
        // "Engine" object how many participants have joined, as a decimal string.
        @Override
        public void onConnectedToRoom(Room room) {
            Utility.logEC("   onConnectedToRoom.");
            // get room ID, participants and my ID:
            try {
                mParticipants = room.getParticipants();
                // Depends on mPlayerId already being set by the getCurrentPlayer task from
                // onConnected.
                mMyId = room.getParticipantId(mPlayerId);

                // save room ID if its not initialized in onRoomCreated() so we can
                // leave cleanly before the game starts.
                if (mRoomId == null)
                    mRoomId = room.getRoomId();
                Utility.logEC("Room ID: " + mRoomId);
                Utility.logEC("My ID " + mMyId);
                Utility.logEC("<< CONNECTED TO ROOM>>");

                // Counts only participants whose status is joined. For example, a room of four
                // with three joined and one still invited sends "3" to onGameStart.
                int status = 0;
                int count = 0;
                ArrayList<Participant> arr = room.getParticipants();
                for (int i = 0; i < arr.size(); i++) {
                    status = arr.get(i).getStatus();
                    if (status == Participant.STATUS_JOINED) {
                        count++;

                    }

                }
                UnityPlayer.UnitySendMessage("Engine", "onGameStart", "" + count);
            } catch (Exception e) {
            }
        }

        @Override
        public void onDisconnectedFromRoom(@Nullable Room room) {
            // Cleared first, so score refreshes triggered by later callbacks do nothing for the
            // dead room.
            mRoomId = null;

            try {
                // Each participant now marked disconnected is reported to the listener as
                // "participantId##displayName". A null room throws inside the try, and the catch
                // absorbs it.
                ArrayList<Participant> arr = room.getParticipants();
                if (arr != null) {
                    int status = 0;
                    for (int i = 0; i < arr.size(); i++) {
                        status = room.getParticipantStatus(arr.get(i).getParticipantId());
                        if (status == Participant.STATUS_DISCONNECTED) {
                            Participant p = arr.get(i);
                            String info = p.getParticipantId() + "##" + p.getDisplayName();
                            multiListener.onPlayerDisconnected(info);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onPeersConnected(@Nullable Room room, @NonNull List<String> list) {
            updateRoom(room);
        }

        // Scans every participant in the room, not just those named in the list, and reports each
        // one whose status is disconnected as "participantId##displayName". The participant list
        // and scores are then refreshed.
        @Override
        public void onPeersDisconnected(@Nullable Room room, @NonNull List<String> list) {
            try {
                ArrayList<Participant> arr = room.getParticipants();
                if (arr != null) {
                    int status = 0;
                    for (int i = 0; i < arr.size(); i++) {
                        Utility.logRC("Multiplayer participant:" + arr.get(i).getDisplayName());
                        status = room.getParticipantStatus(arr.get(i).getParticipantId());
                        if (status == Participant.STATUS_DISCONNECTED) {
                            Participant p = arr.get(i);
                            String info = p.getParticipantId() + "##" + p.getDisplayName();
                            multiListener.onPlayerDisconnected(info);
                        }
                    }
                }
            } catch (Exception e) {
            }

            updateRoom(room);
        }

        @Override
        public void onP2PConnected(@NonNull String s) {

        }

        @Override
        public void onP2PDisconnected(@NonNull String s) {

        }

    };
    /**
     * Unity target set by setDelegate. Peer score updates reach Unity only when both values are
     * non-null.
     */
    String unityGameObj = null;
    String unityCallback = null;
    /**
     * True while this player holds the turn in a turn-based match. It is set by setGameplayUI and
     * onUpdateMatch and cleared by cancel, finish, leave and rematch.
     */
    public boolean isDoingTurn = false;
    private TurnBasedMultiplayerClient mTurnBasedMultiplayerClient = null;
    /**
     * Registered in onConnected only when the app was launched from a turn-based match. It only
     * shows a toast and does not reload the match.
     */
    private TurnBasedMatchUpdateCallback mMatchUpdateCallback = new TurnBasedMatchUpdateCallback() {
        @Override
        public void onTurnBasedMatchReceived(@NonNull TurnBasedMatch turnBasedMatch) {
            Toast.makeText(context, "A match was updated.", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onTurnBasedMatchRemoved(@NonNull String s) {
            Toast.makeText(context, "A match was removed.", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * Requests the games sign-in options with email and the games scope. The AccomplishmentsOutbox
     * constructor loads the achievement and leaderboard arrays as a side effect, and the location
     * request is prepared for later use. An exception is logged, which can leave later fields
     * null.
     */
    public GooglePlay(Context context) {
        try {
            this.context = context;

            // Configure games sign-in with email and the games scope.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestEmail()
                    .requestScopes(Games.SCOPE_GAMES)
                    .build();
            // Build a GoogleSignInClient with the options specified by gso.
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
            mOutbox = new AccomplishmentsOutbox(context);
            createLocationRequest();
            Utility.logEC("Select login succeeded.");
        } catch (Exception e) {
            Utility.logEC("Exception into GooglePlay( " + e.getLocalizedMessage());

        }

    }

    /**
     * Returns "" until onConnected's player task completes, then the display name, or "???" if
     * that task failed.
     */
    public String getPlayerName() {
        return playerDisplayName;
    }

    /**
     * Runs after either sign-in path. It builds the games clients, copies profile fields into
     * preferences, starts location updates, fetches the player id and name asynchronously,
     * registers the invitation callback, creates the multiplayer and snapshot clients, and acts on
     * the activation hint. Unity gets onGoogleConnected before the async player lookup finishes,
     * so mPlayerId and the display name may not be set yet when Unity reacts.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Utility.logEC("onConnected(): connected to Google APIs");
        mAchievementsClient = Games.getAchievementsClient(context, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(context, googleSignInAccount);
        mEventsClient = Games.getEventsClient(context, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(context, googleSignInAccount);

        // Profile data and the snapshots client come from the cached last signed-in account rather
        // than from the account passed in.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (acct != null) {
            try {
                String personName = acct.getDisplayName();
                if (personName != null && !personName.isEmpty()) {
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_NAME, personName);
                }
            } catch (Exception e) {
            }

            try {
                String personEmail = acct.getEmail();
                // A null email leaves the stored value untouched, and an empty one is stored as
                // "NA". Gender, age and date of birth are always written as "NA" when an account
                // exists.
                if (personEmail != null)
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_EMAIL, personEmail.isEmpty() ? "NA" : personEmail);
                AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_GENDER, "NA");
                AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_AGE, "NA");
                AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_DOB, "NA");
            } catch (Exception e) {
            }
        }

        // Location updates start only once the user is signed in. Without location permission,
        // startLocationUpdates returns without requesting updates.
        try {
            startLocationUpdates();
        } catch (Exception e) {

        }
        try {
            if (mPlayersClient != null) {
                // One task gets two listeners: the success listener records the player id, and the
                // completion listener records the display name or "???" on failure.
                Task<Player> task = mPlayersClient.getCurrentPlayer().addOnSuccessListener(
                        new OnSuccessListener<Player>() {
                            @Override
                            public void onSuccess(Player player) {
                                mPlayerId = player.getPlayerId();
                            }
                        });

                task.addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(@NonNull Task<Player> task) {
                        if (!task.isSuccessful()) {
                            playerDisplayName = "???";
                        } else {
                            Player player = task.getResult();
                            playerDisplayName = player.getDisplayName();

                        }
                    }
                });
                Utility.logEC("onConnected.............");

                Utility.logEC("ON***************************** connected");

                // The invitation callback and the turn-based and real-time clients are created
                // only on this path. Methods that use them assume onConnected has run.
                mInvitationsClient = Games.getInvitationsClient(context, googleSignInAccount);
                mInvitationsClient.registerInvitationCallback(mInvitationCallback);
                mTurnBasedMultiplayerClient = Games.getTurnBasedMultiplayerClient(context, googleSignInAccount);
                mRealTimeMultiplayerClient = Games.getRealTimeMultiplayerClient(context, googleSignInAccount);
                Utility.logRC("register invitation listener");
                // Handle an invitation or match the game was launched from.
                Games.getGamesClient(context, googleSignInAccount).getActivationHint()
                        .addOnSuccessListener(new OnSuccessListener<Bundle>() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                // An activation hint holding an invitation joins that room right
                                // away. One holding a turn-based match loads it through
                                // updateMatch and only then registers the match update callback.
                                if (bundle != null) {
                                    Invitation invitation = bundle.getParcelable(Multiplayer.EXTRA_INVITATION);
                                    TurnBasedMatch match = bundle.getParcelable(Multiplayer.EXTRA_TURN_BASED_MATCH);

                                    if (invitation != null && invitation.getInvitationId() != null) {
                                        acceptInviteToRoom(invitation.getInvitationId());
                                    }

                                    if (match != null) {
                                        updateMatch(match);

                                        mTurnBasedMultiplayerClient.registerTurnBasedMatchUpdateCallback(
                                                mMatchUpdateCallback);
                                    }
                                }
                            }
                        })
                        .addOnFailureListener(createFailureListener("There was a problem getting the activation hint!"));

            }
        } catch (Exception e) {
        }

        try {
            // Built from the cached account; OnSuccessfullySignIn also builds one from its own
            // account before calling here.
            mSnapshotsClient = Games.getSnapshotsClient(context, acct);

        } catch (Exception e) {

        }
        // Sent on every pass through this method, even when earlier steps failed inside their try
        // blocks.
        UnityPlayer.UnitySendMessage("Engine", "onGoogleConnected", "1");
        return;
    }

    /**
     * Shared failure handler for the async tasks. It logs the exception, closes any spinner
     * started by showSpinner, and shows the given text in a warning dialog.
     */
    private OnFailureListener createFailureListener(final String string) {
        return new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utility.logEC(string + " " + e);
                dismissSpinner();
                showWarning("Warning", string);
            }
        };
    }

    /**
     * Asks for high-accuracy fixes every 10000 ms, accepting them as often as every 2000 ms. The
     * request is stored for startLocationUpdates.
     */
    protected void createLocationRequest() {
        try {
            Utility.logEC("createLocationRequest");
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setFastestInterval(2000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        } catch (Exception e) {
            Utility.logEC("createLocationRequest Exception :" + e.getLocalizedMessage());

        }

    }

    /**
     * Builds a settings check from mLocationRequest, then creates the fused client. If neither
     * fine nor coarse location permission is granted, it returns without requesting updates. The
     * settings check task is not waited on.
     */
    protected void startLocationUpdates() {
        try {
            Utility.logEC("startLocationUpdates");
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            LocationSettingsRequest mLocationSettingsRequest = builder.build();
            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            settingsClient.checkLocationSettings(mLocationSettingsRequest);
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Results are delivered on the looper of the calling thread, through
            // mFusedLocationCallback.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mFusedLocationCallback, Looper.myLooper());

        } catch (Exception e) {
            Utility.logEC("startLocationUpdates exception :" + e.getLocalizedMessage());
        }
    }

    /**
     * Throws inside the try if startLocationUpdates never created the client; the catch absorbs
     * it.
     */
    protected void stopLocationUpdates() {
        try {
            mFusedLocationClient.removeLocationUpdates(mFusedLocationCallback);
        } catch (Exception e) {
        }
    }

    /**
     * A null location throws at getLatitude and is caught, so displayLocation is not reached and
     * location updates are not stopped for that delivery.
     */
    public void onLocationChanged(Location location) {
        // Assign the new location
        try {
            Utility.logEC("onLocationChanged");

            String val = "Updated Location: " + Double.toString(location.getLatitude()) + "," + Double.toString(location.getLongitude());

            Utility.logEC("onLocationChanged  " + val);
            displayLocation(location);
        } catch (Exception e) {
            Utility.logEC("onLocationChanged Exception " + e.getLocalizedMessage());
        }
    }

    /**
     * Saves latitude and longitude to preferences, writing "NA" for an exact zero; for example
     * 0.0, 12.5 gives LATI "NA" and LONGI "12.5". It then saves the postal code from reverse
     * geocoding. The finally block stops updates whether or not saving worked.
     */
    private void displayLocation(Location mLocation) {
        try {
            Utility.logV("mlocation is:" + mLocation);
            if (mLocation != null) {
                double latitude;
                double longitude;
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
                Utility.logV("mlocation is:" + latitude + "," + longitude);
                if (latitude != 0)
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_LATI, String.valueOf(latitude));
                else
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_LATI, "NA");

                if (longitude != 0)
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_LONGI, String.valueOf(longitude));
                else
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_LONGI, "NA");

                // getZipCodeFromLocation returns "" rather than null when no postal code is known,
                // so the "NA" branch covers missing codes.
                String zipCode = getZipCodeFromLocation(mLocation);
                if (zipCode != null) {
                    if (!zipCode.isEmpty())
                        AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_ZIP, zipCode);
                    else
                        AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_ZIP, "NA");
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                stopLocationUpdates();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the geocoded postal code, or "" when the address has none. getAddressFromLocation
     * never returns null, so the address can be read here without a check.
     */
    private String getZipCodeFromLocation(Location mLocation) {
        String zipCode = "";
        Address address = getAddressFromLocation(mLocation);
        if (address.getPostalCode() == null) {
            return zipCode;
        } else {
            zipCode = address.getPostalCode();
            return zipCode;
        }
    }

    /**
     * Starts from an empty Address in the default locale, so callers always get an object. It asks
     * the Geocoder for at most one result and keeps the empty address when the lookup finds none
     * or throws IOException. The lookup is synchronous and runs on whatever thread delivered the
     * location.
     */
    private Address getAddressFromLocation(Location userLocation) {
        Geocoder geocoder = new Geocoder(context);
        Address address = new Address(Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(
                    userLocation.getLatitude(), userLocation.getLongitude(), 1);
            if (addresses.size() > 0) {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * Only checks for a cached account, not whether onConnected has built the clients. That is why
     * the achievement and leaderboard paths also null-check their clients.
     */
    public boolean isLogin() {
        return (GoogleSignIn.getLastSignedInAccount(context) != null);

    }

    /**
     * Looks up the "pluslayout" view by resource name each time and toggles it between GONE and
     * VISIBLE. Being a view change, it must run on the UI thread.
     */
    public void hideGButton(boolean state) {
        int plusLayoutId = AppStatic
                .getIdentifier(context, "pluslayout", "id");

        plusoneLayout = ((Activity) context)
                .findViewById(plusLayoutId);
        if (state) {
            plusoneLayout.setVisibility(View.GONE);
        } else {
            plusoneLayout.setVisibility(View.VISIBLE);
        }

    }

    public void intailizeGPlusButton(int left, int top, int right, String centerorleft) {
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Marks the sign-in as user-initiated and starts with the silent attempt. signInSilently
     * handles the fallback to the interactive screen.
     */
    public void signIn() {

        try {
            Utility.logEC("singIn google play :");
            mSignInClicked = true;

            if (mGoogleSignInClient != null)
                signInSilently();
        } catch (Exception e) {
        }

    }

    /**
     * The completion listener is scoped to the Activity, so it is removed when that Activity
     * stops. Success goes straight to onConnected.
     */
    private void signInSilently() {
        Utility.logEC("signInSilently()");
        mGoogleSignInClient.silentSignIn().addOnCompleteListener((Activity) context, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    Utility.logEC("signInSilently(): success");
                    onConnected(task.getResult());

                } else {
                    // Unity hears about the failure before the interactive sign-in activity opens.
                    // A later success through OnSuccessfullySignIn still sends onGoogleConnected.
                    Utility.logEC("signInSilently(): failure" + task.getException());
                    UnityPlayer.UnitySendMessage("Engine", "onGoogleConnectionFailed", "1");
                    // Skips launching the sign-in screen while mResolvingConnectionFailure is
                    // true; its result returns under RC_SIGN_IN.
                    if (!mResolvingConnectionFailure) {
                        Intent intent = mGoogleSignInClient.getSignInIntent();
                        ((Activity) context).startActivityForResult(intent, RC_SIGN_IN);
                    }
                }
            }
        });

    }

    /**
     * Once the sign-out completes, isLogin turns false, which gates the achievement, leaderboard
     * and saved-game paths. The clients built by onConnected are not cleared here.
     */
    public void signOut() {
        mSignInClicked = false;
        try {
            if (mGoogleSignInClient != null)
                mGoogleSignInClient.signOut().addOnCompleteListener((Activity) context,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                            }
                        });
        } catch (Exception e) {
        }

    }

    /**
     * Takes resultCode before requestCode and does not check requestCode, so only RC_SIGN_IN
     * results should be passed in. A result other than RESULT_OK leaves everything unchanged.
     */
    public void OnSuccessfullySignIn(int resultCode, int requestCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            // The Task returned from this call is always completed,
            // no need to attach
            // a listener.
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            // The task from getSignedInAccountFromIntent is already complete, so getResult is read
            // directly. An ApiException is printed and onConnected is not reached.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                GoogleSignInAccount account =
                        task.getResult(ApiException.class);
                // Set from this account before onConnected replaces it with one built from the
                // cached account.
                mSnapshotsClient = Games.getSnapshotsClient(context, account);
                onConnected(account);
            } catch (ApiException apiException) {
                apiException.printStackTrace();
            }

        }

    }

    /**
     * Opens the achievements screen with RC_UNUSED. When there is no account or no client it does
     * nothing, and a failure to get the intent is only logged.
     */
    public void showAchievements() {
        try {
            if (isLogin()) {
                if (mAchievementsClient != null)
                    mAchievementsClient.getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    ((Activity) context).startActivityForResult(intent, RC_UNUSED);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utility.logEC("failure to connect acheievements");
                        }
                    });
            }

        } catch (Exception e) {
        }

    }

    /**
     * Opens the list of all leaderboards with RC_UNUSED; failures are only logged.
     */
    public void showLeaderboard() {
        if (isLogin() && mLeaderboardsClient != null)
            mLeaderboardsClient.getAllLeaderboardsIntent()
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            ((Activity) context).startActivityForResult(intent, RC_UNUSED);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utility.logEC("failure to connect leaderboard");
                        }
                    });

    }

    /**
     * Opens a single leaderboard by id. There is no failure listener, so an error shows nothing.
     */
    public void showLeaderboard(String leaderboardId) {
        if (isLogin() && mLeaderboardsClient != null) {

            mLeaderboardsClient.getLeaderboardIntent(leaderboardId).addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    ((Activity) context).startActivityForResult(intent, RC_UNUSED);
                }
            });
        }
    }

    /**
     * Scans every name and flags each match as pending, returning the index of the last match or
     * -1. For example, names ["a","b","a"] with "a" flags entries 0 and 2 and returns 2. If the
     * name array resource was missing, achi_name is null and this throws, and the wrappers below
     * catch it.
     */
    public int checkForAchievements(String achname) {
        int ret = -1;

        int i = 0;
        for (i = 0; i < achi_name.length; i++) {
            if (achname.equals(achi_name[i])) {
                achi_state[i] = true;
                ret = i;
            }

        }

        return ret;
    }

    /**
     * A found name triggers a push of every pending flag, so achievements flagged earlier and not
     * yet pushed are unlocked too.
     */
    public void CallUnlockAchievement(String achname, Context ctx) {
        try {
            int index = checkForAchievements(achname);
            if (index != -1)
                push_Plugin_Accomplishment(ctx);
        } catch (Exception e) {

        }

    }

    /**
     * Applies the same increment to every pending flag. If "a" and "b" are both pending and this
     * is called for "b" with 5 points, both get incremented by 5.
     */
    public void CallUnlockIncrementalAchievements(String name, int points,
                                                  Context ctx) {
        try {
            int index = checkForAchievements(name);
            if (index != -1)
                push_increment_Plugin_Accomplishment(points, ctx);
        } catch (Exception e) {
        }

    }

    /**
     * While signed out the flags stay set, so a later push after sign-in sends them. When signed
     * in, each flagged achievement is unlocked and its flag cleared.
     */
    void push_Plugin_Accomplishment(Context context) {

        if (!isLogin()) {
            mOutbox.saveLocal(context);
            return;
        }

        // push those accomplishments that were just unlocked

        for (int i = 0; i < achi_state.length; i++) {
            // A missing client leaves the flag set, unlike the incremental push, which clears it
            // regardless.
            if (achi_state[i] && mAchievementsClient != null) {
                // this one needs to be pushed
                mAchievementsClient.unlock(achi_id[i]);
                achi_state[i] = false;
            }

        }

        mOutbox.saveLocal(context);
    }

    /**
     * Increments every flagged achievement by points when signed in. The flag is cleared even if
     * the client is null or the increment throws, so that achievement will not be retried.
     */
    void push_increment_Plugin_Accomplishment(int points, Context context) {
        if (!isLogin()) {
            mOutbox.saveLocal(context);
            return;
        }

        // push those accomplishments that were just unlocked
        for (int i = 0; i < achi_state.length; i++) {
            if (achi_state[i]) {
                // this one needs to be pushed
                try {

                    if (mAchievementsClient != null)
                        mAchievementsClient
                                .increment(achi_id[i], points);
                } catch (Exception e) {

                }
                achi_state[i] = false;
            }

        }

        mOutbox.saveLocal(context);
    }

    /**
     * The score is kept in the outbox and submitted to each leaderboard whose name matches. After
     * one submission it is set to -1, so a duplicate name submits nothing more. For example, names
     * ["daily","weekly"], name "weekly" and score 500 submit 500 to leaderboard_id[1]. Negative
     * scores are never submitted.
     */
    public void submitScoreOnGBoard(int score, String name, Context context) {
        mOutbox.score = score;

        for (int i = 0; i < leaderboard_name.length; i++) {
            if (leaderboard_name[i].equals(name)) {
                if (mOutbox.score >= 0 && context != null) {
                    if (mLeaderboardsClient != null) {
                        mLeaderboardsClient.submitScore(
                                leaderboard_id[i], mOutbox.score);

                        // Reset only after a submit is issued. With no client the score stays in
                        // the outbox.
                        mOutbox.score = -1;
                    }
                }

            }

        }
        mOutbox.saveLocal(context);
    }

    /**
     * Indexes achi_id directly, so id must be in range. It builds a fresh achievements client from
     * the cached account instead of using mAchievementsClient.
     */
    public void unlockAchievement(int id, String name) {
        if (isLogin())
            Games.getAchievementsClient(context,
                    GoogleSignIn.getLastSignedInAccount(context)).unlock(achi_id[id]);
    }

    /**
     * Same as unlockAchievement but adds points steps to the incremental achievement at index id.
     */
    public void unlockIncrementalAchievement(int id, int points) {
        if (isLogin())
            Games.getAchievementsClient(context,
                    GoogleSignIn.getLastSignedInAccount(context)).increment(achi_id[id], points);
    }

    /**
     * Loads achievements with forceReload false, so cached data may be returned. Each one is
     * encoded as "name##incremental##current##total##unlocked##description". For example, a locked
     * incremental achievement at 3 of 10 steps named Runner becomes
     * "Runner##1##3##10##0##<description>". A standard unlocked one becomes
     * "<name>##0##0##0##1##<description>".
     */
    public void loadAchievements(
            final MainPanelActivity.loadAchievementcallback callback) {
        try {
            Task<AnnotatedData<AchievementBuffer>> task = Games
                    .getAchievementsClient(context,
                            GoogleSignIn.getLastSignedInAccount(context)).load(false);

            task.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> annotatedData) {

                    AchievementBuffer buffer = annotatedData.get();

                    int s = buffer.getCount();

                    // Replaced on every successful load, so earlier results returned by
                    // getachievements are discarded.
                    achievements = new String[s];
                    for (int i = 0; i < s; i++) {

                        Achievement achievement = buffer.get(i);

                        StringBuilder sb = new StringBuilder();
                        sb.append(achievement.getName() + "##");

                        // Step counts are only read for incremental achievements; standard ones
                        // get "0##0##" in those two slots.
                        boolean isIncremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
                        if (isIncremental) {
                            sb.append("1##");
                        } else
                            sb.append("0##");

                        if (isIncremental) {
                            sb.append(achievement.getCurrentSteps() + "##" + achievement.getTotalSteps() + "##");
                        } else
                            sb.append("0##0##");
                        boolean isUnlocked = achievement.getState() == Achievement.STATE_UNLOCKED;
                        if (isUnlocked)
                            sb.append("1");
                        else
                            sb.append("0");

                        sb.append("##" + achievement.getDescription());

                        achievements[i] = sb.toString();
                    }

                    // The buffer is closed once its contents have been copied into the strings
                    // above.
                    buffer.close();
                    if (context != null) {
                        callback.onCallback(achievements);

                    }
                }
            });

            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (context != null)

                        callback.onFailedback();
                }
            });
        } catch (Exception e) {
            Utility.logEC("Exception loadAchievements"
                    + e.getLocalizedMessage());
        }

    }

    /**
     * Returns the array from the last successful loadAchievements, or null if none has succeeded.
     */
    public String[] getachievements() {
        return achievements;
    }

    /**
     * Runs on the Unity activity's UI thread with a new GameState for each call. The content is
     * saved as bytes in the platform default charset, and success calls Engine.onSaved in Unity.
     * When signed out, the user only sees a toast and Unity gets no reply.
     */
    public void saveGameState(final Activity activity, final String name, final String content, final Bitmap bm, final String desc) {
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    gamestate = new GameState();
                    GameState.GameSavedListener listener = new GameState.GameSavedListener() {
                        @Override
                        public void onGameSavedListener() {
                            Utility.logEC("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + name);
                            UnityPlayer.UnitySendMessage("Engine", "onSaved", "Saved");
                        }
                    };
                    // Uses mSnapshotsClient, which is set during sign-in; isLogin alone does not
                    // show that it was built.
                    if (isLogin()) {
                        Utility.logEC(name + "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + content);
                        gamestate.saveSnapshot(mSnapshotsClient, null, activity, name,
                                content.getBytes(), bm, desc, listener);
                    } else
                        Toast.makeText(activity, "Not Connected to server",
                                Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Loads the named snapshot on the UI thread and forwards its data string to Engine.onLoadGame.
     * When signed out, only a toast is shown.
     */
    public void loadGameState(final Activity activity, final String name) {
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    gamestate = new GameState();

                    GameState.GameLoadListener listener = new GameState.GameLoadListener() {
                        @Override
                        public void onGameLoadListener(String mdata) {
                            Utility.logEC("************************************" + name);
                            UnityPlayer.UnitySendMessage("Engine", "onLoadGame", mdata);
                        }
                    };
                    if (isLogin())
                        gamestate.loadFromSnapshot(activity, null,
                                mSnapshotsClient, name, listener);
                    else
                        Toast.makeText(activity, "Not Connected to server",
                                Toast.LENGTH_LONG).show();

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Must be called before inviteFriends, seeInvitation, startQuickGame, leaveRoom or
     * showGameError, since they call the listener without a null check.
     */
    public void setMultipartListener(MultiplayerListener multiplayerListener) {
        multiListener = multiplayerListener;
    }

    /**
     * Shows the waiting screen, then opens the opponent picker. Its result should reach
     * handleSelectPlayersResult under RC_SELECT_PLAYERS, and a failure shows a warning dialog.
     */
    public void inviteFriends(final Context context, int minOppns, int maxOppns) {
        multiListener.onScreenWait();
        mRealTimeMultiplayerClient.getSelectOpponentsIntent(minOppns, maxOppns).addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                ((Activity) context).startActivityForResult(intent, RC_SELECT_PLAYERS);
            }
        }).addOnFailureListener(createFailureListener("There was a problem selecting opponents."));

    }

    /**
     * Opens the invitation inbox. Its result should reach handleInvitationInboxResult under
     * RC_INVITATION_INBOX.
     */
    public void seeInvitation(final Context context) {
        multiListener.onScreenWait();
        mInvitationsClient.getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
            @Override
            public void onSuccess(Intent intent) {
                ((Activity) context).startActivityForResult(intent, RC_INVITATION_INBOX);

            }
        }).addOnFailureListener(createFailureListener("There was a problem getting the inbox."));
    }

    /**
     * The auto-match criteria ask for min to max opponents, with exclusive bitmask 0, and the
     * variant separates game types in matching. Steps run in this order: waiting screen, screen
     * kept on, scores cleared, listener reset, then room creation. The room id arrives later in
     * onRoomCreated.
     */
    public void startQuickGame(Context context, int min, int max, int gametype) {
        Bundle autoMatchCriteria = RoomConfig.
                createAutoMatchCriteria(min, max, 0);

        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .setVariant(gametype)
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();
        multiListener.onScreenWait();
        keepScreenOn(context);
        resetGameVars();
        multiListener.onDataReset();
        mRealTimeMultiplayerClient.create(mRoomConfig);

        Utility.logEC("startQuickGame:" + mRoomConfig.getVariant());

    }

    /**
     * Same as the variant overload but without setting a variant.
     */
    public void startQuickGame(Context context, int min, int max) {
        Bundle autoMatchCriteria = RoomConfig.
                createAutoMatchCriteria(min, max, 0);

        mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();
        multiListener.onScreenWait();
        keepScreenOn(context);
        resetGameVars();
        multiListener.onDataReset();
        mRealTimeMultiplayerClient.create(mRoomConfig);
    }

    /**
     * Clears per-room score state so a new room starts with every peer at "0".
     */
    private void resetGameVars() {
        mParticipantScore.clear();
        mFinishedParticipants.clear();
    }

    /**
     * Keeps the display awake during a room. leaveRoom clears the flag through
     * stopKeepingScreenOn.
     */
    void keepScreenOn(Context context) {
        ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void stopKeepingScreenOn(Context context) {
        ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }




    /**
     * A cancelled picker returns to the start screen. Otherwise it creates a room that invites the
     * chosen player ids and adds auto-match only when the picker asked for any. For example, min 1
     * and max 1 give criteria for one stranger, while 0 and 0 give none. This path does not call
     * resetGameVars, so scores from an earlier room remain.
     */
    public void handleSelectPlayersResult(int response, Intent intent) {
        if (response != Activity.RESULT_OK) {
            Utility.logRC("*** select players UI cancelled, " + response);

            if (multiListener != null) {
                Utility.logRC("*** listener onScreenStart called ");

                multiListener.onScreenStart(false);
            }
            return;
        }

        Utility.logRC("Select players UI succeeded.");

        // get the invitee list
        ArrayList<String> invitees = intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
        // The intent must be non-null on RESULT_OK; a missing player id list throws here.
        Utility.logRC("Invitee count: " + invitees.size());

        // get the automatch criteria
        Bundle autoMatchCriteria = null;
        int minAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
        int maxAutoMatchPlayers = intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

        if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                    minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            Utility.logRC("Automatch criteria: " + autoMatchCriteria);
        }

        // create the room
        Utility.logRC("Creating room...");

        // The two builders differ only in whether auto-match criteria are set.
        if (autoMatchCriteria != null)
            mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                    .addPlayersToInvite(invitees)
                    .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                    .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                    .setAutoMatchCriteria(autoMatchCriteria)
                    .build();
        else
            mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                    .addPlayersToInvite(invitees)
                    .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                    .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                    .build();

        // Unlike startQuickGame, the room is created before the waiting screen and reset
        // notifications.
        mRealTimeMultiplayerClient.create(mRoomConfig);

        if (multiListener != null) {
            Utility.logRC("*** listener onScreenWait called ");
            multiListener.onScreenWait();
        }
        keepScreenOn(context);

        if (multiListener != null) {
            Utility.logRC("*** listener onDataReset called ");
            multiListener.onDataReset();
        }
        Utility.logRC("Room created, waiting for it to be ready...");
    }

    /**
     * A cancelled inbox returns to the start screen. Otherwise the chosen invitation is accepted
     * through acceptInviteToRoom.
     */
    public void handleInvitationInboxResult(int response, Intent intent) {
        if (response != Activity.RESULT_OK) {
            Utility.logRC("*** invitation inbox UI cancelled, " + response);

            Utility.logRC("*** listener onScreenStart called ");
            multiListener.onScreenStart(false);
            return;
        }

        Utility.logRC("Invitation inbox UI succeeded.");
        Invitation invitation = intent.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION);

        // accept invitation

        acceptInviteToRoom(invitation.getInvitationId());
    }

    /**
     * Joins the room for the given invitation with the same callbacks used for creating a room.
     * Also reached from the activation hint in onConnected. Room state then arrives through the
     * status callbacks, and any exception is logged.
     */
    void acceptInviteToRoom(String invId) {

        try {
            // accept the invitation
            Utility.logRC("Accepting invitation: " + invId);
            mRoomConfig = RoomConfig.builder(mRoomUpdateCallback)
                    .setInvitationIdToAccept(invId)
                    .setOnMessageReceivedListener(mOnRealTimeMessageReceivedListener)
                    .setRoomStatusUpdateCallback(mRoomStatusUpdateCallback)
                    .build();
            if (multiListener != null) {
                Utility.logRC("*** listener onScreenWait called ");
                multiListener.onScreenWait();
            }
            keepScreenOn(context);

            Utility.logRC("*** listener onDataReset called ");
            // Not null-checked, so a missing listener throws here; the catch means the join is not
            // attempted then.
            multiListener.onDataReset();

            mRealTimeMultiplayerClient.join(mRoomConfig)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Utility.logEC("Room Joined Successfully!");
                        }
                    });
        } catch (Exception e) {
            Utility.logRC("*** Exception : " + e.getLocalizedMessage());
        }

    }

    /**
     * Stops keeping the screen on, then leaves the room only if a room id, a config and a client
     * all exist, showing the waiting screen until onLeftRoom returns to the start screen. In every
     * other case the listener goes straight back to the start screen.
     */
    void leaveRoom() {
        try {
            stopKeepingScreenOn(context);
            if (mRoomId != null) {
                if (mRoomConfig != null) {
                    if (mRealTimeMultiplayerClient != null) {
                        mRealTimeMultiplayerClient.leave(mRoomConfig, mRoomId)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        // Cleared only when the leave completes, so a second
                                        // leaveRoom before then asks again with the same room.
                                        mRoomId = null;
                                        mRoomConfig = null;
                                    }
                                });
                        Utility.logRC("*** listener onScreenWait called ");
                        multiListener.onScreenWait();
                    } else
                        multiListener.onScreenStart(false);
                } else
                    multiListener.onScreenStart(false);
            } else
                multiListener.onScreenStart(false);
        } catch (Exception e) {

        }
    }

    /**
     * Sends the listener back to the start screen after any room error.
     */
    void showGameError() {
        multiListener.onScreenStart(false);
    }

    /**
     * Enables multiplayer, then sends wordLen as an interim message to every joined peer before
     * switching to the game screen. Since it goes through broadcastScore, single-player calls skip
     * the send.
     */
    void startGame(boolean multiplayer, String wordLen) {
        Utility.logRC("start Game");
        mMultiplayer = multiplayer;

        broadcastScore(false, false, wordLen);

        Utility.logRC("start Game2");
        if (multiListener != null)
            multiListener.onScreenStart(true);
        else
            Utility.logRC("multilistener null");
    }

    /**
     * Replaces the participant list only when the room is non-null, then rebuilds every peer's
     * score entry.
     */
    public void updateRoom(Room room) {
        if (room != null)
            mParticipants = room.getParticipants();

        if (mParticipants != null)
            updatePeerScoresDisplay();

    }

    /**
     * Sends data as UTF-8 to every other joined participant. finalScore, or finalistSkipTeam, uses
     * a reliable message; with both false the message is sent unreliably. For example, (false,
     * true) is reliable and (false, false) unreliable. Requires mParticipants, since the loop
     * iterates it.
     */
    void broadcastScore(boolean finalScore, boolean finalistSkipTeam, String data) {

        if (!mMultiplayer)
            return; // playing single-player mode
        byte[] buf = null;
        try {
            buf = data.getBytes("UTF-8");

        } catch (Exception e) {
            Utility.logEC("Exception :" + e.getLocalizedMessage());
        }
        // send to everyone else
        for (Participant p : mParticipants) {
            try {
                Utility.logEC("participants broadcast score :" + mParticipants.size());
                Utility.logEC("message :" + buf.length + " message:" + new String(buf, "UTF-8"));
            } catch (Exception e) {
                Utility.logEC("broadcast exception :" + e.getLocalizedMessage());

            }
            // Skips this device and any participant that has not joined, so invited or departed
            // peers receive nothing.
            if (p.getParticipantId().equals(mMyId))
                continue;
            if (p.getStatus() != Participant.STATUS_JOINED)
                continue;

            // Delivery callbacks on both reliable paths are empty, so a failed send goes
            // unreported.
            if (finalScore) {
                // final score notification must be sent via reliable message
                mRealTimeMultiplayerClient.sendReliableMessage(buf, mRoomId, p.getParticipantId(),
                        new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                            @Override
                            public void onRealTimeMessageSent(int i, int i1, String s) {

                            }
                        }).
                        addOnSuccessListener(new OnSuccessListener<Integer>() {
                            @Override
                            public void onSuccess(Integer integer) {
                            }
                        });

            } else {
                Utility.logRC("participants boradcast unreliable score" + p.getParticipantId());
                // it's an interim score notification, so we can use unreliable
                if (finalistSkipTeam) {
                    mRealTimeMultiplayerClient.sendReliableMessage(buf, mRoomId, p.getParticipantId(),
                            new RealTimeMultiplayerClient.ReliableMessageSentCallback() {
                                @Override
                                public void onRealTimeMessageSent(int i, int i1, String s) {
                                }
                            }).addOnSuccessListener(new OnSuccessListener<Integer>() {
                        @Override
                        public void onSuccess(Integer integer) {
                        }
                    });
                } else {
                    mRealTimeMultiplayerClient.sendUnreliableMessage(buf, mRoomId,
                            p.getParticipantId());
                }
            }
        }
    }

    /**
     * Stores the Unity object and method that receive peer entries from either
     * updatePeerScoresDisplay overload.
     */
    public void setDelegate(String gameObject, String callback) {
        unityGameObj = gameObject;
        unityCallback = callback;
    }

    /**
     * Builds one "id##name##score" entry per other joined participant, using "0" for peers with no
     * message yet, and hands the array to the listener. Unity receives only entry 0. The array
     * holds size minus one slots, so others who have not joined leave null slots at the end: four
     * participants with two joined peers give ["..","..",null].
     */
    void updatePeerScoresDisplay() {

        try {
            if (mParticipants != null) {
                // Assumes this device is among the participants; with only one participant the
                // array is empty.
                participantsData = new String[mParticipants.size() - 1];
                Utility.logRC(mMyId + "participants size" + mParticipants.size());
            }
            int i = 0;
            if (mRoomId != null) {
                for (Participant p : mParticipants) {
                    String pid = p.getParticipantId();
                    if (pid.equals(mMyId))
                        continue;
                    if (p.getStatus() != Participant.STATUS_JOINED)
                        continue;
                    String score;
                    // Scores are the raw message text stored by the message listener, not parsed
                    // numbers.
                    if (mParticipantScore.containsKey(pid)) {
                        score = mParticipantScore.get(pid);

                    } else
                        score = "0";
                    Utility.logRC("" + i + "participants:" + p.getDisplayName() + "##" + score);
                    participantsData[i] = p.getParticipantId() + "##" + p.getDisplayName() + "##" + score;
                    // Always true here because our own id was skipped above, so i counts the
                    // entries written.
                    if (!pid.equals(mMyId))
                        i++;
                }

                Utility.logRC("***Ready to update");
                if (multiListener != null) {
                    Utility.logRC("*** listener onUpdate Data called ");
                    multiListener.onUpdateData(participantsData);

                    if ((unityCallback != null)&&(unityGameObj != null)) {
                        UnityPlayer.UnitySendMessage(unityGameObj, unityCallback, participantsData[0]);

                    }
                }
            }

        } catch (Exception e) {

        }
    }

    /**
     * Rebuilds participantsData holding only the sender's entry, at index 0, and sends that entry
     * to Unity without calling onUpdateData. For example, a message "12" from p3 leaves
     * ["p3##Name##12", null, ...]. The listener's last full array is therefore not refreshed by a
     * single message.
     */
    void updatePeerScoresDisplay(String senderId) {

        try {
            if (mParticipants != null) {
                participantsData = new String[mParticipants.size() - 1];
            }
            int i = 0;
            if (mRoomId != null) {
                for (Participant p : mParticipants) {
                    String pid = p.getParticipantId();
                    if (pid.equals(mMyId))
                        continue;
                    if (p.getStatus() != Participant.STATUS_JOINED)
                        continue;
                    // Every participant other than the sender is skipped, so at most one entry is
                    // written.
                    if (!pid.equals(senderId)) continue;
                    String score;
                    if (mParticipantScore.containsKey(pid)) {
                        score = mParticipantScore.get(pid);

                    } else
                        score = "0";
                    participantsData[i] = p.getParticipantId() + "##" + p.getDisplayName() + "##" + score;
                    if (!pid.equals(mMyId))
                        i++;
                }
                Utility.logRC("***Ready to update");
                if (multiListener != null) {
                    Utility.logRC("*** listener onUpdate Data called :" + participantsData.length);

                    if ((unityCallback != null)&&(unityGameObj != null)) {
                        UnityPlayer.UnitySendMessage(unityGameObj, unityCallback, participantsData[0]);

                    }
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * Lists every participant, including this device and those not joined, as "id##name". Returns
     * null when there are no participants.
     */
    public String[] getRealTimeParticipants() {
        String[] datas = null;
        try {
            if (mParticipants != null && mParticipants.size() > 0) {
                int size = mParticipants.size();
                datas = new String[size];
                try {
                    for (int i = 0; i < mParticipants.size(); i++) {
                        Participant p = mParticipants.get(i);
                        datas[i] = p.getParticipantId() + "##" + p.getDisplayName();

                    }

                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }

        return datas;
    }

    /**
     * Returns false only for a participant found with disconnected status. Unknown ids count as
     * connected, and mParticipants must be non-null.
     */
    public boolean isPariticipantsConnected(String id) {
        boolean val = true;
        int i = 0;

        for (i = 0; i < mParticipants.size(); i++) {
            if (mParticipants.get(i).getParticipantId().equals(id)) {
                return mParticipants.get(i).getStatus() != Participant.STATUS_DISCONNECTED;
            }

        }

        return val;

    }

    /**
     * setGameplayUI calls this listener without a null check, so it must be set before a turn
     * starts.
     */
    public void setTurnBaseListener(TurnBaseListener tblisten) {
        this.tblisten = tblisten;

    }

    /**
     * Creates a match from the caller's config. A new match gets its first turn through
     * onInitiateMatch.
     */
    public void startGameNow(TurnBasedMatchConfig turnBasedMatchConfig) {
        mTurnBasedMultiplayerClient.createMatch(turnBasedMatchConfig)
                .addOnSuccessListener(new OnSuccessListener<TurnBasedMatch>() {
                    @Override
                    public void onSuccess(TurnBasedMatch turnBasedMatch) {
                        onInitiateMatch(turnBasedMatch);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem creating a match!"));
    }

    /**
     * Opens the turn-based match inbox with RC_LOOK_AT_MATCHES.
     */
    public void onCheckGamesClicked() {
        mTurnBasedMultiplayerClient.getInboxIntent()
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ((Activity) context).startActivityForResult(intent, RC_LOOK_AT_MATCHES);
                    }
                })
                .addOnFailureListener(createFailureListener("Error in look at matches"));
    }

    /**
     * Lets the user pick one to seven opponents with auto-match allowed. The result comes back
     * under RC_SELECT_PLAYERS.
     */
    public void onStartMatchClicked() {
        mTurnBasedMultiplayerClient.getSelectOpponentsIntent(1, 7, true)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ((Activity) context).startActivityForResult(intent, RC_SELECT_PLAYERS);
                    }
                })
                .addOnFailureListener(createFailureListener("error get selected opponent"));
    }

    /**
     * Requires mMatch. isDoingTurn is cleared as soon as the cancel is issued, before it
     * completes. The spinner is closed by onCancelMatch or by the failure listener.
     */
    public void onCancelClicked() {
        showSpinner();

        mTurnBasedMultiplayerClient.cancelMatch(mMatch.getMatchId())
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String matchId) {
                        onCancelMatch(matchId);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem cancelling the match!"));

        isDoingTurn = false;
    }

    /**
     * Leaves during this player's turn, passing it to getNextParticipantId's choice; null lets
     * auto-match fill the seat.
     */
    public void onLeaveClicked() {
        showSpinner();
        String nextParticipantId = getNextParticipantId();

        mTurnBasedMultiplayerClient.leaveMatchDuringTurn(mMatch.getMatchId(), nextParticipantId).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onLeaveMatch();
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem leaving the match!"));
    }

    /**
     * Requires mMatch. Success goes through onUpdateMatch, which may offer a rematch; isDoingTurn
     * is cleared right away.
     */
    public void onFinishClicked() {
        showSpinner();

        mTurnBasedMultiplayerClient.finishMatch(mMatch.getMatchId())
                .addOnSuccessListener(new OnSuccessListener<TurnBasedMatch>() {
                    @Override
                    public void onSuccess(TurnBasedMatch turnBasedMatch) {
                        onUpdateMatch(turnBasedMatch);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem finishing the match!"));

        isDoingTurn = false;
    }

    /**
     * Only valid while it is this player's turn, because mTurnData must be set. The counter goes
     * up by one (4 becomes 5), data replaces the turn payload, and the serialized bytes go to the
     * next participant. mTurnData is cleared after persist() has produced those bytes.
     */
    public void onDoneClicked(String data) {
        Utility.logRC("onDone clicked .............. ");
        showSpinner();

        String nextParticipantId = getNextParticipantId();
        mTurnData.turnCounter++;
        mTurnData.data = data;
        Utility.logRC("Data :  " + data);

        Utility.logRC("data processing");
        mTurnBasedMultiplayerClient.takeTurn(mMatch.getMatchId(), mTurnData.persist(), nextParticipantId)
                .addOnSuccessListener(new OnSuccessListener<TurnBasedMatch>() {
                    @Override
                    public void onSuccess(TurnBasedMatch turnBasedMatch) {
                        onUpdateMatch(turnBasedMatch);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem taking a turn!"));

        mTurnData = null;
    }

    /**
     * Auto-matches exactly one opponent, then follows the same path as startGameNow.
     */
    public void onQuickMatchClicked() {
        Bundle autoMatchCriteria = RoomConfig.
                createAutoMatchCriteria(1, 1, 0);
        TurnBasedMatchConfig matchConfig = TurnBasedMatchConfig.builder()
                .setAutoMatchCriteria(autoMatchCriteria)
                .build();

        // Start the match

        showSpinner();
        mTurnBasedMultiplayerClient.createMatch(matchConfig)
                .addOnSuccessListener(new OnSuccessListener<TurnBasedMatch>() {
                    @Override
                    public void onSuccess(TurnBasedMatch turnBasedMatch) {
                        onInitiateMatch(turnBasedMatch);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem creating a match!"));

    }

    /**
     * The first switch reports the match status: cancelled, expired and still auto-matching stop
     * here. A complete match warns but continues. The second switch acts on the turn: on this
     * player's turn the data is decoded and the game UI opens; otherwise mTurnData is cleared. For
     * example, a complete match where it is still our turn shows "You can only finish it now" and
     * then opens the UI.
     */
    public void updateMatch(TurnBasedMatch match) {
        mMatch = match;
        int status = match.getStatus();
        int turnStatus = match.getTurnStatus();
        Utility.logRC(status + " Turn status:" + turnStatus);
        switch (status) {
            case TurnBasedMatch.MATCH_STATUS_CANCELED:
                showWarning("Canceled!", "This game was canceled!");
                return;
            case TurnBasedMatch.MATCH_STATUS_EXPIRED:
                showWarning("Expired!", "This game is expired.  So sad!");
                return;
            case TurnBasedMatch.MATCH_STATUS_AUTO_MATCHING:
                showWarning("Waiting for auto-match...",
                        "We're still waiting for an automatch partner.");
                return;
            case TurnBasedMatch.MATCH_STATUS_COMPLETE:
                if (turnStatus == TurnBasedMatch.MATCH_TURN_STATUS_COMPLETE) {
                    showWarning("Complete!",
                            "This game is over; someone finished it, and so did you!  " +
                                    "There is nothing to be done.");
                    break;
                }

                showWarning("Complete!",
                        "This game is over; someone finished it!  You can only " +
                                "finish it now.");
                break;
        }

        // Check on turn status.
        switch (turnStatus) {
            case TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN:
                // SkeletonTurn.unpersist rebuilds the turn state from the match's data bytes.
                mTurnData = SkeletonTurn.unpersist(mMatch.getData());
                setGameplayUI();
                return;
            case TurnBasedMatch.MATCH_TURN_STATUS_THEIR_TURN:
                showWarning("Alas...", "It's not your turn.");
                break;
            case TurnBasedMatch.MATCH_TURN_STATUS_INVITED:
                showWarning("Good inititative!",
                        "Still waiting for invitations.\n\nBe patient!");
        }

        mTurnData = null;
    }

    /**
     * Clears the turn flag and tells the user the match was cancelled for all players.
     */
    private void onCancelMatch(String matchId) {
        dismissSpinner();

        isDoingTurn = false;

        showWarning("Match",
                "This match (" + matchId + ") was canceled.  " +
                        "All other players will have their game ended.");
    }

    /**
     * A match that already has data has been played before and is shown through updateMatch. A
     * match with no data gets its first turn through startMatch.
     */
    private void onInitiateMatch(TurnBasedMatch match) {
        // everything here is the same for creating the match.

        Utility.logRC("Process Result");
        dismissSpinner();

        if (match.getData() != null) {
            // This is a game that has already started, so I'll just start
            Utility.logRC("game that has already started");
            updateMatch(match);
            return;
        }

        startMatch(match);
    }

    /**
     * Clears the turn flag and confirms the leave with a dialog.
     */
    private void onLeaveMatch() {
        dismissSpinner();

        isDoingTurn = false;

        showWarning("Left", "You've left this match.");
    }

    /**
     * Offers a rematch whenever the match allows one, then recomputes isDoingTurn from the turn
     * status. Only on this player's turn is the match reloaded into the game UI.
     */
    public void onUpdateMatch(TurnBasedMatch match) {
        dismissSpinner();

        if (match.canRematch()) {
            askForRematch();
        }

        isDoingTurn = (match.getTurnStatus() ==
                TurnBasedMatch.MATCH_TURN_STATUS_MY_TURN);

        Utility.logRC("isDoing Turn:" + isDoingTurn);

        if (isDoingTurn)
            updateMatch(match);

    }

    /**
     * The dialog cannot be dismissed by tapping outside it; only the positive button starts
     * rematch().
     */
    public void askForRematch() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Do you want a rematch?");

        builder.setCancelable(false)
                .setPositiveButton("Sure, rematch!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        rematch();
                    }
                })
                .setNegativeButton("No.", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Do nothing
                    }
                });

        builder.show();
    }

    /**
     * Creates turn data with payload "NA" and takes the first turn back to this player's own
     * participant id. On success updateMatch sees it is our turn and opens the game UI. Needs
     * mPlayerId from onConnected to find our participant id.
     */
    public void startMatch(TurnBasedMatch match) {

        mTurnData = new SkeletonTurn();
        mTurnData.data = "NA";
        mMatch = match;
        Utility.logRC("start a match");

        String myParticipantId = mMatch.getParticipantId(mPlayerId);
        Utility.logRC("Crurrent player:" + mPlayerId + "\n participants " + myParticipantId);

        showSpinner();

        mTurnBasedMultiplayerClient.takeTurn(match.getMatchId(),
                mTurnData.persist(), myParticipantId)
                .addOnSuccessListener(new OnSuccessListener<TurnBasedMatch>() {
                    @Override
                    public void onSuccess(TurnBasedMatch turnBasedMatch) {
                        dismissSpinner();
                        updateMatch(turnBasedMatch);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem taking a turn!"));
    }

    /**
     * mMatch is cleared right after the request is issued. The success path sets it again through
     * onInitiateMatch.
     */
    public void rematch() {
        showSpinner();

        mTurnBasedMultiplayerClient.rematch(mMatch.getMatchId())
                .addOnSuccessListener(new OnSuccessListener<TurnBasedMatch>() {
                    @Override
                    public void onSuccess(TurnBasedMatch turnBasedMatch) {
                        onInitiateMatch(turnBasedMatch);
                    }
                })
                .addOnFailureListener(createFailureListener("There was a problem starting a rematch!"));

        mMatch = null;
        isDoingTurn = false;
    }

    /**
     * Returns the participant after ours in the match's order. After the last one, it wraps to the
     * first if no auto-match slots remain, or returns null so auto-match fills the seat. With ids
     * [p1,p2,p3]: from p1 it returns p2; from p3 it returns p1 or null. If our id is absent,
     * desiredIndex stays -1 and get(-1) throws.
     */
    public String getNextParticipantId() {

        String myParticipantId = mMatch.getParticipantId(mPlayerId);
        ArrayList<String> participantIds = mMatch.getParticipantIds();

        int desiredIndex = -1;

        for (int i = 0; i < participantIds.size(); i++) {
            if (participantIds.get(i).equals(myParticipantId)) {
                desiredIndex = i + 1;
            }
        }

        if (desiredIndex < participantIds.size()) {
            return participantIds.get(desiredIndex);
        }

        if (mMatch.getAvailableAutoMatchSlots() <= 0) {
            // You've run out of automatch slots, so we start over.
            return participantIds.get(0);
        } else {
            // You have not yet fully automatched, so null will find a new
            // person.
            return null;
        }
    }

    /**
     * Only stringId is used: the resource string becomes the text of a warning dialog.
     */
    public void showErrorMessage(TurnBasedMatch match, int statusCode,
                                 int stringId) {

        showWarning("Warning", context.getResources().getString(stringId));
    }

    /**
     * Returns true for OK and for the code that shows a toast. Each other listed code shows a
     * warning with the string resource found by name through AppStatic.getIdentifier, and unlisted
     * codes use "unexpected_status"; all of these return false.
     */
    private boolean checkStatusCode(TurnBasedMatch match, int statusCode) {
        switch (statusCode) {
            case GamesCallbackStatusCodes.OK:
                return true;

            case 6001:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context,
                                "status_multiplayer_error_not_trusted_tester", "string"));
                break;

            case 6505:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "match_error_already_rematched", "string"));
                break;

            case 6:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "network_error_operation_failed", "string"));
                break;

            case 5:
                Toast.makeText(context,
                        "Stored action for later.  (Please remove this toast before release.)",
                        Toast.LENGTH_SHORT).show();
                return true;

            case 2:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "client_reconnect_required", "string"));
                break;

            case 1:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "internal_error", "string"));
                break;

            case 6501:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "match_error_inactive_match", "string"));
                break;

            case 6507:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "match_error_locally_modified", "string"));
                break;


            default:
                showErrorMessage(match, statusCode,
                        AppStatic.getIdentifier(context, "unexpected_status", "string"));
                break;
        }

        return false;
    }

    /**
     * Shows a dialog that can only be closed with its OK button. mAlertDialog keeps only the most
     * recent dialog.
     */
    public void showWarning(String title, String message) {
        AlertDialog.Builder alertDialogBuilder;
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title)
                .setMessage(message);
        alertDialogBuilder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
    }

    /**
     * Marks the turn as ours and passes "turnCounter##data" to the turn listener; a counter of 3
     * with data "abc" sends "3##abc".
     */
    public void setGameplayUI() {

        isDoingTurn = true;
        String data = mTurnData.turnCounter + "##" + mTurnData.data;
        tblisten.onStartGameUi(data);


    }

    /**
     * The single spinner reference: dismissSpinner closes whichever dialog showSpinner created
     * last.
     */
    ProgressDialog pd = null;

    public void showSpinner() {


        pd = ProgressDialog.show(context, "", "");

    }

    public void dismissSpinner() {
        if (pd != null)
            pd.dismiss();
    }

    public void intializeGButton(String type) {
    }

    /**
     * Its constructor looks up the achievement and leaderboard arrays by resource name in the app
     * package and writes them into the outer fields. getIdentifier returns 0 for a missing name,
     * and that array then stays null. score is -1 when no score is pending.
     */
    class AccomplishmentsOutbox {
        int score = -1;
        int mBoredSteps = 0;

        public AccomplishmentsOutbox(Context context) {

            int ach_ids = context
                    .getResources()
                    .getIdentifier("achievement_id_array", "array",
                            context.getPackageName());

            int ach_limit_scores = context
                    .getResources()
                    .getIdentifier("achievement_score_array", "array",
                            context.getPackageName());

            int ach_names = context
                    .getResources()
                    .getIdentifier("achievement_name_array", "array",
                            context.getPackageName());
            int leaderboard_ids = context.getResources().getIdentifier(
                    "leaderboard_id_array", "array", context.getPackageName());
            int leaderboard_names = context.getResources().getIdentifier(
                    "leaderboard_name_array", "array", context.getPackageName());
            if (ach_ids != 0)

                achi_id = context.getResources().getStringArray(ach_ids);

            if (ach_names != 0)
                achi_name = context.getResources().getStringArray(ach_names);
            if (leaderboard_ids != 0)
                leaderboard_id = context.getResources().getStringArray(
                        leaderboard_ids);
            if (leaderboard_names != 0)
                leaderboard_name = context.getResources().getStringArray(
                        leaderboard_names);
            if (ach_limit_scores != 0)
                achi_limit_score = context.getResources().getIntArray(
                        ach_limit_scores);

            // achi_state gets one flag per achievement id, all false, so its indexes match
            // achi_id.
            if (achi_id != null) {
                achi_state = new boolean[achi_id.length];
            }

        }

        /**
         * True only when no score is pending (score below zero) and no achievement flag is set.
         * For example, score -1 with flags [false,true] gives false. With an empty flag array the
         * result depends on score alone.
         */
        boolean isEmpty() {
            boolean all_false = true;
            all_false = (score < 0);
            for (boolean b : achi_state) {
                if (all_false && b == false)
                    all_false = true;
                else
                    all_false = false;
            }

            return all_false;
        }

        public void loadLocal(Context context) {
        }

        public void saveLocal(Context context) {
        }

    }

    /**
     * Real-time screen callbacks: onScreenStart(false) returns to the menu and onScreenStart(true)
     * starts play. onScreenWait covers pending network steps, onUpdateData receives
     * "id##name##score" entries, and onPlayerDisconnected receives "id##name".
     */
    interface MultiplayerListener {
        void onScreenStart(boolean startGame);

        void onScreenWait();

        void onUpdateData(String[] data);

        void onPlayerDisconnected(String id);

        void onDataReset();

        void onInvitationRecieved(String id);

        void onInvitationRemoved();

        void onFinalScoreRecieved(String string);
    }

    /**
     * Of these callbacks, this class calls only onInvitationRecieved, with the inviter's name, and
     * onStartGameUi, with "turnCounter##data".
     */
    interface TurnBaseListener {
        void onInvitationRecieved(String message);

        void onShowWaiting();

        void onStartScreen();

        void onStartGameUi(String data);
    }
}
