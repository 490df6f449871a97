/*
 * Shows the user manual as scrolling text. It picks a raw text resource by the default locale's
 * language, reads it line by line into a buffer and puts the buffer in the TextView. A read error
 * is swallowed, so the screen still shows whatever was read before it.
 */
package com.privelor.ideago;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.privelor.fight.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class UserManualWnd extends Activity 
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.usermanualwnd);
		final TextView tv=(TextView)findViewById(R.id.tvum);
		// ScrollingMovementMethod lets the TextView scroll its own content when the text is longer
		// than the view.
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		 Locale locale = Locale.getDefault();
    	String strLang = locale.getLanguage();
		
		// load the user manual text for the current language
		InputStream is;
	    int idAb = R.raw.leeego_usermanual_cn;
		// Only the language code "en" gets the English manual; any other, such as "fr", gets the
		// Chinese one.
		if (strLang.compareTo("en") == 0)
		{
			idAb = R.raw.leeego_usermanual_en;
		}
		else
		{
			idAb = R.raw.leeego_usermanual_cn;
		}
	    StringBuilder buffer = new StringBuilder();		
	    try {
	    	is = getResources().openRawResource(idAb);
	    	BufferedReader reader;
	    	reader = new BufferedReader(
	    			new InputStreamReader(is));
	    	String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line terminators, so '\n' is added back to keep the manual's
				// line breaks.
				buffer.append(line).append('\n');
			}
			reader.close();
	    } catch (IOException e) {
		}			
			// Whatever was read before an IOException is shown, which may be nothing.
			tv.setText(buffer);
		// The listener does nothing; setting it only makes the text view clickable.
		tv.setOnClickListener(new TextView.OnClickListener()
		{						
			@Override
			public void onClick(View arg0) {
			}						
		});
	}

}
