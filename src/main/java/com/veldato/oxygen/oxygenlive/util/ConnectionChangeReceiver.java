package com.veldato.oxygen.oxygenlive.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldato.oxygen.oxygenlive.managers.LogMgr;

/**
 * The <code>ConnectionChangeReceiver</code> is a {@link BroadcastReceiver}
 * that records the current type of network connectivity whenever it
 * receives a broadcast.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	/**
	 * Same value as the platform's WiMAX network type; setConnectivityType records it as WIFI.
	 */
	public static final int TYPE_WIMAX = 6;
	public static final int TYPE_NONE = -1;
	private static final String CLASS = ConnectionChangeReceiver.class.getSimpleName();
	
	/**
	 * Static, so every receiver instance and every caller share one value. It stays NONE until the
	 * first broadcast or setConnectivityType call.
	 */
	private static ConnectivityType connectivityType = ConnectivityType.NONE;
	
	private enum ConnectivityType {
		
		NONE(TYPE_NONE,"none"),
		MOBILE(ConnectivityManager.TYPE_MOBILE,"cell"),
		WIFI(ConnectivityManager.TYPE_WIFI,"wifi");
		
		private final int connectionType;
		private final String connectionTypeString;
		
		ConnectivityType(int connectionType, String connectionTypeString) {
			this.connectionType = connectionType;
			this.connectionTypeString = connectionTypeString;
		}
		
		int getConnectionType() {
			return connectionType;
		}
		
		String getConnectionTypeString() {
			return connectionTypeString;
		}
		
	}
	
	/**
	 * Returns true if the type of connectivity is WIFI (WiFi or WiMax).
	 * @return whether the connection is high speed.
	 */
	public static boolean isHighSpeedConnection(){
		// WiMAX networks are stored as WIFI, so they also count as high speed.
		return connectivityType == ConnectivityType.WIFI;
	}
	
	/**
	 * Returns int value of connection type.
	 * @return int value of connectivity type.
	 */
	public static int getConnectivityType(){
		// WiMAX is reported as ConnectivityManager.TYPE_WIFI, not TYPE_WIMAX, because only the
		// enum value is stored.
		return connectivityType.getConnectionType();
	}
	
	/**
	 * Returns String ('wifi', 'cell', 'none') value of connection type.
	 * @return String value of connectivity type.
	 */
	public static String getConnectivityTypeText(){
		return connectivityType.getConnectionTypeString();
	}
	
	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		
		setConnectivityType(context);

	}
	
	/**
	 * Updates the stored connectivity type from the active network.
	 * @param context the context used to get the connectivity service
	 */
	public static void setConnectivityType(Context context){
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no active network there is no type to read, so record NONE and stop.
		if (networkInfo == null) {
			connectivityType = ConnectivityType.NONE;
			if (LogMgr.isLoggable(android.util.Log.INFO)){
				LogMgr.info(CLASS,"Network Status: None");
			}
			return;
		}
		
		final int networkType = networkInfo.getType();
		
		switch (networkType) {
		//WiMax is TYPE_WIMAX == 6
		case TYPE_WIMAX :
		case ConnectivityManager.TYPE_WIFI : {
			connectivityType = ConnectivityType.WIFI;
			break;
		}
		case ConnectivityManager.TYPE_MOBILE : {
			connectivityType = ConnectivityType.MOBILE;
			break;
		}
		// Every other network type is treated as no connection, so it is also not high speed.
		default : {
			connectivityType = ConnectivityType.NONE;
			break;
		}
		}
		if (LogMgr.isLoggable(android.util.Log.INFO)){
			LogMgr.info(CLASS,"Network Status: " + connectivityType.getConnectionTypeString());
		}
	}

}
