package ab.rapid70;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

/**
 * Network check and the bot's plan for a multiplayer game without an opponent.
 */
class GameDataUtils {

    /**
     * True while the device has a connected network.
     */
    static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The bot's game: under the keys "1" to "70", the ms since the start at which the bot takes
     * that number, rising by 300 to 1199 ms a number. In one game of four the bot taps a wrong
     * number instead of one from 10 to 69, which is marked by a value under 100 at that key.
     */
    static JSONObject randomGamePlay(Context context) throws JSONException {
        Random random = new Random();
        int wrongTap = random.nextInt(4) == 0 ? 10 + random.nextInt(60) : 0;
        JSONObject game = new JSONObject();
        long time = 0;
        for (int number = 1; number <= 70; number++) {
            time += 300 + random.nextInt(900);
            game.put("" + number, number == wrongTap ? random.nextInt(100) : time);
        }
        return game;
    }
}
