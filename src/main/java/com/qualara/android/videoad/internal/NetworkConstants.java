package com.qualara.android.videoad.internal;

/**
 * Values equal the Android TelephonyManager network-type codes of the same names.
 */
public interface NetworkConstants {
	
    int NETWORK_TYPE_EVDO_0 = 5;
    int NETWORK_TYPE_EVDO_A = 6;
    /** Current network is HSDPA */
    int NETWORK_TYPE_HSDPA = 8;
    /** Current network is HSUPA */
    int NETWORK_TYPE_HSUPA = 9;
    /** Current network is HSPA */
    int NETWORK_TYPE_HSPA = 10;

	
}
