/*
 * Runs a race to tap the numbers 1 to 70 in ascending order on a shuffled grid, played against a
 * matched player over real-time multiplayer rooms or against a bot whose tap times come from JSON
 * data. Sign-in, silent first and interactive as a fallback, sets the account that the room,
 * invitation and message calls use. Rooms are created by quick match or player selection, or
 * joined from an invitation, and the room callbacks open the waiting room whose result starts the
 * game. During play each correct tap sends a two-byte message (type letter, score) to the other
 * participants, and incoming messages update the opponent score or end the game. showScreen
 * switches among four screen views and resets game state whenever the screen changes, so callers
 * set flags such as gameOver after calling it.
 */
package ab.rapid70;

import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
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
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the buttons in BUTTON_IDS share onClick; the number grid gets
 * its own item listener in onCreate.
 */
public class ModeMultiplayerActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "Rapid70";

    // Request codes
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to route
     * the select-players, waiting-room, invitation-inbox and sign-in results to their handlers.
     */
    private static final int RC_SELECT_PLAYERS = 9006;
    private static final int RC_WAITING_ROOM = 9007;
    private static final int RC_INVITATION_INBOX = 9008;

    // Button Ids
    static final int[] BUTTON_IDS = {
            R.id.button_accept_popup_invitation, R.id.button_invite_players, R.id.button_offline_game,
            R.id.button_quick_game, R.id.button_see_invitations, R.id.button_sign_in
    };

    /**
     * The grid shows the 70 shuffled numbers through numberAdapter; scoreView holds this player's
     * score and tvEndTitle the win or lose title on the end screen.
     */
    GridView gridView;
    TextView scoreView;
    TextView tvEndTitle;
    /**
     * Holds 1 to 70 once each, filled in onCreate and reshuffled in place at the start of every
     * room or bot game.
     */
    ArrayList<Integer> numbers;
    ArrayAdapter<Integer> numberAdapter;
    /**
     * Background resources read from the intent extras: index 0 is used for the grid and for
     * restoring a cell after a wrong tap, index 1 for the whole screen. The list is also forwarded
     * to the offline battle mode.
     */
    ArrayList<Integer> colors;

    /**
     * The room config built by the last create or join; the leave calls pass it back, and
     * onDisconnectedFromRoom clears it.
     */
    RoomConfig mRoomConfig;

    // Flags
    boolean mWaitRoomDismissedFromCode = false;
    /**
     * Set on every onRoomCreated result, or null if no room came back, so the 15 second fallback
     * in startQuickGame can leave a room that was created but never connected.
     */
    String mCreatedRoomId = null;
    /**
     * This player's participant id in the current room, filled asynchronously after
     * onConnectedToRoom; sendMessage uses it to skip sending to itself.
     */
    String  mMyId = null;
    /**
     * The pending invitation from invitationCallback; showScreen shows the accept popup only while
     * it is set, and it is cleared when accepted or removed.
     */
    String incomingInvitationId = null;
    /**
     * The next number this player must tap, starting at 1; the score is always mNextExpected - 1,
     * and after the 70th correct tap it becomes 71.
     */
    int mNextExpected = 1;
    /**
     * Timer driving the bot game ticks; it is cancelled on a finished or lost game, on the second
     * back press and in onStop.
     */
    Timer timer;

    // Screen Ids
    final static int[] SCREENS = {
            R.id.screen_game, R.id.screen_main, R.id.screen_wait,R.id.screen_gameEnd
    };

    // Screen
    int mCurScreen = -1;

    /**
     * backBtnPressed marks a first back press in the last 3 seconds; gameOver stops a finished
     * game from showing its end screen a second time.
     */
    Boolean backBtnPressed = false,gameOver = false;
    /**
     * Loaded in onCreate only when online; the end screen ad path fetches its own instance.
     */
    InterstitialAd interstitialAd = null;
    /**
     * Milliseconds since the bot game began, grown by 100 per timer tick; startBotGame sets it to
     * 0 before the first tick.
     */
    long botElapsed = 1;

    /**
     * Receives the results of create and join: a usable room opens the waiting room, anything else
     * releases the keep-screen-on flag.
     */
    private RoomUpdateCallback roomUpdateCallback= new RoomUpdateCallback() {
        @Override
        public void onRoomCreated(int code, @Nullable Room room) {
            // The id is recorded before the status code is checked, so a failed creation that
            // still returns a room leaves its id for the fallback in startQuickGame.
            mCreatedRoomId = room != null ? room.getRoomId() : null;
            if (code == GamesCallbackStatusCodes.OK && room!=null) {

                Log.d(TAG, "Room " + room.getRoomId() + " created.");

                // show the waiting room UI
                showWaitingRoom(room);
            }
            else {
                // let screen go to sleep
                Log.w(TAG, "Error creating room: " + code);
                // No room to wait in, so the keep-screen-on flag set by startQuickGame or
                // acceptInvitation is released.
                allowScreenOff();
            }
        }

        @Override
        public void onJoinedRoom(int code, @Nullable Room room) {
            if (code == GamesCallbackStatusCodes.OK && room!=null) {
                Log.d(TAG, "Room " + room.getRoomId() + " joined.");

                // show the waiting room UI
                showWaitingRoom(room);
            }
            else {
                // let screen go to sleep
                Log.w(TAG, "Error joining room: "+code);
                // Same release as a failed creation.
                allowScreenOff();
            }

        }

        @Override
        public void onLeftRoom(int code, @NonNull String roomId) {
            Log.d(TAG, "Left room "+roomId);
            // A room left for the bot game does not end that game.
            if (mWaitRoomDismissedFromCode) {
                return;
            }

            // A left room otherwise ends in the main screen, and since this is a screen change,
            // showScreen also resets the scores and flags.
            showScreen(R.id.screen_main);
        }

        @Override
        public void onRoomConnected(int code, @Nullable Room room) {
            // The waiting room result may already have called startGame before this callback
            // arrives; the screen check stops the waiting room from reopening over a running game.
            if (code == GamesCallbackStatusCodes.OK && room!=null) {
                Log.d(TAG, "Room " + room.getRoomId() + " connected.");

                // show the waiting room UI, unless its result has already started the game
                if (mCurScreen != R.id.screen_game)
                    showWaitingRoom(room);
            }
            else {
                // let screen go to sleep
                Log.w(TAG, "Error connecting to room: "+code);
                // Connection failed, so the screen may sleep again.
                allowScreenOff();
            }
        }
    };

    // What to do with connection status of the player
    private RoomStatusUpdateCallback roomStatusCallback = new RoomStatusUpdateCallback() {
        @Override
        public void onPeerDeclined(@NonNull Room room, @NonNull List<String> participantIds) {
            // Once the quick game fallback has started the bot game, peer events from the
            // abandoned room are ignored.
            if (mWaitRoomDismissedFromCode) {
                return;
            }

            // Leave if there aren't enough participants
            if (shouldLeaveRoom(room)) {
                // Leaves the room and lets the screen sleep; shouldLeaveRoom decides whether this
                // branch runs.
                Games.getRealTimeMultiplayerClient(activity, account)
                        .leave(mRoomConfig, room.getRoomId());
                getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public void onPeerLeft(@NonNull Room room, @NonNull List<String> participantIds) {
            // Same guard as onPeerDeclined: a bot game in progress is not disturbed by the old
            // room.
            if (mWaitRoomDismissedFromCode) {
                return;
            }

            // Leave if there aren't enough participants
            if (shouldLeaveRoom(room)) {
                Games.getRealTimeMultiplayerClient(activity, account)
                        .leave(mRoomConfig, room.getRoomId());
                getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
            }
        }

        @Override
        public void onConnectedToRoom(@NonNull Room room) {
            Log.d(TAG, "RoomStatusUpdateCallback : Room Connected");

            // Stored so sendMessage, leaveRoom and the quick game fallback can see the connected
            // room; a non-null room also stops the 15 second fallback from starting a bot game.
            ModeMultiplayerActivity.this.room = room;
            // The player id arrives asynchronously; mMyId is only set once this task succeeds and
            // is converted to this room's participant id.
            Games.getPlayersClient(activity, account).getCurrentPlayerId()
                    .addOnSuccessListener(
                            new OnSuccessListener<String>() {
                                @Override
                                public void onSuccess(String playerId) {
                                    mMyId = ModeMultiplayerActivity.this.room.getParticipantId(playerId);
                                }
                            });
        }

        @Override
        public void onDisconnectedFromRoom(@NonNull Room room) {
            Log.d(TAG, "RoomStatusUpdateCallback : Room DisConnected");

            // Clearing the room makes sendMessage throw inside its own try and send nothing, and
            // makes leaveRoom just return to the main screen.
            ModeMultiplayerActivity.this.room = null;
            mRoomConfig = null;
        }

        @Override
        public void onP2PConnected(@NonNull String participantId) {
        }

        @Override
        public void onP2PDisconnected(@NonNull String participant) {
        }

        @Override
        public void onPeerInvitedToRoom(@NonNull Room room, @NonNull List<String> participantIds) {
        }

        @Override
        public void onPeersConnected(@NonNull Room room, @NonNull List<String> peers) {
            // Ignored once the fallback bot game owns the screen.
            if (mWaitRoomDismissedFromCode) {
                return;
            }

            // Start the game if enough peers are connected
            if (hasEnoughPeers(room)) {
                Log.d(TAG, "RoomStatusUpdateCallback : Peers Connected : Start Game");
                startGame();
            }
        }

        @Override
        public void onPeersDisconnected(@NonNull Room room, @NonNull List<String> participantIds) {
            Log.d(TAG, "RoomStatusUpdateCallback : Peers Disconnected : Start Game");
            // Any exception from the leave call or the window is swallowed here.
            try {
                // Leave if there aren't enough participants
                if (shouldLeaveRoom(room)) {
                    Games.getRealTimeMultiplayerClient(activity, account)
                            .leave(mRoomConfig, room.getRoomId());
                    getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
                }
            }catch (Exception e){}
        }

        @Override
        public void onRoomAutoMatching(@NonNull Room room) {
        }

        @Override
        public void onRoomConnecting(@NonNull Room room) {
        }
    };

    /**
     * Listens to when invitation is being sent
     */
    private InvitationCallback invitationCallback = new InvitationCallback() {
        // Stores the invitation and sets the popup text; the popup itself is shown by showScreen
        // only on the main screen.
        @Override
        public void onInvitationReceived(@NonNull Invitation invitation) {
            // stores incoming Invitation Id
            incomingInvitationId = invitation.getInvitationId();
            ((TextView) findViewById(R.id.incoming_invitation_text)).setText(
                    invitation.getInviter().getDisplayName() + " "
                            + getString(R.string.is_inviting_you));

            // Refresh the current screen to show the Accept/Reject option
            showScreen(mCurScreen);
            keepScreenOn();
        }

        @Override
        public void onInvitationRemoved(@NonNull String invitationId) {
            // Only the invitation currently offered is cleared; removals of other invitations
            // leave the popup unchanged.
            if (incomingInvitationId != null && incomingInvitationId.equals(invitationId)) {
                incomingInvitationId = null;
                showScreen(mCurScreen);
            }
        }
    };

    /**
     * This method creates listener for any message coming.
     *
     * The messages can be of 3 types.
     * 1. E -> Opponent has left Game.
     * 2. U -> Update Message which contains opponent score as well.
     * 3. F -> Opponent's game is over (scored 70 or clicked a wrong number).
     */
    private OnRealTimeMessageReceivedListener mMessageListener =
            new OnRealTimeMessageReceivedListener() {
                // buf[0] is the message type letter and buf[1] the sender's score, as built by
                // sendMessage; scores stay within 0 to 70, so they fit in the signed byte.
                @Override
                public void onRealTimeMessageReceived(@NonNull RealTimeMessage realTimeMessage) {
                    byte[] buf = realTimeMessage.getMessageData();

                    // If "left room message then win" (E stands for left room )
                    if (buf[0] == 'E' && !gameOver) {
                        if (!gameOver) {
                            tvEndTitle.setText("YOU WIN!");
                            tvEndTitle.setTextColor(Color.GREEN);
                            ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                    "Opponent has left Game.");
                            showScreen(R.id.screen_gameEnd);
                        }
                        // Set after showScreen, which reset gameOver because the screen changed.
                        gameOver = true;
                        // After 3.5 seconds the end screen gives way to the main screen.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    showScreen(R.id.screen_main);
                                } catch (Exception e) { }
                            }
                        }, 3500);
                    } else if((buf[0] == 'F' || buf[0] == 'U')&& mCurScreen == R.id.screen_game) {
                        // Reads the opponent score shown now; this listener only raises it, so a
                        // smaller score in a late message does not lower the label.
                        int matchCount = Integer.parseInt(((TextView) findViewById(R.id.tvOpScore)).getText().toString());

                        if (buf[1] > matchCount) {
                            ((TextView) findViewById(R.id.tvOpScore)).setText(buf[1] + "");
                        }

                        if (buf[0] == 'F' && !gameOver) {
                            if (!gameOver) {
                                // A finish message carrying 70 means the opponent tapped all
                                // numbers; any other score means their game ended on a wrong tap.
                                // For example, F with score 23 shows YOU WIN.
                                if (buf[1] == 70) {
                                    tvEndTitle.setText("YOU LOSE!");
                                    tvEndTitle.setTextColor(Color.RED);
                                    ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                            "Opponent Scored 70 first.");
                                } else {
                                    tvEndTitle.setText("YOU WIN!");
                                    tvEndTitle.setTextColor(Color.GREEN);
                                    ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                            "Opponent Clicked wrong number.");
                                }
                                showScreen(R.id.screen_gameEnd);
                                // After 2.5 seconds the end screen gives way to the main screen.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            showScreen(R.id.screen_main);
                                        } catch (Exception e) { }
                                    }
                                }, 2500);
                            }
                            // Raised after showScreen, which cleared it, so later messages cannot
                            // end this game again.
                            gameOver = true;
                        }
                    }
                }
            };

    // Signed in Google account
    GoogleSignInAccount account;

    /**
     * Short click played on button and cell taps when soundOn; released in onDestroy.
     */
    private MediaPlayer clickSound;
    /**
     * Null until sign-in succeeds and initInvitations runs, so onPause and onResume only touch the
     * callback once there is a client.
     */
    private InvitationsClient mInvitationsClient = null;
    /**
     * The connected room, set in onConnectedToRoom and cleared in onDisconnectedFromRoom.
     */
    private Room room;
    /**
     * Refers to this activity from inside the anonymous callbacks that build Games clients.
     */
    private Activity activity = ModeMultiplayerActivity.this;
    /**
     * Read once in onCreate from the default preferences, defaulting to true when not stored.
     */
    private boolean soundOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode_multiplayer);

        // mCurScreen starts at -1, so this is a screen change and resets game state before
        // scoreView is looked up; resetGameState sets its flags first and catches the failing
        // label update.
        showScreen(R.id.screen_main);

        // The custom font is used for the end title and the card label.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "BroshK.ttf");

        gridView = findViewById(R.id.gvMain);
        scoreView = findViewById(R.id.tvScore);
        tvEndTitle = findViewById(R.id.tv_game_end_title);
        tvEndTitle.setTypeface(typeface);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.pump_new);
        // The end title keeps its pump animation from creation, so it already moves when the end
        // screen appears.
        tvEndTitle.startAnimation(animation);

        ((TextView) findViewById(R.id.tv_bm_card)).setTypeface(typeface);

        // Created once and reused for every tap.
        clickSound = MediaPlayer.create(this, R.raw.click);

        // Sound setting stored under the R.string.sound key.
        soundOn = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getBoolean(getString(R.string.sound),true);

        // Colors, backgrounds and the silent sign-in share one try, so if the intent carries no
        // color list the remaining steps, including sign-in, are skipped.
        try{
            colors = getIntent().getExtras().getIntegerArrayList(getString(R.string.colorList));
            findViewById(R.id.screen_multiplayer).setBackgroundResource(colors.get(1));
            gridView.setBackgroundResource(colors.get(0));
            signInSilently();
        }catch (Exception e){}

        // Loading Ad
        try {
            // The ad is only requested when GameDataUtils reports a connection.
            if(GameDataUtils.isOnline(this))
                interstitialAd = InterstitialLoader.getInterstitial(getApplicationContext());
        }catch (Exception e){}

        /**
         * ids is an array os button
         * which only listens to the onclick event
         */
        for (int id : BUTTON_IDS) {
            // Every button routes to onClick, which dispatches on the view id.
            findViewById(id).setOnClickListener(this);
        }

        // Initializing Numbers
        numbers = new ArrayList<Integer>();
        // Fills the list with 1 to 70 before shuffling, so each number appears exactly once.
        for(int i=1;i<=70;i++)
            numbers.add(i);
        Collections.shuffle(numbers);

        // Attaching the adapter to the grid view
        numberAdapter = new ArrayAdapter<Integer>(this, R.layout.grid_item, R.id.tvSingleItem, numbers);
        // The first grid is built here; startGame and startBotGame replace this adapter with a
        // fresh one.
        gridView.setAdapter(numberAdapter);

        /**
         * Grid View has 70 cells, every cell having a number.
         *
         * User have to click it ascending order.
         *
         * Clicking a correct number will flip the card and increase correct value count.
         * Clicking a wrong number ends the game as a loss.
         */
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Decides correct, already-tapped and wrong taps by comparing the tapped number with
            // mNextExpected.
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                // A click still playing is rewound to the start, so quick taps each restart the
                // sound.
                if(soundOn) {
                    if (clickSound.isPlaying()) {
                        clickSound.seekTo(0);
                    }
                    clickSound.start();
                }

                // The tapped cell is disabled whether the tap turns out right or wrong.
                view.setEnabled(false);

                // If correct number is clicked;
                if(numberAdapter.getItem(position) == mNextExpected) {
                    // Tapping 5 while 5 is expected makes mNextExpected 6 and shows a score of 5.
                    mNextExpected++;
                    numberAdapter.notifyDataSetChanged();
                    // Flips the cell around its vertical axis for 300 ms before it is greyed and
                    // its number hidden.
                    ObjectAnimator oa = ObjectAnimator.ofFloat(view, "rotationY", 0f, 180f);
                    oa.setDuration(300);
                    oa.start();
                    view.setBackgroundResource(R.color.greyCell);
                    view.findViewById(R.id.tvSingleItem).setVisibility(View.INVISIBLE);
                    scoreView.setText((mNextExpected - 1) + "");

                    // Sending the score to other player
                    sendMessage("U");

                    // 71 means all 70 numbers were tapped in order.
                    if(mNextExpected == 71){
                        gameOver = true;

                        // Stops the bot, if any, so it cannot also reach 70.
                        if (timer!= null)
                            timer.cancel();
                        ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                "You Scored 70 first.");

                        tvEndTitle.setText("YOU WIN!");
                        tvEndTitle.setTextColor(Color.GREEN);
                        showScreen(R.id.screen_gameEnd);
                        // showScreen cleared gameOver, so it is raised again.
                        gameOver = true;
                        // After 2.5 seconds the end screen gives way to the main screen.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                try {
                                    showScreen(R.id.screen_main);
                                } catch (Exception e) { }
                            }
                        }, 2500);
                    }
                }
                // if wrong is recorded
                else if (numberAdapter.getItem(position) > mNextExpected){

                    // Clearing the timer
                    gameOver = true;
                    // gameOver is raised first so the bot timer and incoming messages cannot end
                    // this game a second time while the red flash runs.
                    if (timer!= null)
                        timer.cancel();

                    // Sending the game over Message Here
                    sendMessage("F");

                    // The grid stays disabled for the 1.5 seconds the wrong cell is shown in red.
                    gridView.setEnabled(false);
                    view.setBackgroundResource(R.color.redColor);
                    // After 1.5 seconds the grid and cell are restored and the lose screen is
                    // shown; the main screen follows 2.5 seconds later.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                gridView.setEnabled(true);
                                view.setBackgroundResource(colors.get(0));
                                tvEndTitle.setText("YOU LOSE!");
                                tvEndTitle.setTextColor(Color.RED);
                                ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                        "You Clicked Wrong number.");
                                showScreen(R.id.screen_gameEnd);
                                // Raised again after showScreen cleared it on the screen change.
                                gameOver = true;
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        showScreen(R.id.screen_main);
                                    }
                                }, 2500);
                            } catch (Exception e) {}
                        }
                    }, 1500);
                }

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Unregistering here, with registration again in onResume, keeps invitations from arriving
        // while the activity is paused.
        if (mInvitationsClient != null) {
            // The invitation callback is registered in initInvitations, after a successful
            // sign-in, and again in onResume.
            mInvitationsClient.unregisterInvitationCallback(invitationCallback);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Skipped before sign-in, when initInvitations has not yet created the client.
        if (mInvitationsClient != null) {
            mInvitationsClient.registerInvitationCallback(invitationCallback);
        }
    }

    /**
     * Method for all button clicks in the mode multiplayer activity
     *
     * @param view
     */
    @Override
    public void onClick(final View view) {

        // Exceptions from the sound or the animation setup end in a generic toast.
        try {
            if(soundOn) {
                if (clickSound.isPlaying()) {
                    clickSound.seekTo(0);
                }
                clickSound.start();
            }

            // The button's action is started from onAnimationEnd, so it runs only after the pump
            // animation finishes.
            Animation animationPump = AnimationUtils.loadAnimation(this, R.anim.pump_once);
            view.startAnimation(animationPump);

            animationPump.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    switch (view.getId()) {
                        // Silent sign-in falls back to the interactive sign-in screen when no
                        // earlier sign-in can be reused.
                        case R.id.button_sign_in:
                            // Starting Sign-In, silently if the user was already signed in
                            try {
                                signInSilently();
                            }catch (Exception e){
                                Toast.makeText(ModeMultiplayerActivity.this,
                                        R.string.sign_in_failed, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.button_invite_players:
                            // Starts the Invitation Activity for choosing friends from the contacts
                            try {
                                if(GameDataUtils.isOnline(ModeMultiplayerActivity.this)) {
                                    if (account != null) {
                                        // Opens the player picker for exactly one opponent
                                        // (minimum and maximum 1, auto-match allowed); the result
                                        // returns through RC_SELECT_PLAYERS.
                                        Games.getRealTimeMultiplayerClient(activity, account)
                                                .getSelectOpponentsIntent(1, 1, true)
                                                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                    @Override
                                                    public void onSuccess(Intent intent) {
                                                        startActivityForResult(intent, RC_SELECT_PLAYERS);
                                                    }
                                                });
                                    } else {
                                        Toast.makeText(ModeMultiplayerActivity.this,
                                                R.string.not_connected, Toast.LENGTH_SHORT).show();
                                        // Without an account the sign-in is retried before the
                                        // user can invite.
                                        signInSilently();
                                    }
                                }else{
                                    Toast.makeText(ModeMultiplayerActivity.this,
                                            R.string.no_internet, Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Toast.makeText(ModeMultiplayerActivity.this,
                                        R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.button_quick_game:
                            // Starts a match to Play
                            try {
                                if(GameDataUtils.isOnline(ModeMultiplayerActivity.this)) {
                                    // isSignedIn checks the last signed-in account known to
                                    // GoogleSignIn rather than the account field.
                                    if (isSignedIn()) {
                                        startQuickGame();
                                    } else {
                                        Toast.makeText(ModeMultiplayerActivity.this,
                                                R.string.not_connected, Toast.LENGTH_SHORT).show();
                                        signInSilently();
                                    }
                                }else{
                                    Toast.makeText(ModeMultiplayerActivity.this,
                                            R.string.no_internet, Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                Toast.makeText(ModeMultiplayerActivity.this,
                                        R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.button_see_invitations:
                            // Show Incoming Invitations
                            try {
                                // The wait screen is shown while the inbox opens;
                                // handleInvitationResult returns to the main screen if nothing is
                                // chosen.
                                showScreen(R.id.screen_wait);
                                // Before sign-in mInvitationsClient is null, and the resulting
                                // exception shows the generic toast.
                                mInvitationsClient.getInvitationInboxIntent()
                                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                            @Override
                                            public void onSuccess(Intent intent) {
                                                startActivityForResult(intent, RC_INVITATION_INBOX);
                                            }
                                        });
                            }catch (Exception e){
                                Toast.makeText(ModeMultiplayerActivity.this,
                                        R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                            break;

                        case R.id.button_accept_popup_invitation:
                            // Accept the incoming invitation if any.
                            acceptInvitation(incomingInvitationId);
                            incomingInvitationId = null;
                            break;

                        case R.id.button_offline_game:
                            // Starts a offline battle mode game
                            try{
                                // The offline battle mode receives the same color list this screen
                                // was started with.
                                Intent intent = new Intent(ModeMultiplayerActivity.this, ModeBattleActivity.class);
                                intent.putExtra(getString(R.string.colorList), colors);
                                startActivity(intent);
                            }catch (Exception e){
                                Toast.makeText(ModeMultiplayerActivity.this,
                                        R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
                            }
                            break;
                    }
                }

                public void onAnimationRepeat(Animation animation) { }
                public void onAnimationStart(Animation animation) { }
            });
        }catch (Exception e){Toast.makeText(this,R.string.something_went_wrong, Toast.LENGTH_SHORT).show();}

    }

    /**
     * Starts re-directs the user to a random waiting room
     * for multiplayer game Play.
     *
     * ===============
     *
     * if for more than 15 seconds, if the game state
     * is not ready to play, the user will be paired with
     * a bot and a random bot game will start
     *
     */
    void startQuickGame() {
        // Every failure in setting up the quick game ends in a generic toast.
        try {
            Log.d(TAG, "startQuickGame : starting game");
            // Auto-match criteria for exactly one opponent (minimum and maximum 1) with an
            // exclusive bitmask of 0.
            final Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(1, 1, 0);

            // The wait screen switch and resetGameState both clear mWaitRoomDismissedFromCode, so
            // room callbacks act again for this new room.
            showScreen(R.id.screen_wait);
            keepScreenOn();
            resetGameState();

            // Creating a room config to start a game
            mRoomConfig = RoomConfig.builder(roomUpdateCallback)
                    .setOnMessageReceivedListener(mMessageListener)
                    .setRoomStatusUpdateCallback(roomStatusCallback)
                    .setAutoMatchCriteria(autoMatchCriteria)
                    .build();

            // Results arrive in roomUpdateCallback, which stores mCreatedRoomId and opens the
            // waiting room.
            Games.getRealTimeMultiplayerClient(activity, account)
                    .create(mRoomConfig);
            try {
                // Fallback check 15 seconds after the room request.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // The bot game starts only if no room has connected and the player is
                        // still on the wait screen; a player who went back to the main screen, or
                        // whose game already began or ended, gets no bot.
                        if (room == null && mCurScreen != R.id.screen_game && mCurScreen != R.id.screen_main && mCurScreen!=R.id.screen_gameEnd) {
                            try {
                                // The waiting room is closed and the created room, which no peer
                                // has joined yet, is left before the bot game starts, so a late
                                // room event does not pull the player back into a room game.
                                finishActivity(RC_WAITING_ROOM);
                                if (mCreatedRoomId != null)
                                    Games.getRealTimeMultiplayerClient(activity, account).leave(mRoomConfig, mCreatedRoomId);
                                // With room still null this only releases the keep-screen-on flag
                                // and shows the main screen; startBotGame then switches to the
                                // game screen.
                                leaveRoom();
                                startBotGame();
                                // Set after startBotGame, whose screen switch clears it.
                                mWaitRoomDismissedFromCode = true;
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }, 15000);
            }catch (Exception e){
                // Logs the failure message under the data tag.
                Log.d("Rapid70Data",e.getMessage());
            }

        }catch (Exception e){Toast.makeText(this,R.string.something_went_wrong, Toast.LENGTH_SHORT).show();}
    }

    /**
     *
     * Accept invitation is called when user clicks accept.
     * If there is Incoming Invitation
     * then it is added to room to Builder
     *
     * @param invitationId the invitation which had been received
     */

    void acceptInvitation(String invitationId) {
        // Builds a join config with the same room and message callbacks as a created room, so an
        // accepted game flows through the same waiting room path.
        Log.d(TAG, "Accepting invitation: " + invitationId);

        mRoomConfig = RoomConfig.builder(roomUpdateCallback)
                .setInvitationIdToAccept(invitationId)
                .setOnMessageReceivedListener(mMessageListener)
                .setRoomStatusUpdateCallback(roomStatusCallback)
                .build();

        // going to waiting room screen
        showScreen(R.id.screen_wait);
        keepScreenOn();
        // Clears flags and scores from any earlier game before the join starts.
        resetGameState();

        // Join results arrive in roomUpdateCallback.onJoinedRoom; this success listener only logs.
        Games.getRealTimeMultiplayerClient(activity, account)
                .join(mRoomConfig)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void avoid) {
                        Log.d(TAG, "Room Joined Successfully!");
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode,
                                 Intent intent) {

        Log.d(TAG, "onActivityResult : requestCode : "+requestCode);

        // Each request code set by this activity is handled here before the result is passed to
        // the superclass.
        switch (requestCode) {

            case RC_SELECT_PLAYERS:

                // Returned From 'Select players UI' so check the result.
                Log.d(TAG, "onActivityResult : select players ");
                handleSelectPlayersResult(responseCode, intent);
                break;

            case RC_INVITATION_INBOX:

                // Returned from 'Select invitation' UI
                Log.d(TAG, "onActivityResult : invitation inbox");
                handleInvitationResult(responseCode, intent);
                break;

            case RC_WAITING_ROOM:

                // Returned from Waiting Room Message
                Log.d(TAG, "onActivityResult : waiting room");
                // The waiting room returns RESULT_OK once its participant minimum is met, which
                // starts the game.
                if (responseCode == Activity.RESULT_OK) {
                    // (start game)
                    Log.d(TAG, "onActivityResult : start game");
                    startGame();
                    startGame();
                }

                else if (responseCode == Activity.RESULT_CANCELED) {

                    Log.d(TAG, "onActivityResult : back button ");
                    // Cancelling the waiting room before the game starts leaves the room; once the
                    // game screen is up, for example after onPeersConnected, the back result is
                    // ignored.
                    if(mCurScreen != R.id.screen_game){
                        Log.d(TAG, "Leaving Room : not in game screen");
                        leaveRoom();
                    }

                    else {
                        Log.d(TAG, "Ignored back button : In game Screen");
                    }
                }

                else if (responseCode == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
                    Log.d(TAG, "onActivityResult : left room");
                    // The waiting room already left the room, so leaveRoom only cleans up and
                    // returns to the main screen.
                    leaveRoom();
                }
                break;

            case RC_SIGN_IN:
                Log.d(TAG, "onActivityResult : sign in ");

                // Reads the outcome of the interactive sign-in started by startSignInIntent.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);

                if (result.isSuccess()) {
                    // The signed in account is stored in the result.
                    account = result.getSignInAccount();
                    // Creates the invitation client and checks whether an invitation launched the
                    // game.
                    initInvitations();

                    // The sign-in button is hidden once an account is held.
                    findViewById(R.id.button_sign_in).setVisibility(View.INVISIBLE);

                } else {
                    Toast.makeText(this,getString(R.string.signin_other_error),Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onActivityResult(requestCode, responseCode, intent);
    }

    private void handleInvitationResult(int response, Intent data) {
        // Back from the inbox without a choice returns to the main screen from the wait screen set
        // before the inbox opened.
        if (response != Activity.RESULT_OK) {
            showScreen(R.id.screen_main);
            return;
        }

        // The inbox returns the chosen invitation as a parcelable extra.
        Bundle extras = data.getExtras();
        Invitation invitation = extras.getParcelable(Multiplayer.EXTRA_INVITATION);

        if (invitation != null) {
            // so accept the invitation
            mRoomConfig = RoomConfig.builder(roomUpdateCallback)
                    .setInvitationIdToAccept(invitation.getInvitationId())
                    .setOnMessageReceivedListener(mMessageListener)
                    .setRoomStatusUpdateCallback(roomStatusCallback)
                    .build();

            // The join result arrives in roomUpdateCallback, which opens the waiting room.
            Games.getRealTimeMultiplayerClient(activity, account)
                    .join(mRoomConfig);

            // prevent screen from sleeping during handshake
            showScreen(R.id.screen_wait);
            keepScreenOn();
            resetGameState();
        }
    }

    // Handles the result of the select players screen
    private void handleSelectPlayersResult(int response, Intent data) {
        try {
            // A cancelled picker returns to the main screen.
            if (response != Activity.RESULT_OK) {
                showScreen(R.id.screen_main);
                return;
            }

            // Ids of the players picked in the picker, to be invited into the new room.
            final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);

            // get auto-match criteria
            Bundle autoMatchCriteria = null;
            // Both counts default to 0 when the picker sent none; auto-match criteria are added
            // only when at least one auto-matched player was asked for.
            int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);

            if (minAutoMatchPlayers > 0) {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(
                        minAutoMatchPlayers, maxAutoMatchPlayers, 0);
            }

            // Same callbacks as every other room config, so invited games use the same waiting
            // room and message handling.
            RoomConfig.Builder builder = RoomConfig.builder(roomUpdateCallback)
                    .setOnMessageReceivedListener(mMessageListener)
                    .setRoomStatusUpdateCallback(roomStatusCallback)
                    .addPlayersToInvite(invitees);

            if (autoMatchCriteria != null) {
                builder.setAutoMatchCriteria(autoMatchCriteria);
            }

            mRoomConfig = builder.build();

            // Creating the RoomConfig for the game
            if (account != null) {
                // The room is created only when an account is held; the creation result arrives in
                // roomUpdateCallback.
                Games.getRealTimeMultiplayerClient(this, account)
                        .create(mRoomConfig);
            }

        }catch (Exception e){ }

    }

    /**
     * Counts participants connected to the room, this player included; two or more start the game.
     * For example, two participants with only one connected return false.
     */
    boolean hasEnoughPeers(Room room) {
        int connectedPlayers = 0;
        for (Participant participant : room.getParticipants()) {
            if (participant.isConnectedToRoom()) {
                connectedPlayers++;
            }
        }
        return (connectedPlayers >= 2);
    }

    /**
     * Returns false for every room, so the leave branches in the peer callbacks are not taken.
     */
    boolean shouldLeaveRoom(Room room){
        return false;
    }

    private void showWaitingRoom(Room room) {
        Log.d(TAG, "showWaitingRoom : show waiting room ");
        // The waiting room opens with a minimum of 2 participants to start; its result comes back
        // as RC_WAITING_ROOM.
        Games.getRealTimeMultiplayerClient(this, account)
                .getWaitingRoomIntent(room, 2)
                .addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        startActivityForResult(intent, RC_WAITING_ROOM);
                    }
                });
    }

    /**
     * Run after every successful sign-in: it creates the invitation client, registers the callback
     * and joins an invitation that launched the game.
     */
    private void initInvitations() {
        try {
            // Initializing invitation client for sending the invitations
            mInvitationsClient = Games.getInvitationsClient(this, account);
            // onPause and onResume then unregister and register this callback with the activity
            // lifecycle.
            mInvitationsClient.registerInvitationCallback(invitationCallback);

            // If the Game was launched by Accepting an Invitation
            GamesClient mGamesClient = Games.getGamesClient(this, account);
            // The activation hint is non-null when the game was opened from a notification, and
            // may then carry the invitation to join.
            mGamesClient.getActivationHint()
                    .addOnSuccessListener(
                            new OnSuccessListener<Bundle>() {
                                @Override
                                public void onSuccess(Bundle b) {
                                    if (b != null) {
                                        try {
                                            Invitation invitation = b.getParcelable(Multiplayer.EXTRA_INVITATION);

                                            if (invitation != null) {
                                                RoomConfig.Builder builder = RoomConfig.builder(roomUpdateCallback)
                                                        .setOnMessageReceivedListener(mMessageListener)
                                                        .setRoomStatusUpdateCallback(roomStatusCallback)
                                                        .setInvitationIdToAccept(invitation.getInvitationId());

                                                // prevent screen from sleeping during handshake
                                                mRoomConfig = builder.build();
                                                // Joins without changing the screen; the room
                                                // callbacks open the waiting room when the join
                                                // completes.
                                                Games.getRealTimeMultiplayerClient(activity, account).join(mRoomConfig);
                                                // Keeps the screen on during the join handshake.
                                                getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
                                            }
                                        } catch (Exception e) { }
                                    }
                                }
                            });
        }catch (Exception e){}
    }

    /**
     * Builds a two-byte message: a type letter, then this player's score as mNextExpected - 1.
     * After tapping 12 it sends U with 12, after the 70th tap F with 70, and on a wrong tap at
     * score 12 F with 12.
     */
    void sendMessage(String message) {
        try {
            byte[] messageData = new byte[2];

            // If message is to know that User has left Game
            if (message.equals("E"))
                messageData[0] = (byte) 'E';
            else // Other messages consists of score
                messageData[0] = (byte) (mNextExpected <= 70 && !message.equals("F") ? 'U' : 'F');

            // E messages also carry the score, though the receiver only checks the letter.
            messageData[1] = (byte) (mNextExpected - 1);

            // With no room, as in a bot game, room is null and the exception is caught, so nothing
            // is sent.
            for (String participantId : room.getParticipantIds()) {
                // Sends to every other participant; mMyId excludes this player.
                if (!participantId.equals(mMyId)) {
                    // Reliable delivery; the completion listener does nothing with the result.
                    Games.getRealTimeMultiplayerClient(this, account)
                            .sendReliableMessage(messageData, room.getRoomId(),
                                    participantId, null).addOnCompleteListener(
                                    new OnCompleteListener<Integer>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Integer> task) {}

                                    });
                }
            }
        }catch (Exception e){ }
    }

    /**
     * Leaves the current room, showing the wait screen until the leave completes and then the main
     * screen; without a room it goes straight to the main screen.
     */
    private void leaveRoom() {

        // The screen may sleep again whether or not a room is left.
        allowScreenOff();

        if(room!=null) {

            if (room.getRoomId() != null) {
                Games.getRealTimeMultiplayerClient(activity, account)
                        .leave(mRoomConfig, room.getRoomId())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                showScreen(R.id.screen_main);
                            }
                        });
                // Runs before the leave completes, so the wait screen is shown first and the
                // completion listener replaces it with the main screen.
                showScreen(R.id.screen_wait);
            } else {
                showScreen(R.id.screen_main);
            }

        }else{
            showScreen(R.id.screen_main);
        }
    }

    /**
     * Switches to the game screen, which resets scores and flags, tells the opponent this player's
     * score of 0, and deals a freshly shuffled grid.
     */
    void startGame(){
        try {
            Log.d(TAG, "startGame : Switching ot Game Screen");
            showScreen(R.id.screen_game);

            // Sent while mNextExpected is 1, so the first message carries score 0.
            sendMessage("U");
            ((TextView) findViewById(R.id.tvOpScore)).setText("0");

            // Initializing variable for new game
            resetGameState();
            // The same list is reshuffled in place before the new adapter is built.
            Collections.shuffle(numbers);

            // Refreshing the Grid View Element.
            numberAdapter = new ArrayAdapter<Integer>(this, R.layout.grid_item, R.id.tvSingleItem, numbers);
            // Binding the grid to a new adapter over the reshuffled list deals a new board for the
            // game.
            gridView.setAdapter(numberAdapter);
        }catch (Exception e){Toast.makeText(this,R.string.something_went_wrong, Toast.LENGTH_SHORT).show();}
    }

    /**
     * Starts a bot game with user.
     *
     * The algorithm for sending the updating opponent score is random
     * based on a JSON object.
     *
     */
    void startBotGame(){
        // Prepares the board the same way as startGame but sends no message, since the bot game
        // has no room.
        try {
            Log.d(TAG, "startBotGame : Switching ot Game Screen");
            showScreen(R.id.screen_game);
            resetGameState();
            Collections.shuffle(numbers);

            // Refreshing the Grid View Element.
            numberAdapter = new ArrayAdapter<Integer>(this, R.layout.grid_item, R.id.tvSingleItem, numbers);
            gridView.setAdapter(numberAdapter);

            // GameDataUtils supplies an object whose keys "1" to "70" hold the elapsed
            // milliseconds at which the bot reaches each number.
            final JSONObject randomGame = GameDataUtils.randomGamePlay(this);
            Log.d("Rapid70Data", "For this game : "+ randomGame.toString());

            // A new Timer per bot game; the earlier one is cancelled when that game ends.
            timer = new Timer();
            // Elapsed time restarts at 0 for every bot game, whatever was left in botElapsed
            // before.
            botElapsed = 0;

            // The tick fires every 100 ms on a timer thread. All view and state changes are handed
            // to the UI thread, and so is the botElapsed counter.
            timer.scheduleAtFixedRate(new TimerTask() {
                // The number the bot reaches next, from 1; it also selects the JSON key read each
                // tick.
                int i=1;

                @Override
                public void run() {
                    // The JSON read, the views and gameOver are all touched on the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // A key missing or unreadable throws JSONException, which stops
                                // the timer.
                                int botTapTime = Integer.parseInt(randomGame.get(""+i).toString());
                                // A tap time below 100 stands for the bot tapping a wrong number:
                                // the timer stops and the player wins. For example, if key "5"
                                // holds 50, the game ends when the bot reaches its fifth number.
                                if(botTapTime<100){
                                    timer.cancel();
                                    if(!gameOver) {
                                        gameOver = true;
                                        tvEndTitle.setText("YOU WIN!");
                                        tvEndTitle.setTextColor(Color.GREEN);
                                        ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                                "Opponent Clicked wrong number.");
                                        showScreen(R.id.screen_gameEnd);
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                try {
                                                    showScreen(R.id.screen_main);
                                                } catch (Exception e) {}
                                            }
                                        }, 3500);
                                    }
                                }
                                // botElapsed is the number of milliseconds since the bot game began,
                                // and the check runs before botElapsed grows by 100. With a value of
                                // 1200 for key "1", the check first passes at botElapsed 1300, on the
                                // 14th tick, and the opponent score becomes 1. At most one number
                                // advances per 100 ms tick.
                                if (botElapsed > botTapTime) {
                                    ((TextView) findViewById(R.id.tvOpScore)).setText(i+"");
                                    // Reaching 70 means the bot finished first, so the player
                                    // loses unless the game already ended.
                                    if(i==70){
                                        timer.cancel();
                                        if(!gameOver) {
                                            gameOver = true;
                                            tvEndTitle.setText("YOU LOSE!");
                                            tvEndTitle.setTextColor(Color.RED);
                                            ((TextView) findViewById(R.id.tv_game_end_msg)).setText(
                                                    "Opponent Scored 70 first.");
                                            showScreen(R.id.screen_gameEnd);
                                            new Handler().postDelayed(new Runnable() {
                                                public void run() {
                                                    try {
                                                        showScreen(R.id.screen_main);
                                                    } catch (Exception e) {}
                                                }
                                            }, 3500);
                                        }
                                    }
                                    // Advances to the next key only when the current tap time has
                                    // passed.
                                    i++;
                                }
                            } catch (JSONException e) {
                                // Bad data ends the bot, with the game left on the current screen.
                                e.printStackTrace();
                                if(timer!=null) timer.cancel();
                            }

                            // Each tick adds 100, matching the 100 ms timer period.
                            botElapsed += 100;
                        }
                    });
                }
            }, 0, 100);

        }catch (Exception e){if(timer!=null) timer.cancel();}
    }

    /**
     * Returns if the user is Signed in or not for
     * Google Play Services.
     *
     * @return if user is signed in or not
     */
    private boolean isSignedIn() {
        // True when GoogleSignIn holds a last signed-in account, whether or not this activity has
        // stored it in account.
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Starts sign in Silently if the user was
     * already Signed in or Starts the Sign In Intent
     * again.
     */
    public void signInSilently() {
        // Does nothing when Play Services are unavailable; isPlayServicesAvailable may then show a
        // resolution dialog.
        try {
            if(isPlayServicesAvailable()) {
                GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                        GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

                // The listener is bound to this activity, so it runs with the activity in the
                // foreground.
                signInClient.silentSignIn().addOnCompleteListener(this,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                                // A successful silent sign-in stores the account, sets up
                                // invitations and hides the sign-in button, like a successful
                                // interactive sign-in.
                                if (task.isSuccessful()) {
                                    account = task.getResult();
                                    initInvitations();

                                    findViewById(R.id.button_sign_in).setVisibility(View.INVISIBLE);
                                } else {
                                    // Falls back to the interactive sign-in, whose result returns
                                    // as RC_SIGN_IN.
                                    startSignInIntent();
                                }
                            }
                        });
            }
        }catch (Exception e){}
    }

    /**
     * Uses the same games sign-in options as silent sign-in, so both paths yield an account for
     * the Games clients.
     */
    private void startSignInIntent() {
        try {
            GoogleSignInClient signInClient = GoogleSignIn.getClient(this,
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
            Intent intent = signInClient.getSignInIntent();
            // The outcome is read in onActivityResult under RC_SIGN_IN.
            startActivityForResult(intent, RC_SIGN_IN);
        }catch (Exception e){}
    }

    /**
     * Checks weather the google play services on the
     * device is available or not.
     *
     * @return if available or not
     */
    private boolean isPlayServicesAvailable() {
        // Returns true only for a SUCCESS result; any other result, or an exception, returns
        // false.
        try {
            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
            int result = googleAPI.isGooglePlayServicesAvailable(this);
            if (result != ConnectionResult.SUCCESS) {
                // Only errors the user can resolve get a dialog.
                if (googleAPI.isUserResolvableError(result)) {
                    googleAPI.getErrorDialog(this, result,
                            9000).show();
                }
                return false;
            }
        }catch (Exception e){ return false; }
        return true;
    }

    /**
     * Leaving the activity ends any room or bot game and returns to the main screen.
     */
    @Override
    public void onStop() {
        try {
            super.onStop();
            // leaveRoom may show the wait screen, but the final showScreen call below puts the
            // main screen back.
            leaveRoom();
            if (timer != null) timer.cancel();
            allowScreenOff();
            showScreen(R.id.screen_main);
        }catch (Exception e){}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            // Back on the game screen needs two presses within 3 seconds to quit.
            if (keyCode == KeyEvent.KEYCODE_BACK && mCurScreen == R.id.screen_game) {
                if(backBtnPressed){
                    // Quitting tells the opponent with an E message, which they count as a win,
                    // then leaves the room and stops any bot.
                    sendMessage("E");
                    leaveRoom();
                    if(timer!= null) timer.cancel();
                    return true;
                }

                else {
                    // The first press only warns; the handler posted below clears the flag after 3
                    // seconds.
                    Toast.makeText(this, "Press back again to Exit.", Toast.LENGTH_SHORT).show();
                    backBtnPressed = true;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {backBtnPressed = false; }
                    }, 3000);
                    return false;
                }
            }
            // If wait screen is leaked back then shift to home screen
            else if(mCurScreen == R.id.screen_wait && !mWaitRoomDismissedFromCode){
                showScreen(R.id.screen_main);
                return false;
            }

        }catch (Exception e){}

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Clears gameOver and mWaitRoomDismissedFromCode, restarts the expected number at 1 and zeroes
     * both score labels.
     */
    void resetGameState() {
        try {
            gameOver = false;
            mWaitRoomDismissedFromCode = false;
            mNextExpected = 1;
            scoreView.setText("0");
            ((TextView) findViewById(R.id.tvOpScore)).setText("0");
        } catch (Exception e) { }
    }

    /**
     * Shows the given screen and hides the others.
     */
    void showScreen(int screenId) {
        // Any failure while switching is swallowed, leaving the screens as they were.
        try {
            // Every switch to another screen resets gameOver, mNextExpected and both score labels.
            // Any caller that wants gameOver to stay true must set it after this call. Showing the
            // current screen again, as an invitation popup does, keeps a game in play.
            if (screenId != mCurScreen) resetGameState();

            // Exactly one of the four screens is made visible; the others are hidden.
            for (int id : SCREENS) {
                int visibility = View.GONE;
                if (screenId == id) visibility = View.VISIBLE;
                findViewById(id).setVisibility(visibility);
            }

            // After 3 seconds, count the battle, maybe show an ad and log the analytics event
            if (screenId == R.id.screen_gameEnd) {
                // Runs 3 seconds after the end screen appears, whether or not the player is still
                // on it.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            // Counts one more battle for this player.
                            GameServiceHelper.getInstance(null).incrementBattles(ModeMultiplayerActivity.this,1);
                            if(GameDataUtils.isOnline(ModeMultiplayerActivity.this)) {
                                try {
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                                    final InterstitialAd interstitial = InterstitialLoader.getInterstitial(getApplicationContext());
                                    // The ad shows when the stored count is 1, so with the toggle
                                    // below it appears on every second end screen; it is delayed
                                    // 550 ms and shown only if loaded.
                                    if (prefs.getInt(getString(R.string.adCount), 0) == 1) {
                                        new Handler().postDelayed(new Runnable() {
                                            public void run() {
                                                if (interstitial != null && interstitial.isLoaded()) {
                                                    interstitial.show();
                                                    InterstitialLoader.getInterstitial(getApplicationContext());
                                                }
                                            }
                                        }, 550);
                                    }
                                    // adCount is replaced by (count + 1) % 2, so 0 becomes 1 and 1
                                    // becomes 0.
                                    prefs.edit().putInt(getString(R.string.adCount), (prefs.getInt(getString(R.string.adCount), 0) + 1) % 2).apply();
                                }catch (Exception e){}
                            }
                            // Send an analytics event for completing the game
                            FirebaseAnalytics mFirebaseAnalytics=FirebaseAnalytics.getInstance(getApplicationContext());
                            // Logs a select-content analytics event labelled as multiplayer mode.
                            Bundle bundle = new Bundle();
                            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MultiPlayer Mode");
                            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "MultiPlayer Mode");
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }catch(Exception e){}
                    }
                }, 3000);
            }

            // Recorded after the reset check, so the next call compares against this screen.
            mCurScreen = screenId;

            // should we show the invitation popup?
            boolean showInvPopup;
            // The popup shows only on the main screen, and only while an invitation is pending.
            if (incomingInvitationId == null) {
                // no invitation, so no popup
                showInvPopup = false;
            } else if (mCurScreen == R.id.screen_main) {
                // if in main screen, we always show the invitation popup (if there is one)
                showInvPopup = true;
            } else {
                showInvPopup = false;
            }
            findViewById(R.id.invitation_popup).setVisibility(showInvPopup ? View.VISIBLE : View.GONE);

        }catch (Exception e){}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the click player created in onCreate.
        clickSound.release();
    }

    // Keeps the screen on
    void keepScreenOn() {
        // Set while a room is being created or joined, so the screen does not sleep during the
        // handshake.
        getWindow().addFlags(FLAG_KEEP_SCREEN_ON);
    }

    // Allows the use of screen timeout
    void allowScreenOff() {
        // Called when a room fails or is left, so the screen may time out again.
        getWindow().clearFlags(FLAG_KEEP_SCREEN_ON);
    }

}
