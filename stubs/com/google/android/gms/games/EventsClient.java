// Stand-in for Google Play Games' EventsClient: keeps event values in memory (no server here).
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.event.Event;
import com.google.android.gms.games.event.EventBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EventsClient {
    private final Context context;
    private final String playerId;

    EventsClient(Context context, GoogleSignInAccount account) {
        this.context = context;
        playerId = account.getId();
    }

    // Every configured event, with 0 for those never incremented.
    public Task<AnnotatedData<EventBuffer>> load(boolean forceReload) {
        // forceReload is ignored here; the values come from memory, not from the Play Games
        // server.
        Map<String, Long> values = Games.forPlayer(Games.eventValues, playerId);
        List<Event> events = new ArrayList<>();
        for (String id : Games.configuredIds(context, "event_")) {
            events.add(new Event(id, values.getOrDefault(id, 0L)));
        }
        return Tasks.forResult(new AnnotatedData<>(new EventBuffer(events)));
    }

    public void increment(String eventId, int incrementAmount) {
        Games.forPlayer(Games.eventValues, playerId).merge(eventId, (long) incrementAmount, Long::sum);
    }
}
