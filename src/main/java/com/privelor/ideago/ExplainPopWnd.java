/*
 * Shows a small text popup over an activity. The constructor inflates the explain_wnd layout into
 * a wrap-content PopupWindow and makes a tap on the text dismiss it. setText fills that text, and
 * showAtPos displays the window at an offset inside a parent view, so a caller builds it once,
 * then sets text and shows it as often as needed.
 */
package com.privelor.ideago;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privelor.fight.R;

public class ExplainPopWnd
{

	/**
	 * 弹出popupwindow
	 */

	PopupWindow mPopupWindow;
	
	Activity mActivity;

	/** popupwindow 中显示的文字 */
	TextView textView;

	public ExplainPopWnd(Activity activity)
	{
		mActivity = activity;
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View popupView = mLayoutInflater.inflate(R.layout.explain_wnd,null);
		mPopupWindow = new PopupWindow(popupView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		/** text */
		textView = (TextView) popupView.findViewById(R.id.textViewExplain);		
		/** 点击文字关闭窗口 **/
		textView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The listener sits on the text view, so only a tap on the text itself closes the
				// popup.
				mPopupWindow.dismiss();
			}
		});
	}
	
	public void setText(String s)
	{
		textView.setText(s);
	}
	public void showAtPos(View parent, int gravity, int x, int y)
	{
		// The popup is placed at the parent's bottom with the given x and y offsets.
		mPopupWindow.showAtLocation(parent, Gravity.BOTTOM, x, y);
	}
}
