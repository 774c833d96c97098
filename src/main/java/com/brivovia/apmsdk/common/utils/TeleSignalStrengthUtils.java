/*
 * Turns telephony signal readings into a level from 0 to 4 and keeps the latest one in a static
 * field. startListen registers one shared PhoneStateListener for signal-strength changes. Each
 * callback runs getLevel and stores the result in sSignalLevel, which getSignalLevel returns.
 * stopListen unregisters that same listener, and the stored level then keeps its last value.
 * GSM-family readings are graded by network subtype and ASU, while CDMA readings combine a CDMA
 * level and an EVDO level.
 */
package com.brivovia.apmsdk.common.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.brivovia.apmsdk.common.CommonVars;

public class TeleSignalStrengthUtils {
	/**
	 * An unknown or absent signal
	 */
	public static final int SIGNAL_STRENGTH_NONE_OR_UNKNOWN = 0;
	/**
	 * Signal present, but poor
	 */
	public static final int SIGNAL_STRENGTH_POOR = 1;
	/**
	 * Signal moderate
	 */
	public static final int SIGNAL_STRENGTH_MODERATE = 2;
	/**
	 * Signal good
	 */
	public static final int SIGNAL_STRENGTH_GOOD = 3;
	/**
	 * Top of the range signal
	 */
	public static final int SIGNAL_STRENGTH_GREAT = 4;
	/**
	 * The number of Signal Strength Bins
	 */
	public static final int NUM_SIGNAL_STRENGTH_BINS = 5;

	//信号强度监听器
	private static final PhoneStateListener signalListener = new PhoneStateListener(){
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			// Each change overwrites the shared level, so readers only ever see the most recent
			// value.
			sSignalLevel = getLevel(signalStrength);
		}
	};

	//手机当前信号强度
	public static int sSignalLevel = 0;

	public static int getCdmaLevel(int dbm, int ecio) {
		int levelDbm;
		int levelEcio;

		// Power and Ec/Io are graded separately and the weaker grade wins. dbm -80 gives GOOD (3)
		// and ecio -125 gives MODERATE (2), so the result is 2.
		if (dbm >= -75)
			levelDbm = SIGNAL_STRENGTH_GREAT;
		else if (dbm >= -85)
			levelDbm = SIGNAL_STRENGTH_GOOD;
		else if (dbm >= -95)
			levelDbm = SIGNAL_STRENGTH_MODERATE;
		else if (dbm >= -100)
			levelDbm = SIGNAL_STRENGTH_POOR;
		else
			levelDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

		// Ec/Io are in dB*10
		if (ecio >= -90)
			levelEcio = SIGNAL_STRENGTH_GREAT;
		else if (ecio >= -110)
			levelEcio = SIGNAL_STRENGTH_GOOD;
		else if (ecio >= -130)
			levelEcio = SIGNAL_STRENGTH_MODERATE;
		else if (ecio >= -150)
			levelEcio = SIGNAL_STRENGTH_POOR;
		else
			levelEcio = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

		int level = (levelDbm < levelEcio) ? levelDbm : levelEcio;
		return level;
	}

	public static int getEvdoLevel(int dbm, int snr) {
		int levelEvdoDbm;
		int levelEvdoSnr;

		// This works the same way as the CDMA grading. dbm -70 gives GOOD (3) and snr 8 gives
		// GREAT (4), so the lower value, 3, is returned.
		if (dbm >= -65)
			levelEvdoDbm = SIGNAL_STRENGTH_GREAT;
		else if (dbm >= -75)
			levelEvdoDbm = SIGNAL_STRENGTH_GOOD;
		else if (dbm >= -90)
			levelEvdoDbm = SIGNAL_STRENGTH_MODERATE;
		else if (dbm >= -105)
			levelEvdoDbm = SIGNAL_STRENGTH_POOR;
		else
			levelEvdoDbm = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

		if (snr >= 7)
			levelEvdoSnr = SIGNAL_STRENGTH_GREAT;
		else if (snr >= 5)
			levelEvdoSnr = SIGNAL_STRENGTH_GOOD;
		else if (snr >= 3)
			levelEvdoSnr = SIGNAL_STRENGTH_MODERATE;
		else if (snr >= 1)
			levelEvdoSnr = SIGNAL_STRENGTH_POOR;
		else
			levelEvdoSnr = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

		int level = (levelEvdoDbm < levelEvdoSnr) ? levelEvdoDbm : levelEvdoSnr;
		return level;
	}

	public static int getGsmLevel(int gsmSignalStrength) {
		int level;

		// asu <= 2 is treated as no signal,
		// asu = 99 is a special case, where the signal strength is unknown.
		if (gsmSignalStrength <= 2 || gsmSignalStrength == 99)
			level = SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
		else if (gsmSignalStrength >= 12)
			level = SIGNAL_STRENGTH_GREAT;
		else if (gsmSignalStrength >= 8)
			level = SIGNAL_STRENGTH_GOOD;
		else if (gsmSignalStrength >= 5)
			level = SIGNAL_STRENGTH_MODERATE;
		else
			level = SIGNAL_STRENGTH_POOR;
		return level;
	}

	public static int getLevel(SignalStrength signalStrength) {
		int level = 0;

		if (signalStrength.isGsm()) {
			// An LTE subtype fixes the level at 4 without reading the signal. Any other subtype
			// leaves level at 0, so the ASU mapping decides. This needs CommonVars.context to be
			// set before callbacks arrive.
			String networkClass = NetWorkInfoUtil.getSubTypeName(CommonVars.context);
			if (networkClass.equalsIgnoreCase("LTE"))
				level = SIGNAL_STRENGTH_GREAT;
			if (level == 0)
				level = getGsmLevel(signalStrength.getGsmSignalStrength());
		} else {
			int cdmaLevel = getCdmaLevel(signalStrength.getCdmaDbm(), signalStrength.getCdmaEcio());

			int evdoLevel = getEvdoLevel(signalStrength.getEvdoDbm(), signalStrength.getEvdoSnr());

			// The CDMA level is the default. EVDO replaces it only when CDMA is 0, and when both
			// are non-zero the lower one wins. cdma 0 with evdo 2 gives 2, and cdma 3 with evdo 2
			// also gives 2.
			level = cdmaLevel;
			if (evdoLevel != SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
				if (cdmaLevel == SIGNAL_STRENGTH_NONE_OR_UNKNOWN) {
					level = evdoLevel;
				} else {
					level = (cdmaLevel < evdoLevel) ? cdmaLevel : evdoLevel;
				}
			}
		}
		return level;
	}

	/*获取当前信号强度*/
	public static int getSignalLevel(){
		// This returns the last stored value, which is 0 until the first callback arrives.
		return sSignalLevel;
	}

	public static void startListen(Context ctx){
		try {
			TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// Failures are printed and swallowed, so the caller is not told when listening did not
			// start.
			tManager.listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void stopListen(Context ctx){
		try {
			TelephonyManager tManager = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// LISTEN_NONE unregisters the shared listener, and sSignalLevel keeps its last value
			// afterwards.
			tManager.listen(signalListener, PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
