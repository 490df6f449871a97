package com.privelor.ideapoker;

import android.app.Activity;

import java.io.ByteArrayInputStream;

/**
 * The screen a PokerPlayView plays in: UserManualW21 (free game) or UserManualW22 (fight game).
 */
public abstract class PokerPlayHost extends Activity {
	public abstract int PokerSvrStateHostNow();

	public abstract void alljyonSendMsg(String message);

	public abstract ByteArrayInputStream getPictureFromDB(int id);
}
