/*
 * Drives three screens under Robolectric with native graphics: the manual's text per locale, the
 * Go window's rendered board, and the explain popup. Because manual changes the default locale,
 * the original locale is captured when the test is constructed and put back after each test.
 */
package com.privelor.ideago;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.privelor.AppDriver;
import com.privelor.AppRunner;
import com.privelor.fight.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The manual, the Go window and the explain popup. */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
	private AppDriver driver;
	private final Locale locale = Locale.getDefault();

	@Before
	public void setUp() {
		driver = new AppDriver();
	}

	@After
	public void tearDown() throws InterruptedException {
		Locale.setDefault(locale);
		driver.shutdown();
	}

	/**
	 * Sets the locale, starts the manual window, checks that its text view scrolls and returns the
	 * text it shows.
	 */
	private String manual(Locale shown) {
		Locale.setDefault(shown);
		UserManualWnd wnd = driver.start(UserManualWnd.class,
				new Intent().setData(Uri.parse("5666")));
		TextView tv = (TextView) wnd.findViewById(R.id.tvum);
		assertTrue(tv.getMovementMethod() instanceof ScrollingMovementMethod);
		return tv.getText().toString();
	}

	@Test
	public void theManualIsEnglishOnlyForEnglish() {
		assertTrue(manual(Locale.ENGLISH).startsWith("How to play\n"));
		// Only English gets the English text; French gets the Chinese text too.
		assertTrue(manual(Locale.CHINESE).startsWith("玩法说明\n"));
		assertTrue(manual(Locale.FRENCH).startsWith("玩法说明\n"));
	}

	@Test
	public void theGoWindowShowsTheBoardFullScreen() throws Exception {
		PlayGoWnd wnd = driver.start(PlayGoWnd.class, new Intent().setData(Uri.parse("3")));
		assertTrue((wnd.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		TileView board = (TileView) wnd.findViewById(R.id.tileView);
		Bitmap frame = driver.draw(wnd);
		int[] at = new int[2];
		board.getLocationInWindow(at);
		// The board is drawn as a centred square of side min(width, height), split into 20 steps.
		// For a 400x600 view: side 400 and step 20, so the probe sits 30 across and 100 + 30 down
		// from the view's corner.
		int side = Math.min(board.getWidth(), board.getHeight());
		float step = side / 20f;
		int x = at[0] + (int) ((board.getWidth() - side) / 2f + step * 1.5f);
		int y = at[1] + (int) ((board.getHeight() - side) / 2f + step * 1.5f);
		assertEquals("inside a cell: the board", 0xFFDCB35C, frame.getPixel(x, y));
		int dark = 0;
		// Scans one step upward from that point; any pixel with red below 0x80 counts as part of a
		// grid line.
		for (int dy = -(int) step; dy <= 0; dy++) {
			if (Color.red(frame.getPixel(x, y + dy)) < 0x80) {
				dark++;
			}
		}
		assertTrue("a grid line above it", dark > 0);

		// Closing the window must clear the view's board reference.
		driver.shutdown();
		assertNull("released when the window closes", AppDriver.field(board, "mBoard"));
	}

	@Test
	public void theExplainPopupShowsOneTextAndClosesOnATap() {
		PlayGoWnd wnd = driver.start(PlayGoWnd.class, new Intent());
		ExplainPopWnd pop = new ExplainPopWnd(wnd);
		pop.setText("Black to play");
		pop.showAtPos(wnd.findViewById(R.id.tileView), Gravity.TOP, 0, 0);
		// Lets the popup's pending show run before its state is checked.
		driver.idle();
		assertTrue(pop.mPopupWindow.isShowing());
		assertEquals("Black to play", pop.textView.getText().toString());
		// A tap on the text alone is enough to close the popup.
		pop.textView.performClick();
		assertFalse(pop.mPopupWindow.isShowing());
	}
}
