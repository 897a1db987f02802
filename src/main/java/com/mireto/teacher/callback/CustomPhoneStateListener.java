/*
 * Stops the two players when present and running, and cancels the RecordPop when one was supplied,
 * on every call-state change. The switch has no action per state, so ringing, answering and
 * returning to idle all get the same handling. The two constructors differ only in whether a
 * RecordPop is given; without one, recordPop stays null and is skipped.
 */
package com.mireto.teacher.callback;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.mireto.common.utils.Player;
import com.mireto.student.view.RecordPop;

public class CustomPhoneStateListener extends PhoneStateListener {

	private Context mContext;
	private Player firstPlayer, secondPlayer;
	private RecordPop recordPop;
	public CustomPhoneStateListener(Context mContext, Player firstPlayer,
			Player secondPlayer,RecordPop recordPop) {
		super();
		this.mContext = mContext;
		this.firstPlayer = firstPlayer;
		this.secondPlayer = secondPlayer;
		this.recordPop=recordPop;
	}

	public CustomPhoneStateListener(Context mContext, Player firstPlayer,
									Player secondPlayer) {
		super();
		this.mContext = mContext;
		this.firstPlayer = firstPlayer;
		this.secondPlayer = secondPlayer;
	}

	@Override
	public void onServiceStateChanged(ServiceState serviceState) {
		super.onServiceStateChanged(serviceState);
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Null checks let callers pass only the players they have.
		if (firstPlayer != null) {
			if (firstPlayer.isRunning()) {
				firstPlayer.stop();
			}
		}
		if (secondPlayer != null) {
			if (secondPlayer.isRunning()) {
				secondPlayer.stop();
			}
		}
		if(recordPop!=null){
			recordPop.cancleAll();
		}
		// Every case is empty; all the work above runs regardless of the new state.
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			break;
		}
	}

}
