/*
 * Draws an empty 19x19 Go grid on a wood-coloured background into a bitmap each time the view's
 * size changes; onDraw only copies that bitmap to the screen.
 */
package com.privelor.ideago;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The Go board of PlayGoWnd: an empty 19x19 grid, drawn once per size into a bitmap.
 */
public class TileView extends View {
	private static final int BOARD_SIZE = 19;

	private final Paint mPaint = new Paint();
	private Bitmap mBoard = null;

	public TileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		mPaint.setStrokeWidth(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Frees the bitmap made for the old size first; a zero size leaves none, so onDraw then
		// draws nothing.
		onDestroyView();
		if (w <= 0 || h <= 0) {
			return;
		}
		mBoard = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mBoard);
		canvas.drawColor(0xFFDCB35C);
		// 棋盘取短边，居中
		int side = Math.min(w, h);
		float step = side / (float) (BOARD_SIZE + 1);
		float left = (w - side) / 2f + step;
		float top = (h - side) / 2f + step;
		float length = step * (BOARD_SIZE - 1);
		for (int i = 0; i < BOARD_SIZE; i++) {
			canvas.drawLine(left, top + i * step, left + length, top + i * step, mPaint);
			canvas.drawLine(left + i * step, top, left + i * step, top + length, mPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBoard != null) {
			canvas.drawBitmap(mBoard, 0, 0, null);
		}
	}

	/** Releases the board bitmap. */
	public void onDestroyView() {
		if (mBoard != null) {
			mBoard.recycle();
			mBoard = null;
		}
	}
}
