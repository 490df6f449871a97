/*
 * Runs a screen that shows a four-seat table game driven over a shared chat channel, and keeps
 * each seat's score and the dealer seat in shared preferences between launches. onCreate restores
 * the saved scores, chooses the view's starting state from the intent's data, sets up the channel
 * tables and binds a picture service. Once the service connects, a one-second tick advances the
 * view and keeps retrying the channel join until a join is confirmed. Incoming channel records are
 * comma-separated integers parsed into per-seat tables that the view reads through getters that
 * rotate seat numbers by playingSeat. Player actions go out as records in the same layout.
 */
package com.privelor.ideapoker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;

import com.privelor.chat.AllJoynService;
import com.privelor.chat.ChatApplication;
import com.privelor.chat.Observable;
import com.privelor.chat.Observer;
import com.privelor.fight.R;
import com.privelor.toeflwords.service.ICallback;
import com.privelor.toeflwords.service.IService;
import com.privelor.toeflwords.service.MainService;

import java.io.ByteArrayInputStream;
import java.util.List;

public class UserManualW23 extends Activity implements Observer {
	private static final int PIC_INDEX_ID = 43660000;
	/**
	 * Activity-level stage, separate from playView.statemachine: 100 at construction, 3000 once
	 * onCreate finishes, 4000 after the service connects; onResume restarts the tick only at 4000
	 * or above.
	 */
	private int statemachine=100;
	public static final String Tag="UserManualW23";
	/**
	 * Per-seat rows of 15, allocated in alljyonInit. Slot 13 is returned by GetNewPai and compared
	 * with 5555 by GetState; slot 14 is returned by GetPaiStart.
	 */
	private int[][] m_nPaiInhand;
	/**
	 * Per-seat rows of 31; slot 30 is what GetOutNum returns.
	 */
	private int[][] m_nPaiOuthand;
	private int[][] nPaiqiang;
	/**
	 * 18 shared values: indexes 9 to 12 are per-seat values read by GetFenshu, 13 is returned by
	 * ZmGetMajNum, and 14, 15, 16 and 0 are filled by 20132041 records.
	 */
	private int []nMajState;
	private int[][] nGangpai;
	private int[][] nMajCmd;
	private PokerPlayWatch playView;
	
