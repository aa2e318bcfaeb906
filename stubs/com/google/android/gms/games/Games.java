// Stand-in for Google Play Games' Games entry point: keeps each player's scores, achievements and events in memory (no server here).
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final String EXTRA_PLAYER_IDS = "players";

    static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    static final String EXTRA_LEADERBOARD_ID = "leaderboardId";

    // The "server", keyed by player id: last submitted score per leaderboard, achievement steps,
    // unlocked achievements and event values.
    static final Map<String, Map<String, Long>> leaderboardScores = new HashMap<>();
    static final Map<String, Map<String, Integer>> achievementSteps = new HashMap<>();
    static final Map<String, Set<String>> unlockedAchievements = new HashMap<>();
    static final Map<String, Map<String, Long>> eventValues = new HashMap<>();

    public static final Achievements Achievements = new Achievements() {
        @Override
        public void increment(GoogleApiClient client, String id, int numSteps) {
            // Steps only add up here, with no total and no unlock; the real API unlocks an
            // incremental achievement once its steps reach the total.
            forPlayer(achievementSteps, currentPlayer(client)).merge(id, numSteps, Integer::sum);
        }

        @Override
        public void unlock(GoogleApiClient client, String id) {
            unlockedAchievements.computeIfAbsent(currentPlayer(client), k -> new HashSet<>()).add(id);
        }

        @Override
        public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
            // forceReload is ignored here; results come from memory at once, with no server round
            // trip.
            String player = currentPlayer(client);
            Map<String, Integer> steps = forPlayer(achievementSteps, player);
            Set<String> unlocked = unlockedAchievements.computeIfAbsent(player, k -> new HashSet<>());
            final List<Achievement> achievements = new ArrayList<>();
            for (String id : configuredIds(client.getContext(), "achievement_")) {
                // No achievement is ever STATE_HIDDEN in this stub, unlike the real API, where an
                // achievement can be set up hidden.
                int state = unlocked.contains(id) ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED;
                achievements.add(new Achievement(id, state, steps.getOrDefault(id, 0)));
            }
            return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
                @Override
                public Status getStatus() {
                    return new Status(CommonStatusCodes.SUCCESS);
                }

                @Override
                public List<Achievement> getAchievements() {
                    return achievements;
                }
            });
        }

        @Override
        public Intent getAchievementsIntent(GoogleApiClient client) {
            currentPlayer(client);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }
    };

    public static final Leaderboards Leaderboards = new Leaderboards() {
        @Override
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            // The last submitted score replaces the stored one even when lower; the real
            // leaderboard keeps the player's best score.
            forPlayer(leaderboardScores, currentPlayer(client)).put(leaderboardId, score);
        }

        @Override
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            currentPlayer(client);
            return new Intent(ACTION_SHOW_LEADERBOARDS);
        }

        @Override
        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            currentPlayer(client);
            return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }
    };

    public static final Events Events = new Events() {
        @Override
        public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
            forPlayer(eventValues, currentPlayer(client)).merge(eventId, (long) incrementAmount, Long::sum);
        }
    };

    public static LeaderboardsClient getLeaderboardsClient(Context context, GoogleSignInAccount account) {
        return new LeaderboardsClient(account);
    }

    public static AchievementsClient getAchievementsClient(Context context, GoogleSignInAccount account) {
        return new AchievementsClient();
    }

    public static PlayersClient getPlayersClient(Context context, GoogleSignInAccount account) {
        return new PlayersClient(account);
    }

    public static EventsClient getEventsClient(Context context, GoogleSignInAccount account) {
        return new EventsClient(context, account);
    }

    public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Context context, GoogleSignInAccount account) {
        return new RealTimeMultiplayerClient(account);
    }

    public static InvitationsClient getInvitationsClient(Context context, GoogleSignInAccount account) {
        return new InvitationsClient();
    }

    public static GamesClient getGamesClient(Context context, GoogleSignInAccount account) {
        return new GamesClient();
    }

    // Play services would draw its popups over this view; there are none here.
    public static void setViewForPopups(GoogleApiClient client, View view) {
    }

    static <V> Map<String, V> forPlayer(Map<String, Map<String, V>> all, String playerId) {
        return all.computeIfAbsent(playerId, k -> new HashMap<>());
    }

    // The old-style calls act for whoever is signed in, and need a connected client.
    private static String currentPlayer(GoogleApiClient client) {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(client.getContext());
        if (!client.isConnected() || account == null) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return account.getId();
    }

    // What the game's console setup would tell the server: the app's string resources named
    // prefix + something, whose values are the ids.
    static List<String> configuredIds(Context context, String prefix) {
        List<String> ids = new ArrayList<>();
        try {
            for (Field field : Class.forName(context.getPackageName() + ".R$string").getFields()) {
                if (field.getName().startsWith(prefix)) {
                    ids.add(context.getString(field.getInt(null)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return ids;
    }
}
