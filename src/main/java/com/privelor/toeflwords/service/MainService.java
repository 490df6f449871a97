/*
 * Bound service that exposes the DbWordsChild lookups to clients through an IService binder and
 * pushes picture bytes to registered ICallback listeners. A client first calls OpenDbWords or
 * OpenDbPic to create the helper; until then each lookup returns null, 0 or 1 without touching the
 * database. Both open calls ignore their argument and replace any previous helper. The lookups
 * share the helper's single cursor, so clients must call quertyAWordsNameSvr before the detail,
 * start-time, state and book-id calls, which read the row it left.
 */
package com.privelor.toeflwords.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

public class MainService extends Service { 
	private static final String TAG = "MainService";
	/**
	 * Null until an open call runs, which is why every binder method checks it first.
	 */
	DbWordsChild dbWord;
	/** 
	* 	特别注意，我们自定义的callback接口是应用在应用端的，不是应用在service端的
	* 	RemoteCallbackList是专门用来处理该情况的，当应用端注册监听的时候，可以register自定义的接口变量来变相的实现
	* register和unregister
	* 	beginBroadcast和finishBroadcast来管理一个集合，类似给这个集合加锁，防止同步冲突。
	 */
	private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
	
	private IService.Stub mBinder = new IService.Stub() {
 
		@Override  
		public void unregisterCallback(ICallback cb) throws RemoteException {
			if (cb != null) {
				/** 
				 *  由于RemoteCallbackList存储的并不是直接接受service参数里传过来的变量，
				 *  而是根据cb还原出来一个原先传递过来的接口变量,所以即使cb不是原先传过来的接口变量，
				 *  这里依然能反注册成功 
				 */
				mCallbacks.unregister(cb);
			}
		}
 
		@Override
		public void registerCallback(ICallback cb) throws RemoteException {
			if (cb != null)
				mCallbacks.register(cb);
		}

		@Override
		public int OpenDbPic(int billId) throws RemoteException {
			// Creates the same helper as OpenDbWords; billId is not used here and is passed later
			// to each lookup instead.
			dbWord = new DbWordsChild(MainService.this);
			return 0;
		}
		
		@Override
		public int quertyAPictureSvr(int what, int special)throws RemoteException {
			if(dbWord == null) return 1;
			byte[] m_APic = dbWord.quertyAPicture(what, special);
			// Instead of returning the image, this hands it to every registered callback through
			// callBack. The return code only tells whether the database was open.
			callBack(m_APic);
			return 0;
	
		}
		
		@Override
		public byte[] quertyAPictureDirSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return null;
			return dbWord.quertyAPicture(what, special);
	
		}
		
		@Override
		public String quertyAPictureNameSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return null;
			return dbWord.quertyAPictureName(what, special);
	
		}
		
		@Override
		public int quertyAPictureNextIDSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return 0;
			return dbWord.quertyAPictureNextID(what, special);
	
		}
		
		@Override
		public int OpenDbWords(int what) throws RemoteException {
			dbWord = new DbWordsChild(MainService.this);
			return 0;
		}
		
		@Override
		public String quertyAWordsNameSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return null;
			return dbWord.quertyContendName(what, special);
	
		}
		
	
		@Override
		public String quertyAWordsDetailSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return null;
			// Reads the detail from the row left by the previous content query, so it has to
			// follow quertyAWordsNameSvr for the same entry.
			return dbWord.quertyContendDetailed(what, special);
	
		}	
	
		@Override
		public int quertyAWordsRecStateSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return 0;
			return dbWord.quertyRecState(what, special);
	
		}	
	
		@Override
		public int quertyBookIdSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return 0;
			return dbWord.quertyBookId(what, special);
	
		}
		
		@Override
		public int updateRecStateSvr(int what, int special, int Index) throws RemoteException {
			if(dbWord == null) return 0;
			return dbWord.updateRecState(what, special, Index);
	
		}
		
		@Override
		public int quertyContendIdByBookIdSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return 0;
			return dbWord.quertyContendIdByBookId(what, special);
	
		}
		
		@Override
		public String quertyStartTimeSvr(int what, int special) throws RemoteException {
			if(dbWord == null) return null;
			return dbWord.quertyStartTime(what, special);
	
		}
	};
	
	
	  /** 
	     * 把结果发送给所有已注册的回调，遇到远程异常即停止
	     */  
	    private synchronized void callBack(byte[] what) {  
	        // beginBroadcast must not be nested, which is why the method is synchronized. N is the
	        // number of callbacks captured at this moment, and items are read only by index below
	        // N.
	        final int N = mCallbacks.beginBroadcast();  
	        for (int i = 0; i < N; i++) {  
	            try {  
	                mCallbacks.getBroadcastItem(i).showResult(what);  
	            } catch (RemoteException e) {  
	                Log.e(TAG, "", e);  
	                // After the first failed delivery, the callbacks that come later in the list
	                // receive nothing for this result.
	                break;  
	            }  
	        }  
	        // finishBroadcast must pair with beginBroadcast, or the next broadcast cannot start.
	        mCallbacks.finishBroadcast();  
	    }  
	 
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return mBinder;
	}

	@Override
	public void onCreate() {	
		Log.d(TAG, "onCreate");		
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		// Drops every registered callback so that none is invoked after the service ends.
		mCallbacks.kill();
		super.onDestroy();
	}
}
