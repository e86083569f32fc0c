package com.pplive.sdk;

/**
 * Stand-in for the native P2P streaming engine, which can't be had here. It keeps the settings
 * PPService gives it and checks the engine's start parameters, and it streams nothing.
 */
public class MediaSDK {

	public static String logPath;
	public static String libPath;
	public static boolean logOn;
	public static int logLevel;

	/**
	 * Returns 0 when the engine starts, or a non-zero code when gid, pid or auth is missing.
	 */
	public static long startP2PEngineEx(String gid, String pid, String auth, String dns) {
		if (gid == null || gid.length() == 0 || pid == null || pid.length() == 0
				|| auth == null || auth.length() == 0)
			return 1;
		return 0;
	}
}
