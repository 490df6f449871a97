/*
 * Exercises MainService under Robolectric through the IService binder interface: setUp builds the
 * database and binds a new service, and each test checks query results against rows that database
 * holds. Picture queries give 1 or null until OpenDbPic is called, and quertyAPictureSvr also
 * hands the picture bytes to the registered callback. Word queries give null until OpenDbWords is
 * called. The last test uses DbWordsChild directly.
 */
package com.privelor.toeflwords.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.graphics.BitmapFactory;

import com.privelor.AppRunner;
import com.privelor.beautygo.DataBaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The picture and words queries, bound through IService as the games bind them. */
@RunWith(AppRunner.class)
public class MainServiceTest {
	private IService service;
	/**
	 * Each byte array the service passes to showResult, in arrival order; its size shows whether a
	 * query pushed a picture.
	 */
	private final List<byte[]> pushed = new ArrayList<byte[]>();
	private final ICallback.Stub callback = new ICallback.Stub() {
		public void showResult(byte[] results) {
			pushed.add(results);
		}

		public void showResultName(String results) {
		}

		public void showResultDetailed(String results) {
		}
	};

	@Before
	public void setUp() throws Exception {
		new DataBaseHelper(RuntimeEnvironment.getApplication()).createDataBase();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainService.class);
		service = IService.Stub.asInterface(Robolectric.setupService(MainService.class).onBind(intent));
	}

	@Test
	public void picturesAreQueriedAndPushedToTheCallbacks() throws Exception {
		// Before OpenDbPic, the picture query gives 1 and pushes nothing, since no callback is
		// registered yet.
		assertEquals("nothing opened yet", 1, service.quertyAPictureSvr(66, 43660001));
		assertNull(service.quertyAPictureDirSvr(66, 43660001));

		service.registerCallback(callback);
		service.OpenDbPic(0);
		assertEquals("660002", service.quertyAPictureNameSvr(66, 43660000));
		assertEquals(43660001, service.quertyAPictureNextIDSvr(66, 43660000));
		byte[] portrait = service.quertyAPictureDirSvr(66, 43660002);
		// Decoding to a 100-pixel-wide bitmap shows the bytes are an image, which the next push
		// must match byte for byte.
		assertEquals(100, BitmapFactory.decodeByteArray(portrait, 0, portrait.length).getWidth());

		assertEquals(0, service.quertyAPictureSvr(66, 43660002));
		assertEquals(1, pushed.size());
		assertArrayEquals(portrait, pushed.get(0));
		service.unregisterCallback(callback);
		// After unregistering, this query must leave the count at one.
		service.quertyAPictureSvr(66, 43660001);
		assertEquals(1, pushed.size());
	}

	@Test
	public void wordsAreReadFromTheRowTheNameQueryFound() throws Exception {
		assertNull(service.quertyAWordsNameSvr(1, 1));
		service.OpenDbWords(1);
		assertEquals("麻将", service.quertyAWordsNameSvr(1, 1));
		assertEquals("mahjong: four players, 136 tiles", service.quertyAWordsDetailSvr(1, 1));
		assertEquals("2012-01-01 08:00", service.quertyStartTimeSvr(1, 1));
		assertEquals(10, service.quertyBookIdSvr(1, 1));
		assertEquals(0, service.quertyAWordsRecStateSvr(1, 1));

		assertEquals(0, service.updateRecStateSvr(1, 1, 5));
		// The name query is run again before the state is read back, and the test expects the read
		// to show the update.
		service.quertyAWordsNameSvr(1, 1);
		assertEquals(5, service.quertyAWordsRecStateSvr(1, 1));

		// Book id 20 maps to content id 2, whose word and state are then read.
		assertEquals(2, service.quertyContendIdByBookIdSvr(1, 20));
		assertEquals("dice", service.quertyAWordsNameSvr(1, 2));
		assertEquals(1, service.quertyAWordsRecStateSvr(1, 2));
	}

	@Test
	public void theWordTableIsCountedReadByIndexAndAddedTo() {
		DbWordsChild words = new DbWordsChild(RuntimeEnvironment.getApplication());
		// Table 1 has two rows; insert returns the new row's id, 3, and the count then becomes
		// three.
		assertEquals(2, words.selectTableAll(1));
		assertEquals(1, words.selectIndex(2).getCount());
		assertEquals(3, words.insert(3, "tile"));
		assertEquals(3, words.selectTableAll(1));
	}
}
