/*
 * Full-screen activity that hosts the TileView from the gomain layout. onCreate reads the intent's
 * data string as a number and then builds the view. onDestroy passes the teardown on to the
 * TileView. showExplain shows text in an ExplainPopWnd that it creates on first use and reuses
 * afterwards.
 */
package com.privelor.ideago;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.privelor.fight.R;

public class PlayGoWnd extends Activity {
	public int stateMachine = 0;
	public static final String Tag = "PlayGoWnd";

	private TileView tileView = null;
	private ExplainPopWnd explainPopWnd = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent i = getIntent();
		String strIntent = i.getDataString();
		int nIndex = 0;

		if (strIntent != null)
		{
			// Data that is not a decimal integer makes parseInt throw NumberFormatException, which
			// ends onCreate.
			nIndex = Integer.parseInt(strIntent);
		}

		initMainView();
		Log.d(Tag, "init PlayGoWnd Finished");
	}

	public void initMainView()
	{
		// hide the status bar first
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.gomain);
		stateMachine = 101;

		tileView = (TileView) findViewById(R.id.tileView);

		Log.d(Tag, "init MainView Finished");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		Log.d(Tag, "onPause");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d(Tag, "onResume");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		Log.d(Tag, "onDestroy");
		// tileView is still null when onDestroy runs before initMainView has set it.
		if (tileView != null)
		{
			tileView.onDestroyView();
		}
	}


	private void showExplain(String s)
	{
		if (s != null)
		{
			// One popup is kept per activity, so later calls only replace its text and show it
			// again.
			if (explainPopWnd == null)
			{
				explainPopWnd = new ExplainPopWnd(PlayGoWnd.this);
			}
			explainPopWnd.setText(s);
			// 显示窗口
			explainPopWnd.showAtPos(findViewById(R.id.tileView),
					Gravity.BOTTOM, 0, 0);
		}
	}
}
