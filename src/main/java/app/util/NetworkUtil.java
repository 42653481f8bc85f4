package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkUtil {
	
	/** 
     * Detect if the network is connected, Return true if connected, and vice versa.
     * 
     * */
	public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getActiveNetworkInfo() != null) {
        	return connectivityManager.getActiveNetworkInfo().isConnected();
        } else {
        	return false;
        }
    }
	
}