	SharedPreferences mPreference=null;
	SharedPreferences.Editor mPreferenceEditor=null;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.majwatch);

		playView = (PokerPlayWatch)findViewById(R.id.majView); 
		
		// Key names here must match the ones onDestroy writes, or saved scores are lost on the
		// next launch.
		mPreference=getSharedPreferences("leeego_cfg",Context.MODE_PRIVATE);
		mPreferenceEditor = mPreference.edit();
		// onDestroy always stores 2012 here, so any earlier run that reached onDestroy makes this
		// greater than 0.
		int pokerid=mPreference.getInt("pokerid", 0);
		
		playView.m_scoreEast=mPreference.getInt("scoreEast", 0);
		playView.m_scoreSouth=mPreference.getInt("scoreSouth", 0);
		playView.m_scoreWest=mPreference.getInt("scoreWest", 0);
		playView.m_scoreNorth=mPreference.getInt("scoreNorth", 0);
		playView.m_nZhuang=mPreference.getInt("seatZhuang", 0);
		
		playView.LoadScore();

		Intent intent=getIntent();
		// When present, the data string must be a decimal integer; with no data idGiven stays 0
		// and falls to the default case.
		String strIntent=intent.getDataString();
		int idGiven=0;
		if(strIntent!=null)
		{
			idGiven=Integer.parseInt(strIntent);
		}
		// 5 clears all four scores and starts the view at 100; 10 resumes at 150 only if a
		// previous run saved pokerid; any other value keeps the view's own state.
		switch(idGiven)
		{
		case 5:
			playView.m_scoreEast=0;
			playView.m_scoreSouth=0;
			playView.m_scoreWest=0;
			playView.m_scoreNorth=0;
			playView.LoadScore();
			playView.statemachine=100;
			break;
		case 10:
			if(pokerid>0)
			{
				playView.statemachine=150;
			}
			else
			{
				playView.statemachine=100;
			}
			break;
		default:
			break;
		}
		
		
		// Must be set before OpenService, because onServiceConnected does its setup only while
		// statemachine is 3000.
		statemachine=3000;
		alljyonInit();

		OpenService();
		
		Log.d(Tag, "onCreate");
	}
	@Override
	public void onPause()
	{
		super.onPause();
	    // Stops the tick while paused; onResume posts it again only if service setup already
	    // finished.
	    handler.removeCallbacks(runnable);
		Log.d(Tag, "onPause");
	}
	@Override
	public void onResume()
	{
	    super.onResume();
	    if(statemachine>=4000)
	    {
	    	//start run program
	    	handler.postDelayed(runnable, 1000);
	    }
		Log.d(Tag, "onResume");
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.i("PokerPlayWatch", "onKeyDown");
			// Back asks for confirmation instead of closing at once; returning true consumes the
			// key.
			selectExitOrNot();
				break;
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}
	public void selectExitOrNot()
	{
		AlertDialog dialog=new AlertDialog.Builder(this).setIcon(R.drawable.icon)
        .setTitle(R.string.exittitle).setMessage(R.string.exitquestion)
        .setPositiveButton(R.string.exityes, onclick )
        .setNegativeButton(R.string.exitno, onclick )
        .create();
    	dialog.show();
	}
	/**
	 * Shared by both dialog buttons; only the positive one finishes, and the negative one just
	 * lets the dialog close.
	 */
	DialogInterface.OnClickListener onclick=new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				finish(); 
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				break;
			default:
				break;
		    }
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(Tag, "onDestroy");
		handler.removeCallbacks(runnable);

		// Saves scores and dealer seat, and marks pokerid as 2012 so a later launch with data 10
		// resumes at state 150.
		if(mPreferenceEditor!=null)
		{
			mPreferenceEditor.putInt("scoreEast", playView.m_scoreEast);
			mPreferenceEditor.putInt("scoreSouth", playView.m_scoreSouth);
			mPreferenceEditor.putInt("scoreWest", playView.m_scoreWest);
			mPreferenceEditor.putInt("scoreNorth", playView.m_scoreNorth);
			mPreferenceEditor.putInt("seatZhuang", playView.m_nZhuang);
			mPreferenceEditor.putInt("pokerid", 2012);
			mPreferenceEditor.commit();
		}
		if (mService != null) 
		{
			try {
			     mService.unregisterCallback(mCallback);
			} catch (RemoteException e) {
			    Log.e(Tag, "", e);
			}
		}
		// Pairs with the bindService call that OpenService makes during onCreate.
		unbindService(mConnection);
		
		// Leaves the channel and stops observing before the view is torn down.
		alljyonDeInit();
		
		playView.onDestroy();
	}
	public void initPokerPlayView()
	{
		playView = new PokerPlayWatch(this);
	}
	/**
	 * Created with the activity, so the tick runnable runs on that thread's looper.
	 */
	private Handler handler=new Handler();
	/**
	 * Defaults that onServiceConnected replaces with values read from the service.
	 */
	private int START_contend_id = PIC_INDEX_ID +1;
	private int num_contend_id = 1;
	private int table_index = 66;
	/**
	 * Each tick advances the view, then schedules the next tick one second later. While not joined
	 * (state_alljyon below 2000), counter 10 triggers a join and counter 20 a leave and reset.
	 * Trace: leave at 20, counter becomes 1, reaches 10 nine ticks later and joins on the tenth,
	 * giving a 20-second join/leave cycle. Once joined, counter is held at 0.
	 */
	private Runnable runnable=new Runnable(){

		public void run() {
			playView.OnGameRunning(300);
			
			handler.postDelayed(this, 1000);
			if(state_alljyon<2000)
			{
				if(counter==10)
				{
				    alljyonJoinChannel();
			    }
			    if(counter>=20)
			    {
			    	alljyonLeaveChannel();
			    	counter=0;
			    }
			    counter++;
			}
			else
			{
				counter=0;

			}
		} 
	};
	public void OpenService()
	{
		Intent i = new Intent(UserManualW23.this, MainService.class);
		// BIND_AUTO_CREATE starts the service if needed; connection results arrive in mConnection.
		bindService(i, mConnection, Context.BIND_AUTO_CREATE);
	}
	private IService mService = null;
	/**
	 * The callbacks only log; results actually used come from the synchronous service calls.
	 */
	private ICallback.Stub mCallback = new ICallback.Stub() {
		  @Override
		  public void showResult(byte[] inputName) {
			  Log.d(Tag, " result : after call quertyAPictureSvr");
		    }

		    @Override
		    public void showResultName(String inputName)
		    {
		    	Log.d(Tag, " result : after call showResultName");
		    }

		    @Override
		    public void showResultDetailed(String inputName)
		    { 
		    	Log.d(Tag, " result : after call showResultDetailed");
		    }
	};
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
		    Log.d(Tag, "onServiceDisconnected");
		    mService = null;
			}

		 public void onServiceConnected(ComponentName name, IBinder service) {
		    Log.d(Tag, "onServiceConnected");

		    // Only the first connection after onCreate does setup; at 4000 a later connection does
		    // nothing.
		    if (statemachine == 3000)
		    {
		    	mService = IService.Stub.asInterface(service);
		    	try {
				        mService.registerCallback(mCallback);
				        mService.OpenDbWords(1);
				        // The service answers with a decimal string that packs two numbers. For
				        // example, "30012" gives table_index 3 and num_contend_id 12. table_index
				        // must be updated before the next-ID query below uses it.
				        String strDB = mService.quertyAPictureNameSvr(table_index,PIC_INDEX_ID);
				        int idGiven = Integer.parseInt(strDB);
				        table_index = idGiven/10000;
				        START_contend_id=mService.quertyAPictureNextIDSvr(table_index,PIC_INDEX_ID);
				        num_contend_id=idGiven%10000;
				} catch (RemoteException e) {
				      Log.e(Tag, "", e);
				}

				    // Reached even if a remote call failed, so the tick starts with whatever
				    // values were set.
				    statemachine = 4000;
				    //start run program
				    handler.postDelayed(runnable, 1000);
		    }

			}
	 };	
    /**
     * Maps any id onto the range START_contend_id to START_contend_id+num_contend_id-1, using the
     * magnitude for negative ids because Java's % keeps the sign. Example: START 43660001, num 12,
     * id -25 gives 25%12=1, so 43660002. num_contend_id must be nonzero and the service bound.
     */
    public ByteArrayInputStream getPictureFromDB(int id)
    {
    	int contend_id=START_contend_id+(id%num_contend_id);
    	if(id<0)
    	{
        	contend_id=START_contend_id+((0-id)%num_contend_id);
    	}
	   	ByteArrayInputStream image = null;
		try {
			    image= new ByteArrayInputStream(mService.quertyAPictureDirSvr(table_index,contend_id));
			  } catch (RemoteException e) {
			    Log.e(Tag, "", e);
		    }
	   	return(image);
    }
	/////////////////////////////////////////////////////////////
    //message UI
    //
	private ArrayAdapter<String> mHistoryList;
	private static final int HANDLE_APPLICATION_QUIT_EVENT = 0;
	private static final int HANDLE_HISTORY_CHANGED_EVENT = 1;
	private static final int HANDLE_CHANNEL_STATE_CHANGED_EVENT = 2;
	private static final int HANDLE_ALLJOYN_ERROR_EVENT = 3;
	/**
	 * update() may be called from other threads; it only posts messages, so the handling below
	 * runs on this handler's thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_APPLICATION_QUIT_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_APPLICATION_QUIT_EVENT");

				finish();
				break;
			}
			case HANDLE_HISTORY_CHANGED_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_HISTORY_CHANGED_EVENT");

				updateHistory();
				break;
			}

			case HANDLE_CHANNEL_STATE_CHANGED_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_CHANNEL_STATE_CHANGED_EVENT");

				updateChannelState();
				break;
			}
			case HANDLE_ALLJOYN_ERROR_EVENT: {
				Log.i(Tag, "mHandler.handleMessage(): HANDLE_ALLJOYN_ERROR_EVENT");

				alljoynError();
				break;
			}

			default:
				break;
			}
		}
	};
        /**
         * Codes embedded in outgoing action records after the count field.
         */
        private final int TITLE_EAT = 100;
        private final int TITLE_PENG = 101;
        private final int TITLE_GANG = 102;
        private final int TITLE_HU = 103;
        private final int TITLE_GUO = 104;
	private ChatApplication mChatApplication = null;

	/**
	 * Must run before any record parsing or table getter, since it allocates every table. It also
	 * resets state_alljyon to 0 and registers this activity for application events.
	 */
	public int alljyonInit()
	{
	   //the array size defined should be the max  
		 m_nPaiInhand= new int[4][15]; 
	  m_nPaiOuthand= new int[4][31]; 
	  nPaiqiang= new int[4][34];
	  nMajState= new int[18];
	  nGangpai= new int[4][4];
	  nMajCmd= new int[4][6];
	  
		mHistoryList = new ArrayAdapter<String>(this, android.R.layout.test_list_item);

		state_alljyon=0;
		
		// Initial value returned by ZmGetMajNum until a state record overwrites index 13.
		nMajState[13]=0x6c;
		
		mChatApplication = (ChatApplication) getApplication();
		mChatApplication.checkin();
		mChatApplication.addObserver(this);
		return 0;
	}
	public int alljyonJoinChannel()
	{
		mChatApplication.useSetChannelName("Majhong");
		mChatApplication.useJoinChannel();

		Log.i(Tag, "alljyonJoinChannel");

		return 0;
	}
	public int alljyonLeaveChannel()
	{
		// Refetches the application object, so this also works without relying on the field.
		mChatApplication = (ChatApplication) getApplication();

		mChatApplication.useLeaveChannel();
		mChatApplication.useSetChannelName("Not set");
		
		Log.i(Tag, "alljyonLeaveChannel");

		return 0;
	}
	/**
	 * arg must be a String; each known qualifier becomes one handler message, and other values are
	 * only logged.
	 */
	synchronized public void update(Observable o, Object arg) {
		Message message;

		Log.i(Tag, "update(" + arg + ")");

		String qualifier = (String) arg;

		if (qualifier.equals("APPLICATION_QUIT_EVENT")) {
			message = mHandler.obtainMessage(HANDLE_APPLICATION_QUIT_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("HISTORY_CHANGED_EVENT")) {

			message = mHandler.obtainMessage(HANDLE_HISTORY_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("USE_CHANNEL_STATE_CHANGED_EVENT")) {

			message = mHandler.obtainMessage(HANDLE_CHANNEL_STATE_CHANGED_EVENT);
			mHandler.sendMessage(message);
		}

		if (qualifier.equals("ALLJOYN_ERROR_EVENT")) {

			message = mHandler.obtainMessage(HANDLE_ALLJOYN_ERROR_EVENT);
			mHandler.sendMessage(message);
		}
	}
	/**
	 * Re-parses the whole history in order on every change, so each table slot ends up holding the
	 * last value written to it; the adapter is cleared but nothing is added to it.
	 */
	private void updateHistory() {
		Log.i(Tag, "updateHistory()");

		/*
		 * Clear the adapter and start over.
		 */
		mHistoryList.clear();
		/*
		 * Parse every message of the channel history.
		 */
		List<String> messages = mChatApplication.getHistory();
		for (String message : messages) {
			ajnPurseMaj(message);
		}
	}
	private void updateChannelState() {
		Log.i(Tag, "updateChannelState()");
		AllJoynService.UseChannelState channelState = mChatApplication.useGetChannelState();
		String channelName = mChatApplication.useGetChannelName();

		// JOINED sets 2000, which stops the tick's join/leave cycle. IDLE, REMOV_MAJ and ADD_MAJ
		// leave the channel if state is above 0 and reset to 0, so the cycle resumes.
		switch (channelState) {
		case IDLE: {
			Log.i(Tag, "Idle");
			if(state_alljyon>0)alljyonLeaveChannel();
			state_alljyon=0;
			break;
		}
		case JOINED: {
			Log.i(Tag, "Joined");
			state_alljyon=2000;
			break;
		}
		case REMOV_MAJ: {
			Log.i(Tag, "Romove MAJ");
			if(state_alljyon>0)alljyonLeaveChannel();
			state_alljyon=0;
			break;
		}
		case ADD_MAJ: {
			Log.i(Tag, "Add MAJ");
			if(state_alljyon>0)alljyonLeaveChannel();
			state_alljyon=0;
			break;
		}
		default: {
			Log.i(Tag, "default");
		}
		}
	}
	private void alljoynError() {
		// Only GENERAL or USE module errors reset the join state; other modules leave it
		// unchanged.
		if (mChatApplication.getErrorModule() == ChatApplication.Module.GENERAL
				|| mChatApplication.getErrorModule() == ChatApplication.Module.USE) {
				state_alljyon=0;
		}
	}

	//
	//from rmt begin
	public int PokerSvrStateJoinNow()
	{
		return(state_alljyon);
	}
	/**
	 * Record layout: id, seat, pos, count, then count values. Example: "20130001,2,1,3,5,6,7"
	 * writes 5, 6 and 7 into m_nPaiInhand[2][0..2]. Seat here is the raw table row, not rotated.
	 * Records with fewer than four fields are ignored. A parse error returns early, keeping any
	 * values already written and skipping the change counter.
	 */
	public int ajnPurseMaj(String msgIn)
	{
	    int cnt1=0,cnt2=0;
	    int i=0;
	    int idd=0,seat=0,pos=0;
	    String []arr;

	    arr=msgIn.split(",");
	    if(arr.length<4)
	    {
	    	return(0);
	    }
	    try {
            idd=Integer.parseInt(arr[cnt1+0]);
            seat=Integer.parseInt(arr[cnt1+1]);
            pos=Integer.parseInt(arr[cnt1+2]);
            cnt2=Integer.parseInt(arr[cnt1+3]);
            cnt1+=4;

            switch(idd)
            {
            case 20130001:  //broadcast -- sethand for paiin
                if(pos==1&&fitsRow(m_nPaiInhand,seat,cnt2,arr,cnt1))
                {
                    for(i=0;i<cnt2;i++)
                    {
                        m_nPaiInhand[seat][i]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                    }
                }
                break;
            case 20130005:  //broadcast -- gang
                if(pos==1&&fitsRow(nGangpai,seat,cnt2,arr,cnt1))
                {
                    for(i=0;i<cnt2;i++)
                    {
                        nGangpai[seat][i]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                    }
                }
                break;
            case 20130011:  //broadcast -- out pai
                if(pos==1&&fitsRow(m_nPaiOuthand,seat,cnt2,arr,cnt1))
                {
                    for(i=0;i<cnt2;i++)
                    {
                        m_nPaiOuthand[seat][i]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                    }
                }
                break;
            case 20130021: //broadcast paiqiang
                if(pos==1&&fitsRow(nPaiqiang,seat,cnt2,arr,cnt1))
                {
                    for(i=0;i<cnt2;i++)
                    {
                        nPaiqiang[seat][i]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                    }
                }
                break;
            case 20130031:  //broadcast --State
                // The state record ignores seat and writes from index 0, bounded by the array and
                // the fields present.
                if(pos==1&&cnt2>=0&&cnt2<=nMajState.length&&cnt2<=arr.length-cnt1)
                {
                    for(i=0;i<cnt2;i++)
                    {
                        nMajState[i]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                    }
                }
                break;
            case 20132031:  //p2p
                if(pos==1&&fitsRow(nMajCmd,seat,cnt2,arr,cnt1))
                {
					for(i=0;i<cnt2;i++)
					{
						nMajCmd[seat][i]=Integer.parseInt(arr[cnt1]);
						cnt1++;
					}

                }
                break;
            case 20132041:  //p2p
                // Accepted only with pos 10 and a seat equal to playingSeat, and it needs at least
                // four values after the header.
                if(pos==10&&seat==playingSeat&&arr.length-cnt1>=4)
                {
                        nMajState[14]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                        nMajState[15]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                        nMajState[16]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                        nMajState[0]=Integer.parseInt(arr[cnt1]);
                        cnt1++;
                }
                break;
            case 20132050:  //menu select 5
                // This sets 2050 before the check below, which only acts at 0, so 2050 is kept.
                if(pos==5)
                {
                	state_alljyon=2050;
                }
                break;
            default:

                break;
            }
	    } catch (NumberFormatException e) {
	    	Log.w(Tag, "ajnPurseMaj: ignoring message " + msgIn, e);
	    	return(0);
	    }

	    // Any id whose first four digits are 2013 (20130001/10000 = 2013) counts as proof of a
	    // joined channel when the state is still 0.
	    if(idd/10000==2013&&state_alljyon==0)
	    {
	    	state_alljyon=2000;
	    }
   	    // Wraps to 1, not 0, so a pending change never reads as none after overflow.
   	    dataChanged++;
   	    if(dataChanged>10000)
   	    {
   	    	dataChanged=1;
   	    }
	    return(0);
	}
	/**
	 * Accepts a seat that is a valid row, and a count that is non-negative, fits that row and fits
	 * the fields left after start.
	 */
	private static boolean fitsRow(int[][] table, int seat, int count, String[] arr, int start)
	{
		return seat>=0&&seat<table.length&&count>=0&&count<=table[seat].length&&count<=arr.length-start;
	}
	private int dataChanged=0;
	/**
	 * Returns the number of parsed records since the last call and clears it.
	 */
	public int PokerRmtReadDataAll()
	{
		int ret=dataChanged;
		dataChanged=0;
		return(ret);
	}
	/**
	 * Ignores both sizes and always returns 10.
	 */
	public int Init(int Nwide,int Nhigh)
	{
		return 10;
	}
	public void NewGame()
	{
		
	}
	public void GetPaiqiang(int[][] nP) {
		
	}
	/**
	 * Rotation maps view seat to table row: with playingSeat 2, seat 0 reads row 2 and seat 2
	 * reads row 0. nP needs room for 34 values; seat must be 0 to 3.
	 */
	public void GetPaiqiang2(int seat, int [] nP)
	{
		int i=0;
		for(i=0;i<34;i++)
		{
			nP[i]=nPaiqiang[(seat+4-playingSeat)%4][i];
		}
		return;
	}

	public void SetStart(int nwho, int nwhere) {

	}
	public int GetState(int seat)
	{
		// 0 when slot 13 holds 5555, otherwise 1.
		return (m_nPaiInhand[(seat+4-playingSeat)%4][13]==5555)?0:1;
	}
	
	public int GetNewPai(int seat)
	{
		return m_nPaiInhand[(seat+4-playingSeat)%4][13];
	}

	public int GetPaiStart(int seat) {

		return m_nPaiInhand[(seat+4-playingSeat)%4][14];
	}
	
	/**
	 * Returns the live row, so a caller's writes change the table directly.
	 */
	public int[] GetGangPai(int seat) {
		return nGangpai[(seat+4-playingSeat)%4];
	}

	public int[] GetOutPai (int seat)
	{
		return m_nPaiOuthand[(seat+4-playingSeat)%4];
	}
	public int GetOutNum (int seat)
	{
		return m_nPaiOuthand[(seat+4-playingSeat)%4][30];
	}

	public int FindPaiPos(int seat, int nPai, int nStart)
	{
		return 0;
	}
	
	public int GetMaxScore() {
		return 0;
	}
	public int[] GetPaiInHand(int seat)
	{
		return m_nPaiInhand[(seat+4-playingSeat)%4];
	}
	public void SortPai(int seat) {
	}
	public void SetNewPai(int seat, int Pai) {
	}
	public int OutPai(int seat, int nPlace) {
		// Example: seat 0, playingSeat 2, nPlace 7 gives "20131001,2,10,1,7", using the same id,
		// seat, pos, count layout the parser reads.
		String toBeMsg=String.format("20131001,%d,10,1,",(seat+4-playingSeat)%4);
		toBeMsg+=String.format("%d",nPlace);
		alljyonSendMsg(toBeMsg);
		return 0;
	}
	public void SetFenshu(int seat, int nFen) {
	}
	public int GetBadly()
	{
		return 0;
	}
	public void GetGoodTeam(int[] pai1, int[] pai2, int[] pai3) {
	}
	public int GetSex(int seat) {
		return 0;
	}
	public void SetGang(int seat, int Pai) {
		// Count is 2 here even though two values follow the header (the code and the tile), the
		// same as the single-count actions below.
		String toBeMsg=String.format("20131003,%d,10,2",(seat+4-playingSeat)%4);
		toBeMsg+=String.format(",%d",TITLE_GANG);
		toBeMsg+=String.format(",%d",Pai);
		alljyonSendMsg(toBeMsg);
	}
	public int CmpOutPai(int seat, int Pai) {
		return 0;
	}
	public void RemoveOutPai(int seat) {
	}
	public void SetPeng(int seat) {
	}
	public void SetChi(int seat, int type) {
		String toBeMsg=String.format("20131005,%d,10,1",(seat+4-playingSeat)%4);
		toBeMsg+=String.format(",%d",TITLE_EAT);
		toBeMsg+=String.format(",%d",type);
		alljyonSendMsg(toBeMsg);
	}
	public void SetHu(int seat, int type) {
		String toBeMsg=String.format("20131007,%d,10,1",(seat+4-playingSeat)%4);
		toBeMsg+=String.format(",%d",TITLE_HU);
		toBeMsg+=String.format(",%d",type);
		alljyonSendMsg(toBeMsg);
		
	}
	public void SetGuo(int seat, int type) {
		String toBeMsg=String.format("20131009,%d,10,1",(seat+4-playingSeat)%4);
		toBeMsg+=String.format(",%d",TITLE_GUO);
		toBeMsg+=String.format(",%d",type);
		alljyonSendMsg(toBeMsg);
	}
	public int GetFenshu(int seat) {
		// Per-seat values live at indexes 9 to 12 of the state array, after rotation.
		return nMajState[9+(seat+4-playingSeat)%4];
	}
	public int ThinkHupai(int seat) {
		return 0;
	}
	public int CheckGangSelf(int seat) {
		return 0;
	}
	public int ArrGangGetSize() {
		return 0;
	}
	public int ArrGangGetAt(int pos) {
		return 0;
	}
	public int CheckCaGangSelf(int seat) {
		return 0;
	}
	public int CaGangGetSize() {
		return 0;
	}
	public int CaGangGetAt(int pos) {
		return 0;
	}
	public int CheckGang(int seat, int[] m_bPeng) {
		return 0;
	}
	public int CheckEat(int seat) {
		return 0;
	}
	public int ArrEatGetSize() {
		// Fixed at 2 while ArrEatGetAt always returns 0.
		return 2;
	}
	public int ArrEatGetAt(int pos) {
		return 0;
	}
	public void SetOutPai(int seat, int m_nOutPai) {
	}
	public void SetPaiInHand(int seat, int[] paiArr, int nNum) {
	}
	public int ZmGetPai() {
		return 0;
	}
	public int ZmGetGangPai() {
		return 0;
	}
	public int ZmGetMajNum() {
		return nMajState[13];
	}
	public void SetMjPaiArray(int[] nPailist, int nNum) {
	}
	public int getMajState(int num)
	{
		return nMajState[num];
	}
	public int []getMajCmd(int seat)
	{
		// Unlike the other per-seat getters, this uses seat without rotation.
		return nMajCmd[seat];
	}
	/**
	 * Changes the rotation used by every rotated getter and outgoing record; it defaults to 2.
	 */
	public int setPlaySeat(int seat) {
		playingSeat=seat;
		return 0;
	}
	
	//alljoyn
	public void alljyonSendMsg(String message) {
		mChatApplication.newLocalUserMessage(message);
	}
	public void alljyonDeInit()
	{
		// Leaves only if a join state was recorded, then stops receiving application events.
		if(state_alljyon>0)alljyonLeaveChannel();
		
		mChatApplication.deleteObserver(this);
	}

	/**
	 * Starts at 1, so the first join happens on the tenth tick.
	 */
	private int counter=1;
    private int state_alljyon=0;
	

	private int playingSeat=2;
    //
	//from rmt end

    
}
