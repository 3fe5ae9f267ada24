/*
 * Tells whether the device has an active network that is connected.
 */
package velnotor.app.velnotor_game.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class checknetwork {

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which gives false.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
