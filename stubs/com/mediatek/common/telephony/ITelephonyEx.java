/*
 * Stand-in for MediaTek's ITelephonyEx, the dual-SIM telephony service ("phoneEx")
 * of MediaTek firmware, which no registry serves. Only what the app calls is here.
 * Without that service the phone is taken to have a single SIM: the other slot
 * never has a call.
 */
package com.mediatek.common.telephony;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

public interface ITelephonyEx {
	int getCallState(int simId) throws RemoteException;

	class Stub {
		private static final String DESCRIPTOR = "com.mediatek.common.telephony.ITelephonyEx";

		public static ITelephonyEx asInterface(IBinder binder) {
			IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof ITelephonyEx) {
				return (ITelephonyEx) local;
			}
			// Null or remote binders yield an always-idle object; AIDL stubs return null or a
			// proxy.
			return simId -> TelephonyManager.CALL_STATE_IDLE;
		}
	}
}
