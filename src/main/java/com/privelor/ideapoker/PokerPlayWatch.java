/*
 * A custom Android view that draws a four-seat tile game at 800x600 layout coordinates scaled to
 * the view, and runs the game flow from timer ticks and touches. OnGameRunning advances the phase
 * code in statemachine; the drawing code reads state_draw in onDraw to choose what to paint, and
 * some drawing steps also change the phase. Hands, wall, discards and scores live behind apiPoker;
 * this class deals, scores claims for the computer seats and applies the local player's choices.
 * In phases 300 and 700 remote data is read and synMajSvrState copies it into the flags. LoadCards
 * must run, through StartGame, before any tile is drawn.
 */
package com.privelor.ideapoker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.privelor.fight.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Keeps all game-flow state in instance fields shared by the drawing, touch and tick methods;
 * every method here runs on whichever thread calls it and none of them locks.
 */
public class PokerPlayWatch extends View  {
	/**
	 * Two portrait bitmaps shared by every instance: index 1 is drawn at the left edge and index 0
	 * at the right edge; preLoadCards allocates the array and reloadPerson replaces its entries.
	 */
	private static Bitmap[] mPokerman = null;
	/**
	 * Tile sprite sheet decoded in LoadCards; DrawOnePai crops one cell of it per call, so it must
	 * be loaded before the first tile is drawn.
	 */
	private static Bitmap m_paiDC = null;
	/**
	 * Button sprite sheet decoded in LoadCards and cropped by DrawOneTitle.
	 */
	private static Bitmap m_titleDC = null; 
	/**
	 * Set on the first 350-phase tick after seat 0 discards and cleared on the next, so that tick
	 * is skipped once.
	 */
	static boolean blTemp = false;
	/**
	 * True once DrawSezi has called NewGame for the current dice animation; cleared again when the
	 * tiles are dealt.
	 */
	static boolean bRuff = false;
	/**
	 * Frame counter for the dice animation; it moves the dice sprite 10 layout units per frame.
	 */
	static int nTemp = 0;
	/**
	 * View width over 800; every layout x is multiplied by it. Stays zero until onSizeChanged
	 * runs.
	 */
	float ratioH ;
	/**
	 * View height over 600; every layout y is multiplied by it.
	 */
	float ratioV ;
	/**
	 * Holds the view width in pixels despite the name.
	 */
	int scrnH;
	/**
	 * Holds the view height in pixels.
	 */
	int scrnV;
	/**
	 * Background bitmap, first at resource size from the constructor, then replaced by a copy
	 * scaled to the view in onSizeChanged.
	 */
	Bitmap resizedBitmap = null ;
	private final  Paint mPaint = new Paint(); 
		/**
		 * At most two sounds play at once, on the music stream.
		 */
		final SoundPool sndPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
		/**
		 * Three sound ids loaded in LoadCards; index 1 is played after a screenshot is saved.
		 */
		private int sndOut[];
		/**
		 * Sixty-eight tile sounds: 34 tile kinds in each of two voices, indexed by PlayPaiSound.
		 */
		private int sndPai[];
	/**
	 * Cleared when apiPoker.Init returns less than 1; onDraw then stops after the portraits once
	 * statemachine is at least 100.
	 */
	private boolean bValidYear = true ;
	private boolean m_bHandDown;
	public void onDestroy() {  
	}

	/**
	 * Both fields hold the hosting activity: activity is used for resources, pictures and the
	 * window, apiPoker for game-logic calls.
	 */
	UserManualW23 activity;
	UserManualW23 apiPoker;
	/**
	 * Tick count for both the claim countdown and the discard countdown; UpdateFrame shows the
	 * remaining ticks as two digits.
	 */
	private final int TimeSelect = 20;
	
	/**
	 * Minimum number of dice-animation frames before the dice may be rolled.
	 */
	private final int TimeSezi = 3;
	/**
	 * Dealer seat, kept in 0..3 by SetZhuang and advanced by one seat after each won hand.
	 */
	public int m_nZhuang;   //[0,3]
	/**
	 * Tile chosen for a gang when several are possible; -1 when none is chosen.
	 */
	private int m_nSelectGang ;
	/**
	 * Tile value picked for a chi when several ways exist; -1 when none is chosen.
	 */
	private int m_nSelectEat ;
		/**
		 * Seat that made the last discard; GetMaxWho excludes it and RemoveOutPai takes the tile
		 * back from it.
		 */
		private int m_nChupaiUser ;
	/**
	 * Last discarded tile still open to claims, or -1 when none is pending.
	 */
	private	int m_nOutPai;

	/**
	 * m_nMousePai value at the last redraw request from MoveTitle, so moving within one target
	 * does not redraw.
	 */
	private	int m_nFirst ;

	/**
	 * Claim-offer countdown in ticks, decremented in phase 600.
	 */
	private int m_nSelectTime;
	/**
	 * Discard countdown for the local player; also overwritten from remote state in
	 * synMajSvrState.
	 */
	private int m_nWaitTime;
		/**
		 * Hover codes stored in m_nMousePai for the buttons; all are 100 or more, so OnLButtonUp
		 * can treat any value below 100 as a tile slot.
		 */
		private final int TITLE_EAT =100;

	private final int TITLE_PENG =101;
	private final int TITLE_GANG=102;
	private final int TITLE_HU=103;
	private final int TITLE_GUO=104;
	private final int TITLE_CLOSE =105;
		private final int TITLE_MIN =106;
	
	/**
	 * Compared with 3 and 4 in OnLButtonUp to start a hand or leave the result screen.
	 */
	private int m_nTitle;
	/**
	 * Winning seat in screen numbering: 0 is the local player at the bottom, 1 right, 2 top, 3
	 * left.
	 */
	private int m_nHuWho;
	/**
	 * Result kind read by ShowFenshu and CountFenshu: 1 scores 150 and -50, 2 scores 300 and -100,
	 * 3 scores 450 and -150, 4 is a drawn game with no points.
	 */
	private int m_nHuType;
	/**
	 * Hover target: 0..12 a hand slot, 14 the newly drawn tile, 100..106 a button, -1 nothing.
	 */
	private int m_nMousePai;
	/**
	 * Seat whose turn the tick loop is running.
	 */
	private int m_nActive;  
	SurfaceHolder surfaceHolder;
	/**
	 * True while the dice animation runs; mouse-move handling is suppressed then.
	 */
	private boolean m_bCaton;
	/**
	 * True while the local player is being offered a claim on someone else's discard.
	 */
	private boolean m_bwjState;
	private boolean m_bStart;
	private boolean m_bOver;
	private boolean m_bZuobi;
	private boolean m_bRun;
	private boolean m_nAbandon; 
		/**
		 * Claim score of each seat for the pending discard: 1000 win, 800 gang, 500 peng, 100 to
		 * 300 chi, plus a priority bonus of 1 to 3 from CheckWhoGet.
		 */
		private int m_nGoodScore[];  //[0,3]
		/**
		 * Baseline hand value of each computer seat from GetMaxScore; CheckNeedGet and CmpThink
		 * compare new hand values against it.
		 */
		private int m_nCmpGoodScore[]; //[0,3]
	
	private boolean m_bHu;
	private boolean m_bChi;
	private boolean m_bPeng;
	private boolean m_bGang;
	private boolean m_bWait;
	/**
	 * Cell size of one tile on the sheet (45 by 68); the tile value times sPaiH is the cell's left
	 * edge.
	 */
	private final int sPaiH = 45;
	private final int sPaiV = 68;
	/**
	 * Cell size of the sideways tiles used for the left and right seats.
	 */
	private final int wPaiH =33;
	private final int wPaiV = 30;
	/**
	 * Cell size of the small tiles used for discards and the top seat.
	 */
	private final int nPaiH = 24;
	private final int nPaiV = 37;
	/**
	 * Local hand layout: slot i starts at x = 2 + 56 * i and the newly drawn tile sits at 740, all
	 * in layout units.
	 */
	private final int sXStart = 2;
	private final int sXStep = 56;
	private final int sXLast = 740;
	/**
	 * Drawn size of a local hand tile in layout units before scaling.
	 */
	private final int sPaiOutH = 58;
	private final int sPaiOutV = 89;
	/**
	 * Layout x of each local slot as last drawn: 0..12 the hand, 13 the new tile, 14..17 gang
	 * groups. MoveTitle and DrawSelect read these, so hit tests follow the last painted frame.
	 */
	private int xPosPaiSouth[] = new int[20];
	/**
	 * Scratch rectangles overwritten by every DrawOnePai and DrawOneTitle call before drawing.
	 */
	private Rect srcRect = new Rect(0,0,sPaiH,sPaiV);
	private Rect dstRect = new Rect( 0, 0, sPaiH,sPaiV);
	/**
	 * Last touch point, reused for each touch event.
	 */
	private Point curPoint = new Point(0,0);
	/**
	 * How far, in units of sXStep, the neighbours of the raised tile are pushed aside; set by
	 * DrawUpPaiZoom and read by DrawPaiUp.
	 */
	private float offsetMvFactor = 0.0f;
	/**
	 * True while the local player must pick one of several gang or chi options by tapping a tile.
	 */
	private boolean m_bSelect;

	/**
	 * Dice value 0..12; SetPai passes twice this value to apiPoker.SetStart.
	 */
	private int m_nSeNum;
	
	/**
	 * Cached seat scores, refreshed in ShowFenshu and used by reloadPerson to pick portraits.
	 */
	public int m_scoreEast = 0;
	public int m_scoreSouth = 0;
public int m_scoreWest = 0;
public int m_scoreNorth = 0;

/**
 * Game phase: 100 or 150 start a game, 160 initialised, 200 dice, 300 and 700 follow remote state,
 * 350 runs the turn loop, 600 counts down a claim offer, 700 also marks a finished hand.
 */
public int statemachine;


 /**
  * What onDraw paints: 0 only the header, 100 the dice, 400 the result with the table, 464 the
  * result without the table, any other value the running table.
  */
 private int state_draw;
 private int state_sending = 0;

 
 
	/**
	 * This view's seat in server numbering; synMajSvrState rotates server seats by it into screen
	 * seats.
	 */
	private int playingseat = 2;
	/**
	 * Number of frames left for the score overlay in the running-table view; a tap on the minimise
	 * button sets it to 2.
	 */
	private int showFen = 0;
	/**
	 * Layout constructor: the cast requires the view to live inside UserManualW23, otherwise it
	 * throws ClassCastException.
	 */
	public PokerPlayWatch(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (UserManualW23)this.getContext();
		apiPoker = activity;
		 
		// Unscaled until onSizeChanged replaces it with a copy fitted to the view.
		resizedBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.pokerplay_bk);
			
		// Allocates mPokerman, which reloadPerson later writes into.
		preLoadCards();
		
		statemachine = 0;
		state_draw = 0;
		
		m_nCmpGoodScore = new int[4];
		m_nGoodScore = new int[4];
		mPaint.setTextSize(40);
	}
	/**
	 * Sets only the activity references; unlike the layout constructor it loads no bitmaps and
	 * allocates no score arrays.
	 */
	public PokerPlayWatch(UserManualW23 activity) {
		super(activity);
		
		this.activity = activity;
		apiPoker = this.activity;
	}

	/**
	 * Pushes the cached scores into apiPoker seats 0 to 3 in the order south, west, north, east.
	 */
	public void  LoadScore()
	{
		apiPoker.SetFenshu(0, m_scoreSouth);
		apiPoker.SetFenshu(1,  m_scoreWest);
		apiPoker.SetFenshu(2,  m_scoreNorth);
		apiPoker.SetFenshu(3,  m_scoreEast);
	}
	
	/**
	 * Paints back to front: background, portraits, connection text, then the part chosen by
	 * state_draw; later drawing covers earlier drawing.
	 */
	@Override
	public void onDraw(Canvas canvas) {
		if (resizedBitmap!=null)
		canvas.drawBitmap(resizedBitmap, 0.0f, 0.0f, null);
		
		if( statemachine >= 100)
		{
			if (mPokerman == null)
				return;
			// Portraits are centred vertically, 75 pixels above the middle, unscaled.
			canvas.drawBitmap(mPokerman[1], 1, scrnV/2-75, mPaint);
			canvas.drawBitmap(mPokerman[0], scrnH -105, scrnV/2 -75, mPaint);
			if (!bValidYear) {
				canvas.drawText("Goto http://www.upgrades.example and upgrade!!!",0,scrnV/2,mPaint);
				return;
			}
		}		
				// At 2000 or more the join state selects the first header string, otherwise the
				// second one.
				if(apiPoker.PokerSvrStateJoinNow() >= 2000)
				{	
					canvas.drawText(activity.getResources().getString(R.string.majfight), scrnH -150,40,mPaint);
				}else
			canvas.drawText(activity.getResources().getString(R.string.majshake), scrnH -250,40,mPaint);
	
		switch(state_draw)
		{
			case 0:
				break;
			case 100: 					
				DrawSezi(canvas);
				break;
			case 400: 
				DrawAllpai(canvas);
				ShowFenshu(canvas);		
				UpdateFrame(canvas);
				break;
			// Minimised result: only the scores and the two corner buttons, and the return keeps
			// the table from being drawn.
			case 464:
			{
					ShowFenshu(canvas);
					DrawOneTitle(canvas,40,4,750,0);
					DrawOneTitle(canvas,40,1,0,0);					
				   return  ;
			}
			default:
				DrawAllpai(canvas);				
				UpdateFrame(canvas);
				DrawSelect(canvas);
				// Each frame uses up one unit, so showFen = 2 shows the overlay on the next two
				// redraws of this view.
				if (showFen >0)
				{
					showFen -- ;
					ShowFenshu(canvas);
				}
				
		}
	}
	/**
	 * A press returns true without acting so Android keeps sending the move and release events;
	 * moves update the hover target, releases act on it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			} else if(event.getAction() == MotionEvent.ACTION_MOVE){
					curPoint.x=(int)event.getX();
					curPoint.y=(int)event.getY();
					MoveTitle(curPoint);
			}else if(event.getAction() == MotionEvent.ACTION_UP){
					curPoint.x=(int)event.getX();
					curPoint.y=(int)event.getY();
				 
					// The release does not rerun the hit test, so it acts on the target last set
					// by a move.
					OnLButtonUp(0,curPoint);
			}else{
				Log.i("PokerPlayWatch","onTouchEvent");
				return super.onTouchEvent(event);
			}
		return true;
	}
	/**
	 * Scales the background to the new size and sets both ratios against the 800x600 layout; for a
	 * 1600x1200 view both ratios are 2, so local slot 3 at layout x 170 is drawn at pixel 340.
	 */
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{
		
		int width;
		int height;
		 
		Bitmap helpBitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.pokerplay_bk);
		width  = helpBitmap.getWidth();
		height = helpBitmap.getHeight();
		scrnV = h ;
		scrnH = w ;
		ratioH = (float)scrnH/800.0f;
		ratioV = (float)scrnV/600.0f;
		float scaleWidth  = ((float) scrnH) / width;
		float scaleHeight = ((float) scrnV) / height;
	
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	    
	   resizedBitmap = Bitmap.createBitmap(helpBitmap, 0, 0, width, height, matrix, true);
	   
	   Log.i("PokerPlayWatch","onSizeChanged");
	}
	
	/**
	 * Resets the hand flags, initialises apiPoker with the view size (height plus 40), and loads
	 * sounds and sprite sheets; must run before the first tile is drawn.
	 */
	private void InitGame()
	{
		m_bOver=false;
		m_bZuobi=false;
		m_bStart=true;
		m_bRun=false;      
		m_bCaton=false;		
	
		m_nSelectEat=-1;
		m_nSelectGang=-1;
		if (apiPoker.Init(scrnH,scrnV+40) < 1)
			bValidYear = false;
		
		// Keeps the current dealer but forces it into 0..3.
		SetZhuang(m_nZhuang);
		statemachine = 160;
		LoadCards();
	}
	private void StartGame()
	{		
		InitGame();		
		OnGameNew();
	}
	/**
	 * Starts the next hand without reinitialising apiPoker or reloading sprites; only the
	 * portraits are picked again from the current scores.
	 */
	private void ContinueGame()
	{			
		m_bOver=false;
		m_bZuobi=false;
		m_bStart=true;
		m_bRun=false;       
		m_bCaton=false;
		
	
		m_nSelectEat=-1;
		m_nSelectGang=-1;
		reloadPerson();
		OnGameNew();
	}
	/**
	 * Moves to phase 200 so that the next tick switches onDraw to the dice animation.
	 */
	private void OnGameNew()
	{	
			apiPoker.NewGame();
		m_bCaton = true;		
		m_bStart = false;
		statemachine = 200;
	}
	/**
	 * Hit test in pixels over local slots from the first hidden slot to 12, each 43 layout units
	 * apart starting at 100; the first hit wins. Example at ratio 1: slot 2 spans x 186 to 231 and
	 * y 485 to 553. Then tests the new-tile spot at 670, but only while seat 0 holds a new tile.
	 */
	private int cardIsClicked(double xMouse,double yMouse) {
		boolean blFind=false;
		double	dx, dy;
		m_nMousePai = -1;
		
			for(int i = apiPoker.GetPaiStart(0) ; i < 13; i ++)  
			{
				dx=(double)(i*43+100)*ratioH;
				dy=485*ratioV;
				// Tile width and height are added unscaled while the origin is scaled.
				if(xMouse>=dx && xMouse<=dx+sPaiH
						&& yMouse>=dy && yMouse<=dy+sPaiV)
				{
					m_nMousePai=i;
					blFind=true;
					break;
				}
			}
			if (!blFind) {
			dx=670*ratioH;
			dy=485*ratioV;
			if(xMouse>=dx && xMouse<=dx+sPaiH
				&& yMouse>=dy && yMouse<=dy+sPaiV
				&& apiPoker.GetState(0) == 1)
				m_nMousePai=14;
			}
			
	    return m_nMousePai;
				
	}
	/**
	 * Reports no tile for any point.
	 */
	private int cardIsClickedExpanded(double xMouse,double yMouse) {
		return -1;
	}
	/**
	 * Tile values wrap modulo 34 to pick the sound; for tile 5 with bBoy 0 the index is 34 + 5 =
	 * 39.
	 */
	private void PlayPaiSound(int nPai,int bBoy)
	{
	 	int i = nPai%34;
	 	// the second half of the sound table holds the other voice
	 	if(bBoy <=0) i = 34+i;
	 
	 	sndPool.play(sndPai[i], 1.0f, 1.0f, 0, 0, 1);
	 	
	}
	/**
	 * Turn decision for a computer seat holding a new tile: 1000 declares a win, a negative value
	 * is a gang tile minus 100, any other value is the tile to discard as chosen by GetBadly.
	 */
	private int CmpThink(int nWho)
	{	 	
		int nTemp,nStar,nNew;
		// Room for 13 hand tiles plus the new one.
		int[] anTemp = new int[14];
		int nnTemp = 0;
		// Hand slots before nStar are exposed, so only slots nStar..12 are evaluated.
		nStar=apiPoker.GetPaiStart(nWho);
		nNew=apiPoker.GetNewPai(nWho);
		if(apiPoker.ThinkHupai(nWho)>0)  return 1000;
		else 
		{
			for(int i=0;i<13-nStar;i ++) anTemp[i]=apiPoker.GetPaiInHand(nWho)[i+nStar];				
			anTemp[13 - nStar] = nNew;
			// GetMaxScore scores the array loaded here, so the load must come first.
			apiPoker.SetMjPaiArray(anTemp,14 - nStar);
			// The full hidden hand plus the new tile becomes this seat's baseline for the gang
			// test below.
			m_nCmpGoodScore[nWho] = apiPoker.GetMaxScore();

	    	// For each candidate, every copy of that tile is left out, and the new tile is added
	    	// back unless it is the candidate.
	    	if (apiPoker.CheckCaGangSelf(nWho)>0)
	    	{
	    		for(int i=0;i<apiPoker.CaGangGetSize();i ++)
	    		{
	    			nnTemp = 0;
	    			for(int j=0;j<13-nStar;j ++)
	    			{
	    				if(apiPoker.GetPaiInHand(nWho)[j+nStar]!=apiPoker.CaGangGetAt(i)) 				
	    				anTemp[nnTemp ++]=apiPoker.GetPaiInHand(nWho)[j+nStar];		
	    			}
	    			if (apiPoker.CaGangGetAt(i) != nNew) 
	    				anTemp[nnTemp ++] = nNew;
	    			apiPoker.SetMjPaiArray(anTemp, nnTemp ); 
	    		
	    			// A gang is taken if the hand loses at most 300 points; with a baseline of 900
	    			// a remaining value of 650 passes because 650 >= 600.
	    			if(apiPoker.GetMaxScore()>=m_nCmpGoodScore[nWho]-300)
	    			{
	    				// a negative result asks for a concealed gang of this tile
	    				return (apiPoker.CaGangGetAt(i)-100);
	    			}
	    			
	    		}
	    	}
	    	// No win and no gang: GetBadly reads the last loaded array, which is the baseline
	    	// array unless a gang candidate was tried.
	    	nTemp = apiPoker.GetBadly();
			return nTemp ;			
		}
		
		
	}

	/**
	 * Shows the countdown at screen centre while the hand runs and either a claim is offered or
	 * the local player must discard.
	 */
	private void UpdateFrame(Canvas canvas) {
		if(m_bRun)
		{
			DrawActive(m_nActive);	
					int nFirst=0;
				int nSecond=0;
				
					if(m_bwjState    
						 || ( m_bWait && apiPoker.GetState(0) ==1))
			{
				if(m_bwjState)
				{
					nFirst = m_nSelectTime /10;
					nSecond = m_nSelectTime %10;
				}
				
				// Checked last, so when both apply the discard countdown is shown.
				if( m_bWait && apiPoker.GetState(0) ==1 )
				{
					nFirst = m_nWaitTime /10;
					nSecond = m_nWaitTime %10;
				}
				// Two digits from tens and units, for example 7 ticks show as "07".
				String strTrump = String.format("%d%d",nFirst,nSecond);	
				canvas.drawText(strTrump,scrnH /2,scrnV /2+10,mPaint);
				
			}			
		}
	}
	private void ShowFenshu(Canvas canvas) {
			
			int nGet=0;
			int nRemove=0;
			String[] strFenshu= new String[8];
			for(int ii=0;ii<8;ii ++) strFenshu[ii]="";
			
			Resources r = activity.getResources();
			switch(m_nHuType)
			{
			case 1:
				nGet=150;
				nRemove=-50;
				strFenshu[7]= r.getString(R.string.majfire);
				break;
			case 2:
				nGet=300;
				nRemove=-100;
				strFenshu[7]=r.getString(R.string.majselfget);
				break;
			case 3:
				nGet=450;
				nRemove=-150;
				strFenshu[7]=r.getString(R.string.majbigwin);
				break;
			case 4:
				nGet=0;
				nRemove=0;
				strFenshu[7]=r.getString(R.string.majblank);
				break;
			default:
				break;
			}

			switch(m_nHuWho)
			{
			case 0:
				
				strFenshu[0]= String.format("%s : %d ( +%d )", 
					r.getString(R.string.majblowscore) , apiPoker.GetFenshu(0),nGet);	
				strFenshu[1]= String.format("%s : %d ( %d )", 
					r.getString(R.string.majrightscore), apiPoker.GetFenshu(1),nRemove);
				strFenshu[2]= String.format("%s : %d ( %d )", 
					r.getString(R.string.majupscore), apiPoker.GetFenshu(2),nRemove);
				strFenshu[3]= String.format("%s : %d ( %d )", 
					r.getString(R.string.majleftscore), apiPoker.GetFenshu(3),nRemove);
					break;
			case 1:
					strFenshu[0]= String.format("%s : %d ( +%d )", 
						r.getString(R.string.majrightscore), apiPoker.GetFenshu(1),nGet);
					strFenshu[1]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majblowscore),apiPoker.GetFenshu(0),nRemove);	
					strFenshu[2]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majupscore), apiPoker.GetFenshu(2),nRemove);
					strFenshu[3]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majleftscore), apiPoker.GetFenshu(3),nRemove);
					break;
			case 2:
					strFenshu[0]= String.format("%s : %d ( +%d )", 
						r.getString(R.string.majupscore), apiPoker.GetFenshu(2),nGet);
					strFenshu[1]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majblowscore), apiPoker.GetFenshu(0),nRemove);
					strFenshu[2]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majrightscore), apiPoker.GetFenshu(1),nRemove);
					strFenshu[3]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majleftscore), apiPoker.GetFenshu(3),nRemove);
					break;
			case 3:
					strFenshu[0]= String.format("%s : %d ( +%d )", 
						r.getString(R.string.majleftscore), apiPoker.GetFenshu(3),nGet);
					strFenshu[1]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majblowscore), apiPoker.GetFenshu(0),nRemove);
					strFenshu[2]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majrightscore), apiPoker.GetFenshu(1),nRemove);
					strFenshu[3]= String.format("%s : %d ( %d )", 
						r.getString(R.string.majupscore), apiPoker.GetFenshu(2),nRemove);
					break;
			default:
					break;
			
			}
			strFenshu[4]= r.getString(R.string.majwin);
			strFenshu[5]= r.getString(R.string.majfail);
			strFenshu[6]= String.format("%s%d", r.getString(R.string.majmaxscore),nGet);
			
			for(int i=0;i<8;i ++) 
				 canvas.drawText(strFenshu[i],scrnH /2, scrnV * (i+2)/10, mPaint );
			// The cached scores feed reloadPerson, which picks portraits for the next hand.
			m_scoreSouth=apiPoker.GetFenshu(0);
			m_scoreWest=apiPoker.GetFenshu(1);
			m_scoreNorth=apiPoker.GetFenshu(2);
			m_scoreEast=apiPoker.GetFenshu(3);
	}
	/**
	 * Values outside 0..3 fall back to seat 0.
	 */
	private void SetZhuang(int nWan)
	{
		if(nWan>=0 && nWan<4)
			m_nZhuang=nWan;
		else m_nZhuang=0;
	}
	/**
	 * Values 0..11 are kept and anything else becomes 12; DrawSezi passes 2..12, so 12 arrives
	 * through the else branch unchanged.
	 */
	private void SetSezi(int nNum)
	{
		if(nNum>=0 && nNum<12)
			m_nSeNum=nNum;
		else m_nSeNum=12;
	}
	/**
	 * Deals a hand: resets turn state, tells apiPoker where dealing starts, draws 13 rounds of
	 * four tiles, gives the hands out starting from the dealer, computes baselines for seats 1 to
	 * 3, sorts all hands and switches to the running-table view.
	 */
	private void SetPai(Canvas canvas)
	{
		int[][] nWanjia=new int[4][13];
		int nnTemp;
		m_nMousePai=-1;
	 	m_bStart=false;
		m_bRun=true;
		ChangBoolFalse();
		m_nOutPai=-1;
		m_bWait=true;		
		m_nSelectTime=TimeSelect; 
		m_nWaitTime = TimeSelect;
		m_bwjState=false;
		m_nAbandon=false; 
		m_bSelect=false;
		// Start point is the dealer and twice the dice value.
		apiPoker.SetStart(m_nZhuang,m_nSeNum*2);
		for(int i=0;i<13;i++)
		{			
			nWanjia[0][i]=apiPoker.ZmGetPai();
			nWanjia[1][i]=apiPoker.ZmGetPai();
			nWanjia[2][i]=apiPoker.ZmGetPai();
			nWanjia[3][i]=apiPoker.ZmGetPai();
		}
		for(int i=0;i<4;i++) {
			m_nGoodScore[i]=0; 
		}
		// the dealer gets the first hand, then the seats follow in turn
		nnTemp=m_nZhuang;
		for(int i=0; i<4; i ++) {
			int[] n=new int[13];
			for(int j =0 ; j <13;j++) 
				n[j]=nWanjia[i][j];
			apiPoker.SetPaiInHand(nnTemp,n,13);
			nnTemp ++; if(nnTemp>3) nnTemp=0;
			}
		m_nActive=m_nZhuang;
		// Baselines start at seat 1; seat 0's baseline is never computed here.
		for(int i=1;i<4;i++)
		{
			int[] nMjpai = new int[14];
			for(int j=0;j<13;j++) nMjpai[j]=apiPoker.GetPaiInHand(i)[j];
			apiPoker.SetMjPaiArray(nMjpai,13);
			m_nCmpGoodScore[i] = apiPoker.GetMaxScore();
		}
		DrawActive(m_nZhuang);
					
		SortWjPai();	
		state_draw = 300;
		invalidate();

	}
	private void DrawActive(int nWho)
	{	}
	/**
	 * Order sets overlap: other hands, wall, discards, the local hand, then the action buttons.
	 */
	private void DrawAllpai(Canvas canvas)
	{
		DrawPai(canvas);
		DrawPaiQiang(canvas);
		DrawPaiOut(canvas);
		DrawPaiUp(canvas,m_nMousePai);
		DrawTitle(canvas);
	}
	/**
	 * Draws the five action buttons in the normal row (type 10) and overdraws the available ones
	 * from the highlighted row (type 20). Once the hand is over it also moves the phase to 700 and
	 * the view to 400, so drawing changes game state.
	 */
	private void DrawTitle(Canvas canvas)
	{
		if(m_bRun)
		{
			DrawOneTitle(canvas,10,0,300,200);
			DrawOneTitle(canvas,10,1,400,200);
			DrawOneTitle(canvas,10,2,500,200);
			DrawOneTitle(canvas,10,3,300,300);
			DrawOneTitle(canvas,10,4,500,300);
			if(m_bGang) DrawOneTitle(canvas,20,2,500,200);
			if(m_bHu) DrawOneTitle(canvas,20,3,300,300);
			if(m_bwjState)
			{
				if(m_bChi)
				DrawOneTitle(canvas,20,0,300,200);
				if(m_bPeng)
				DrawOneTitle(canvas,20,1,400,200);
				DrawOneTitle(canvas,20,4,500,300);
			}
		}
		if(m_bOver)
		{
			statemachine = 700;
			state_draw = 400;
			DrawOneTitle(canvas,40,3,750,0);
			DrawOneTitle(canvas,40,0,0,0);
			// Swaps the hovered corner button for its highlighted image.
			if(m_nMousePai == TITLE_MIN) DrawOneTitle(canvas,40,4,750,0);
			else if (m_nMousePai == TITLE_CLOSE)DrawOneTitle(canvas,40,1,0,0);
		}
	} 
	/**
	 * Draws seats 1 to 3: face up when the hand is over or m_bZuobi is set, otherwise exposed
	 * slots (index below the seat's start) face up and hidden ones as backs. Then overlays gang
	 * groups.
	 */
	private void DrawPai(Canvas canvas)
	{
		int[][] nPaiInhand = new int[4][];
		int[] nStart = new int[4];
		for(int i = 0; i < 4 ; i ++)
		{
			nStart[i] =  apiPoker.GetPaiStart(i);
			nPaiInhand[i] =  apiPoker.GetPaiInHand(i);
		}	
		if( m_bOver || m_bZuobi)
		{
			// GetState equal to 1 means the seat holds a newly drawn tile, drawn apart from the
			// hand.
			if(apiPoker.GetState(1) == 1)
				DrawOnePai(canvas,20,apiPoker.GetNewPai(1),680, 119);
			for(int i = 12 ; i >= 0 ; i -- )
			{
				DrawOnePai(canvas,20,nPaiInhand[1][i], 680, 400 - i * 21);
			}
			if(apiPoker.GetState(2) == 1)
				DrawOnePai(canvas,30,apiPoker.GetNewPai(2),222, 50);
			for( int i = 12 ; i >=0 ; i --)
			{
				DrawOnePai(canvas,30,nPaiInhand[2][i], 528 - i * 23, 50);
			}
			if(apiPoker.GetState(3) == 1)
				DrawOnePai(canvas,40,apiPoker.GetNewPai(3),110,410);
			for( int i = 0; i <13 ; i ++)
				DrawOnePai(canvas,40,nPaiInhand[3][i],110,i * 21 + 130);
		}
		else{			
			// Types 22 and 42 crop a fixed back image, so the tile value passed does not matter.
			if(apiPoker.GetState(1) == 1)
				DrawOnePai(canvas,22,35,680, 105);
			
			if(nStart[1]>0){
				for(int i = 12 ; i >= nStart[1]  ; i --)
					DrawOnePai(canvas,22,35,680, 383 - i * 21);
				for(int i = nStart[1] - 1 ; i >= 0  ; i --)
					DrawOnePai(canvas,20,nPaiInhand[1][i],680, 400 - i * 21);
			}else{
				for(int i =  apiPoker.GetPaiStart(1) ; i < 13 ; i ++)
				{
					DrawOnePai(canvas,22,35,680, i * 21 + 130);
				}
			}
			if(apiPoker.GetState(2) == 1)
				DrawOnePai(canvas,30,34,213, 50);
			if(nStart[2]>0){
				for(int i = 12 ; i >= nStart[2]  ; i --)
					DrawOnePai(canvas,30,34,528- i * 24,50);
				for(int i = nStart[2] - 1 ; i >= 0  ; i --)
				{
					DrawOnePai(canvas,30,nPaiInhand[2][i], 528 - i * 23, 50);
				}
			}else{
				for( int i = 0 ; i < 13 ; i ++)
					DrawOnePai(canvas,30,34,i * 24 + 240, 50);
			}
			for(int i = 0 ; i < nStart[3]  ; i ++)
				DrawOnePai(canvas,40,nPaiInhand[3][i],110, i * 21 + 130);
			for(int i = nStart[3] ; i < 13  ; i ++)
				DrawOnePai(canvas,42,35,110,i * 21 + 130);
			if(apiPoker.GetState(3) == 1)
				DrawOnePai(canvas,42,35,110,133);
		}
		// Each seat has four group slots; group i covers hand slots i*3 to i*3+2, and its marker
		// tile sits over the middle one. For seat 1, group 2 is at y = 396 - 7 * 21 = 249.
		for(int i = 0 ; i < 4  ; i ++)
			{
				if(apiPoker.GetGangPai(1)[i]!=0)
				{
					// 1 shows the gang tile face up, otherwise its back is drawn
					if(apiPoker.GetGangPai(1)[i]==1)
						DrawOnePai(canvas,20,nPaiInhand[1][i * 3], 680, 396 - (i * 3 + 1) * 21);
					else DrawOnePai(canvas,20,34, 680, 396 - (i * 3 + 1) * 21);
				}
			}
		for(int i = 0 ; i < 4  ; i ++)
		{
			if(apiPoker.GetGangPai(2)[i]!=0)
			{
				if(apiPoker.GetGangPai(2)[i]==1)
					DrawOnePai(canvas,30,nPaiInhand[2][i * 3], 528 - (i * 3 + 1) * 23, 45);
				else DrawOnePai(canvas,30,35, 528 - (i * 3 + 1) * 23, 45);
			}
		}
		for(int i = 0 ; i < 4  ; i ++)
		{
			if(apiPoker.GetGangPai(3)[i]!=0)
			{
				if(apiPoker.GetGangPai(3)[i]==1)
					DrawOnePai(canvas,40,nPaiInhand[3][i * 3], 110, (i * 3 + 1) * 21 + 125);
				else DrawOnePai(canvas,40,34, 110, (i * 3 + 1) * 21 + 125);
			}
		}	
	}
	/**
	 * Draws the wall: each seat has 34 positions in 17 stacked pairs, the upper tile 5 units above
	 * the lower, and -1 marks a taken position.
	 */
	private void DrawPaiQiang(Canvas canvas)
	{
		int[][] nPaiqiang = new int[4][34];
		int n=0;
		for(int i = 0 ; i < 4  ; i ++)
		{
			apiPoker.GetPaiqiang2(i,nPaiqiang[i]);
		}
		for(int j = 0 ; j < 34  ; j += 2)
		{
			if(nPaiqiang[0][j+1]!=-1)
			DrawOnePai(canvas,54,35,540 - n * 17, 435);
			if(nPaiqiang[0][j]!=-1)
			DrawOnePai(canvas,54,35,540 - n * 17, 430);
			n++;
		}
		n=0;
		
		
		for(int j = 0 ; j < 34  ; j += 2)
		{
			if(nPaiqiang[2][j+1]!=-1)
				DrawOnePai(canvas,54,35,n * 17 + 270, 110);
			if(nPaiqiang[2][j]!=-1)
				DrawOnePai(canvas,54,35,n * 17 + 270, 105);
			n++;
		}
		
		n=0;
		// Seat 3 walks backwards from 33 in steps of 2, so j stays odd and j - 1 never drops below
		// 0.
		for(int j = 33 ; j >= 0  ; j -= 2)
		{
			if(nPaiqiang[3][j]!=-1)
				DrawOnePai(canvas,40,34,170,n * 14 + 160);
			if(nPaiqiang[3][j-1]!=-1)
				DrawOnePai(canvas,40,34,170,n * 14 + 155);
			n++;
		}
		n=0;
		for(int j = 0 ; j < 34  ; j += 2)
		{
			if(nPaiqiang[1][j+1]!=-1)
				DrawOnePai(canvas,40,34,620,n * 14 + 160);
			if(nPaiqiang[1][j]!=-1)
				DrawOnePai(canvas,40,34,620,n * 14 + 155);
			n++;
		}
	}
	/**
	 * Draws each seat's discards in rows of 10, 8 and the rest, using the count from GetOutNum and
	 * the tiles from GetOutPai.
	 */
	private void DrawPaiOut(Canvas canvas)
	{
		int[][] nOutPai = new int[4][];		
	 
		for(int i = 0 ; i < 4  ; i ++)
			nOutPai[i] =  apiPoker.GetOutPai(i);
	 
		// own discards: rows of 10, 8 and the rest
		if(apiPoker.GetOutNum(0) > 10){
			// Each row starts 23 units further right and 27 units higher than the row before it: y
			// 390, 363, then 336.
			if(apiPoker.GetOutNum(0) > 18)
			{
				for(int i = 18 ; i < apiPoker.GetOutNum(0) ; i ++)
			      	DrawOnePai(canvas,16,nOutPai[0][i], (i - 18) * 23 + 303, 336);
				for(int i = 10 ; i < 18 ; i ++)
			      	DrawOnePai(canvas,16,nOutPai[0][i], (i - 10) * 23 + 280, 363);
				for(int i = 0 ; i < 10; i ++)
			      	DrawOnePai(canvas,16,nOutPai[0][i],i * 23 + 257, 390);
			}
				else
			{
				for(int i = 10 ; i < apiPoker.GetOutNum(0); i ++)
					DrawOnePai(canvas,16,nOutPai[0][i], (i - 10) * 23 + 280, 363);
				for(int i = 0; i < 10 ; i ++)
					DrawOnePai(canvas,16,nOutPai[0][i],i * 23 + 257, 390);

			}
		}
			else			for(int i = 0; i < apiPoker.GetOutNum(0) ; i ++)
				{
			DrawOnePai(canvas,16,nOutPai[0][i],i * 23 + 257, 390);
				}
		// Seat 1 discards form rows of 10, 8 and the rest, and each row is drawn from the end back
		// up the screen; the full rows before the last one are drawn after it.
		int nI= apiPoker.GetOutNum(1);
		int x = 0;
	
		if(nI<11)			
			for(int i = nI - 1; i >= 0 ; i--)
			{
				DrawOnePai(canvas,20,nOutPai[1][i],565,400-nI * 19 + x++ * 19);
			}
		else if(nI<19)
		{
			for(int i = nI - 11 ; i >= 0; i--)
			{
				DrawOnePai(canvas,20,nOutPai[1][i+10],534,363-(nI- 11) * 19 + x++ * 19);
			}
			for(int i = 9; i >= 0; i--)
				DrawOnePai(canvas,20,nOutPai[1][i],565,381 - i * 19);
		}
		else
		{
			for(int i = nI-19 ; i >= 0; i--)
			{
				DrawOnePai(canvas,20,nOutPai[1][i+18],503,333-(nI- 19) * 19 + x++ * 19);
			}
			for(int i = 17; i >= 10; i--)
				DrawOnePai(canvas,20,nOutPai[1][i],534,553 - i * 19);
			for(int i = 9; i >= 0; i--)
				DrawOnePai(canvas,20,nOutPai[1][i],565,381 - i * 19);
		}
		
		// Seat 3 uses columns at x 215, 246 and 277; tile 12 is the third of column two, at y = 2
		// * 20 + 190 = 230.
		nI = apiPoker.GetOutNum(3);
		for(int i = 0 ; i < nI ; i ++)
		{
			if(i<10)
				DrawOnePai(canvas,40,nOutPai[3][i],215,i * 20 + 170);
			else if(i<18)
				DrawOnePai(canvas,40,nOutPai[3][i],246,(i-10) * 20 + 190);
			else
				DrawOnePai(canvas,40,nOutPai[3][i],277,(i-18) * 20 + 210);
		}

		// Seat 2 rows run right to left from x 550, each row 25 units lower.
		nI= apiPoker.GetOutNum(2);
		for(int i = 0 ; i < nI ; i ++)
		{
			if(i<10)
			DrawOnePai(canvas,30,nOutPai[2][i],550 - i * 23,150 );
			else if(i<18)
				DrawOnePai(canvas,30,nOutPai[2][i],550 - (i-9) * 23,175 );
			else
				DrawOnePai(canvas,30,nOutPai[2][i],550 - (i-17) * 23,200 );
		}
	}
	/**
	 * While the player is choosing, puts a marker (button row type 40, cell 6) above each
	 * candidate: gang tiles when seat 0 holds a new tile, otherwise eat positions when more than
	 * two are listed.
	 */
	private void DrawSelect(Canvas canvas)
	{			
		int pp;
		if(m_bSelect)
		{
			if( apiPoker.GetState(0) ==1)
			{
				for(int i=0;i<apiPoker.ArrGangGetSize();i ++) 
				{

					// A candidate equal to the new tile marks slot 13; any other is looked up in
					// the hand from the first hidden slot.
					if(apiPoker.GetNewPai(0)==apiPoker.ArrGangGetAt(i))
						DrawOneTitle(canvas,40,6,xPosPaiSouth[13 ]+10,485);
					else
					{
						pp=apiPoker.FindPaiPos(0,apiPoker.ArrGangGetAt(i),apiPoker.GetPaiStart(0));
						DrawOneTitle(canvas,40,6,xPosPaiSouth[pp]+10,485);		
					}
				}		
			}
			else
			{
				if( apiPoker.ArrEatGetSize() > 2)
				{
					for(int i=0;i<apiPoker.ArrEatGetSize();i ++)
					{
						pp=apiPoker.ArrEatGetAt(i);
						DrawOneTitle(canvas,40,6,xPosPaiSouth[pp]+10,475);
					}
				}

			}
		}
		
	}
	/**
	 * Draws the local hand: the hovered tile raised first, then the rest with neighbours pushed
	 * aside, then gang groups; finally, during a choice, it records which option the hover
	 * selects.
	 */
	private void DrawPaiUp(Canvas canvas,int nPai)
	{
		// Wide views raise the tile in place; narrower ones draw it at double size and set
		// offsetMvFactor, which the positions below use.
		if( scrnH >= 1024)
		DrawUpPai(canvas,nPai);	
		else
		DrawUpPaiZoom(canvas,nPai);	
		// At the end of the hand every slot is drawn with the row 12 image at y 487 and no hover
		// effect.
		if(m_bOver )
		{
			for(int i = 0 ; i < 13 ; i ++)
			{
				DrawOnePai(canvas,12,apiPoker.GetPaiInHand(0)[i],sXStart+i*sXStep,487);
			}
			if(apiPoker.GetState(0) == 1)	DrawOnePai(canvas,12,apiPoker.GetNewPai(0),sXLast,487);
		}
		else
		{
			// Exposed slots use the row 12 image at y 487 and shift left only when a tile is
			// hovered.
			for( int i = 0 ; i < apiPoker.GetPaiStart(0); i ++)
			{	
				 
				if(m_nMousePai>=0 && m_nMousePai<=14)
				{
					xPosPaiSouth[i] = (int) (sXStart+i*sXStep - sXStep * offsetMvFactor );
					
					DrawOnePai(canvas,12,apiPoker.GetPaiInHand(0)[i],xPosPaiSouth[i],487);
			 
					}else	// nothing clicked
					{				
					xPosPaiSouth[i] = sXStart+i*sXStep;
					DrawOnePai(canvas,12,apiPoker.GetPaiInHand(0)[i],xPosPaiSouth[i],487);		
				}
		}
			// tiles left and right of the raised one are pushed aside
			for( int i = apiPoker.GetPaiStart(0) ; i < 13 ; i ++)
			{		
			// With factor 0.5 and slot 5 hovered, slot 3 goes to 2 + 168 - 28 = 142 and slot 7 to
			// 2 + 392 + 28 = 422.
			if(m_nMousePai>=0 && m_nMousePai<=14 && i<m_nMousePai )
			{			
				xPosPaiSouth[i] = (int) (sXStart+i*sXStep - sXStep * offsetMvFactor);
				
				DrawOnePai(canvas,10,apiPoker.GetPaiInHand(0)[i],xPosPaiSouth[i],485 );
				}
				else if(m_nMousePai>=0 && m_nMousePai<=14 && i>m_nMousePai )
				{
					xPosPaiSouth[i] =(int) (sXStart+i*sXStep + sXStep * offsetMvFactor);
					DrawOnePai(canvas,10,apiPoker.GetPaiInHand(0)[i],xPosPaiSouth[i],485);
			}
			else { 
				xPosPaiSouth[i ]=  sXStart+i*sXStep;
				// The hovered slot was already drawn raised, so it is skipped here.
				if(i==m_nMousePai) continue;
				DrawOnePai(canvas,10,apiPoker.GetPaiInHand(0)[i],xPosPaiSouth[i],485 );
			}
			}
			if(apiPoker.GetState(0) == 1 && 14 != m_nMousePai)
		{
				// The new tile moves half as far as the hand tiles.
				xPosPaiSouth[13] =(int) (sXLast + sXStep * offsetMvFactor /2);
				DrawOnePai(canvas,10,apiPoker.GetNewPai(0),xPosPaiSouth[13], 485);
		}
		}
	
	
		for(int i = 0 ; i < 4 ; i ++)
		{			
			// A nonzero entry marks a gang group: 1 shows the tile at slot i*3, anything else a
			// back, 8 units higher than the hand.
			if( apiPoker.GetGangPai(0)[i] !=0	)
			{				
				xPosPaiSouth[i+14] = sXStart + (i * 3 + 1) * sXStep;
				if(apiPoker.GetGangPai(0)[i]==1)
					DrawOnePai(canvas,12,apiPoker.GetPaiInHand(0)[i * 3], xPosPaiSouth[i+14], 477);
				else DrawOnePai(canvas,12,34,xPosPaiSouth[i+14],477 );
			}
		}
		// The early returns leave m_nSelectGang or m_nSelectEat set to the hovered option, which
		// OnLButtonUp then applies; no match leaves -1.
		if(m_bSelect) 
			if(apiPoker.GetState(0) == 1)
			{						
				for(int i=0;i<apiPoker.ArrGangGetSize();i ++) 				
				{				
					int pp = 0;
					if(apiPoker.GetNewPai(0)==apiPoker.ArrGangGetAt(i)) pp = 14;
					else pp=apiPoker.FindPaiPos(0,apiPoker.ArrGangGetAt(i),apiPoker.GetPaiStart(0));	
					if(nPai == pp)
					{					
						DrawUpPai(canvas,pp);
						m_nSelectGang=apiPoker.ArrGangGetAt(i);
						return;
					}
					m_nSelectGang=-1;
				}					
			}
			else
			{					
				// Eat candidates come in pairs of hand positions; hovering either tile of a pair
				// raises both.
				for(int i=0;i<apiPoker.ArrEatGetSize()/2;i ++)
				{			
					if(nPai == apiPoker.ArrEatGetAt(i * 2)
						|| nPai == apiPoker.ArrEatGetAt(i * 2 + 1) ){
					DrawUpPai(canvas,apiPoker.ArrEatGetAt(i * 2));	
					DrawUpPai(canvas,apiPoker.ArrEatGetAt(i * 2 + 1));	
					
					m_nSelectEat = apiPoker.GetPaiInHand(0)[apiPoker.ArrEatGetAt(i * 2)];
					return;
					}
					m_nSelectEat=-1;
				}
			}
	}
	/**
	 * Raises one local tile by 10 units without scaling; 14 means the new tile and is drawn only
	 * when hand slot 13 is not -1, and values outside 0..14 draw nothing.
	 */
	private void DrawUpPai(Canvas canvas,int nPlace)
	{
			if(nPlace==14 )
			{
				if(apiPoker.GetPaiInHand(0)[13]!=-1)
				{
					xPosPaiSouth[13] = sXLast ;
					DrawOnePai(canvas,10,apiPoker.GetNewPai(0), xPosPaiSouth[13],  475);
				}
			}else if (nPlace>= 0 && nPlace < 14)
			{
				xPosPaiSouth[nPlace] = sXStart+nPlace*sXStep;
				DrawOnePai(canvas,10,apiPoker.GetPaiInHand(0)[nPlace],xPosPaiSouth[nPlace],  475);
			}
	}	
	/**
	 * Draws the hovered tile at double size (type 11) and sets offsetMvFactor: 1 for the new tile
	 * or slot 0, 0.5 for other slots, 0 when nothing is hovered. Slot 4 is drawn from x = 2 + 224
	 * - 29 = 197.
	 */
	private void DrawUpPaiZoom(Canvas canvas,int nPlace)
	{
		if(nPlace==14)
		{		
			if(apiPoker.GetPaiInHand(0)[13]!=-1)
			{
				offsetMvFactor=1;
				xPosPaiSouth[13]= (int) (sXLast - offsetMvFactor * sPaiOutH);
				DrawOnePai(canvas,11,apiPoker.GetNewPai(0),xPosPaiSouth[13],475);
			}
		
		}
		else if(nPlace>= 0 && nPlace< 14)
		{
			if(nPlace==0) {
				offsetMvFactor=1;
				xPosPaiSouth[nPlace]= sXStart;
			}
			else { 				
				offsetMvFactor=0.5f;
				xPosPaiSouth[nPlace] = (int) (sXStart+nPlace*sXStep - offsetMvFactor*sPaiOutH);
			}
		
			DrawOnePai(canvas,11,apiPoker.GetPaiInHand(0)[nPlace],xPosPaiSouth[nPlace],475);
		}
		else offsetMvFactor=0;
	}
	/**
	 * Maps a draw type to a sheet row and output size, then draws one cell at the scaled position;
	 * any other type draws nothing. Types 10 to 12 also scale the size, the rest keep the sheet
	 * size. Example: type 10, tile 3 crops x 135 to 180 and draws it 58 by 89 at ratio 1.
	 */
	private void DrawOnePai(Canvas canvas,int type,int orderPai,int dstX, int dstY) {
			switch(type)
			{
			case 10:
				srcRect.left = orderPai * sPaiH;		
				srcRect.right = srcRect.left + sPaiH;
				srcRect.top = 0;
				srcRect.bottom = srcRect.top + sPaiV;
				 dstRect.left = (int) (dstX * ratioH);
				 dstRect.right = dstRect.left + (int) (sPaiOutH * ratioH);
				 dstRect.top = (int) (dstY * ratioV);
				 dstRect.bottom = dstRect.top + (int) (sPaiOutV * ratioV);
				break;
			case 11:
				// raised tile drawn at double size
				srcRect.left = orderPai * sPaiH;		
				srcRect.right = srcRect.left + sPaiH;
				srcRect.top = 0;
				srcRect.bottom = srcRect.top + sPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + (int) (sPaiOutH * ratioH * 2 );
				// Shifted up by half a tile so the doubled tile grows upward as well as down.
				dstRect.top = (int) (dstY * ratioV - sPaiOutV * 0.5f * ratioV);
				dstRect.bottom = dstRect.top + (int) (sPaiOutV * ratioV * 2);
		 
				break;
			case 12:
				srcRect.left = orderPai * sPaiH;		
				srcRect.right = srcRect.left + sPaiH;
				srcRect.top = sPaiV;
				srcRect.bottom = srcRect.top + sPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + (int) (sPaiOutH * ratioH);
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + (int) (sPaiOutV * ratioV);
				break;
			case 16:
				srcRect.left = orderPai * nPaiH ;
				srcRect.right = srcRect.left + nPaiH;
				srcRect.top = 233;
				srcRect.bottom = srcRect.top + nPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + nPaiH;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + nPaiV;
				break;
			case 20:
				srcRect.left =  orderPai * wPaiH + 1 ;
				srcRect.right = srcRect.left + wPaiH ;
				srcRect.top =   166;
				srcRect.bottom = srcRect.top + wPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + wPaiH;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + wPaiV;
				break;
			case 22:
				srcRect.left = 1593;
				srcRect.right = srcRect.left + 18;
				srcRect.top = 0;
				srcRect.bottom = srcRect.top + 41;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + 18;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + 41;
				break;
			case 30:
				srcRect.left =  orderPai  * nPaiH ;
				srcRect.right = srcRect.left + nPaiH ;
				srcRect.top =   196;
				srcRect.bottom = srcRect.top + nPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + nPaiH;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + nPaiV;
				break;
			case 40:
				srcRect.left =   orderPai * wPaiH + 1 ;
				srcRect.right = srcRect.left + wPaiH ;
				srcRect.top =   136;
				srcRect.bottom = srcRect.top + wPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + wPaiH;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + wPaiV;
				break;
			case 42:
				srcRect.left = 1575;
				srcRect.right = srcRect.left + 18;
				srcRect.top = 0;
				srcRect.bottom = srcRect.top + 41;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + 18;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + 41;
				break;
			case 54:
				srcRect.left =   842 ;
				srcRect.right = srcRect.left + nPaiH ;
				srcRect.top =   196;
				srcRect.bottom = srcRect.top + nPaiV;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + nPaiH;
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + nPaiV;
				break;
		 
			default:
				return;
			}
			canvas.drawBitmap(m_paiDC,srcRect,dstRect, mPaint);
	}
	/**
	 * Crops one button image: types 10 and 20 use 30-pixel cells in rows at 0 and 30 drawn as 60
	 * layout units, type 40 uses 17-pixel cells in the row at 60 drawn at twice that size. Cell 6
	 * of type 40 starts at x 102.
	 */
	private void DrawOneTitle(Canvas canvas,int type,int orderPai,int dstX, int dstY) {
			switch(type)
			{
			case 10:
				srcRect.left = orderPai * 30;		
				srcRect.right = srcRect.left + 30;
				srcRect.top = 0;
				srcRect.bottom = srcRect.top + 30;
				 dstRect.left = (int) (dstX * ratioH);
				 dstRect.right = dstRect.left + (int) (60 *ratioH );
				 dstRect.top = (int) (dstY * ratioV);
				 dstRect.bottom = dstRect.top + (int) (60 *ratioV);
				break;
		 
			case 20:
			
				srcRect.left = orderPai * 30;		
				srcRect.right = srcRect.left + 30;
				srcRect.top = 30;
				srcRect.bottom = srcRect.top + 30;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + (int) (60 *ratioH );
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + (int) (60 *ratioV);
				break;
			case 40:
				srcRect.left = orderPai * 17;		
				srcRect.right = srcRect.left + 17;
				srcRect.top = 60;
				srcRect.bottom = srcRect.top + 17;
				dstRect.left = (int) (dstX * ratioH);
				dstRect.right = dstRect.left + (int) (17 * 2 *ratioH);
				dstRect.top = (int) (dstY * ratioV);
				dstRect.bottom = dstRect.top + (int) (17 * 2 *ratioV);
				break;
		 
			default:
				return;
			}
			canvas.drawBitmap(m_titleDC,srcRect,dstRect, mPaint);
	}

	/**
	 * Sorts every seat's hand in apiPoker.
	 */
	private void SortWjPai() {
			for(int i=0;i<4;i++)
			{
				apiPoker.SortPai(i);
			}
	}
	
	
	/**
	 * Ends the hand as a draw when 10 or fewer tiles remain and returns true; callers then skip
	 * drawing a tile.
	 */
	private boolean CheckLiuju() {
		// drawn game when the wall is nearly empty
		if(apiPoker.ZmGetMajNum()>10 ) 
			return false;
		else
		{
			m_nHuWho=0;
			m_nHuType=4;
			m_bOver=true;
			m_bRun=false;
				statemachine = 700;
				state_draw = 400;
			invalidate();
			return true; 
		}
	}
	/**
	 * Advances the game by one timer tick according to statemachine; the redraws it requests do
	 * the painting.
	 */
	public void OnGameRunning(int nIDEvent)
	{	 
		switch(statemachine) {	
		case 100:
		case 150:
			StartGame(); 
		 break;

		case 200:
				state_draw = 100;
				invalidate();
		break;
		case 300:
		case 700:
			// Only a tick that read remote data copies state and redraws.
			if( apiPoker.PokerRmtReadDataAll() > 0)
			{
				synMajSvrState();
				invalidate();
			}
		break;
		case 350:
			// The turn loop pauses while a claim offer or a choice is open.
			if(m_bRun && !m_bwjState && !m_bSelect)
			{
					if(m_nOutPai!=-1) {						
							// wait one extra tick after the local player discards
							if(!blTemp && m_nChupaiUser == 0){
							blTemp = true;
							break;
							}
							blTemp = false;
						// Scores every seat's claim on the discard; after a pass the discarder's
						// seat is written into seat 0's score.
						CheckWhoGet();
						if(m_nAbandon)
						{
							m_nAbandon=false;
							m_nGoodScore[0] = m_nChupaiUser;						
						}		
							int [] nnMaxScore = new int[1];
							int nWho=GetMaxWho(nnMaxScore);
							m_nActive=nWho;	
							// The local player is offered the claim only when its score is the
							// highest and at least 100.
							if(nWho ==0 && nnMaxScore[0] >=100)
							{
								m_bwjState = true;
								statemachine = 600;
								invalidate();
								break;							
							}					
					}
					switch(m_nActive)
					{
					case 0:
					// Seat 0 without a new tile draws one unless the wall is nearly empty.
					if(apiPoker.GetState(0) !=1)
					{						
						if(!CheckLiuju())
						{     
							apiPoker.SetNewPai(0,apiPoker.ZmGetPai());
							CheckPerson();
							m_nActive = 0;
							m_nOutPai = -1;
							state_draw = 300;
							invalidate();
						}
						break;
					}	
							// The count goes below zero on the 21st tick after a reset to
							// TimeSelect, and then the new tile is discarded.
							if(--m_nWaitTime<0)	
					{
						// time is up: discard the newly drawn tile
						m_nOutPai = apiPoker.GetNewPai(0);
						
						apiPoker.OutPai(0,14);
						
						m_nChupaiUser=0;
							m_nActive=1;				
							PlayPaiSound(m_nOutPai,apiPoker.GetSex(0));		 
						m_nMousePai=-1;
						state_draw = 300;
						invalidate();
						m_nWaitTime = TimeSelect;
						break;
					}
						state_draw = 200;
					invalidate();
					break;
					case 1:
						CmpActive(1);
						break;
					case 2:
						CmpActive(2);
						break;
					case 3:
						CmpActive(3);
						break;
					default:
						break;
					}
		 }
		break;
		case 600:
		{
			// Counts the claim offer down; at expiry it is treated as a pass and the phase returns
			// to 300.
			if(m_bwjState)
			{
			m_nSelectTime--;
			if(m_nSelectTime<0)
			{
				m_bwjState=false;
				m_nAbandon=true;
				m_nSelectTime=TimeSelect;
				statemachine = 300;
			}
			}
			state_draw = 200;
		}
			break;
			default:
			break;
			
	}
	}
	/**
	 * Runs one frame of the dice animation per draw while m_bCaton is set; the first frame starts
	 * a new game in apiPoker once. After TimeSezi frames, and only when the join state reaches
	 * 2000, it rolls, deals and moves to phase 300.
	 */
	private void DrawSezi(Canvas canvas)
	{
		Random generator;
		int nFirst,nSecond;	
		 if(m_bCaton)
		{
			if(!bRuff)
			{
				apiPoker.NewGame();
				bRuff = true;
	 
				DrawPaiQiang(canvas);	
				UpdateFrame( canvas);
			}
			DrawPaiQiang(canvas);	
			
			DrawOneTitle(canvas,40,1,400 + nTemp * 10 - 4, 300);
			UpdateFrame(canvas);
			nTemp++;
			if(nTemp >= TimeSezi && apiPoker.PokerSvrStateJoinNow() >= 2000)
			{		
				nTemp = 0;
				generator  = new Random();
				generator.setSeed(System.currentTimeMillis());
				nFirst=generator.nextInt(6);
				nSecond=generator.nextInt(6);
				// Two values of 0..5 plus 2 give 2..12, which the modulo leaves unchanged.
				SetSezi((nFirst+nSecond+2)%14);
				DrawPaiQiang(canvas);	
				UpdateFrame(canvas);	
				Sleep(1000);					
				m_bRun=true;
				bRuff  = false;
				SetPai(canvas);
				m_bCaton=false;
			    
				statemachine = 300;
			}
			else
			{
				// Caps the frame counter so the dice sprite, drawn at 400 + nTemp*10 - 4,
				// stays within 300 layout units of the centre.
				if(nTemp >30) nTemp = TimeSezi ;
			}
		}
	}
	/**
	 * Sets each seat's points in apiPoker: nGet for the winner and nRemove for the others; kind 4
	 * or any unknown kind gives 0 to every seat.
	 */
	private void CountFenshu()
	{
		int nGet=0,nRemove=0;
		switch(m_nHuType)
		{
		case 1:
			nGet=150;
			nRemove=-50;
			break;
		case 2:
			nGet=300;
			nRemove=-100;
			break;
		case 3:
			nGet=450;
			nRemove=-150;			 
			break;
		default:
			break;
		}
		for(int i=0;i<4;i++)
		{
			if(i==m_nHuWho) 
				apiPoker.SetFenshu(i,nGet); 
			else apiPoker.SetFenshu(i,nRemove);
		}

	}
	/**
	 * Plays a computer seat: with a new tile it acts on CmpThink, otherwise it acts on its claim
	 * score for the pending discard, highest band first.
	 */
	private void CmpActive(int nWho) {
			if(apiPoker.GetState(nWho)==1)
			{
		
				int 	hdGot;
				hdGot=CmpThink(nWho); 
				// 1000 means a self-drawn win (kind 2); the dealer passes to the next seat.
				if(hdGot ==1000) 
				{
					m_nHuWho=nWho;
					m_nHuType=2;
					m_nMousePai=-1;
					CountFenshu();
					m_bOver=true;
					m_bRun=false;
					m_nZhuang=(m_nZhuang+1)%4;
					m_nOutPai=-1;
					
					Sleep(200);
						statemachine = 700;
					state_draw = 400;
					invalidate();
				}
				else if(hdGot<0) 
				{
					// Adding 100 back undoes CmpThink's encoding and gives the gang tile.
					apiPoker.SetGang(nWho,hdGot+100); 
					apiPoker.SetNewPai(nWho,apiPoker.ZmGetGangPai()); 
					m_nActive = nWho;
					state_draw = 330;
					invalidate();
				}	else if(hdGot >=0  && hdGot <=34)
				{
					// Any other result from 0 to 34 is the tile to discard; the turn loop then
					// scores claims on it.
					apiPoker.CmpOutPai(nWho,hdGot); 
					m_nChupaiUser=nWho;
					m_nOutPai=hdGot;
					state_draw = 340;
					invalidate();
				}
			}else
			{
					// A win on the discard (kind 1): the discard is taken from the discarder into
					// this seat's hand.
					if(m_nGoodScore[nWho]>=1000)
					{
						m_nHuWho=nWho;
						m_nHuType=1;
						m_nMousePai=-1;
						CountFenshu();
						apiPoker.SetNewPai(nWho,m_nOutPai);
						apiPoker.RemoveOutPai(m_nChupaiUser);
												
						m_bOver=true;
						m_bRun=false;
						m_nZhuang=(m_nZhuang+1)%4;
						Sleep(200);
			statemachine = 700;
			state_draw = 400;
			invalidate();
					}
				else if(m_nGoodScore[nWho]>=800)
				{
							// A claimed gang takes the discard and draws a replacement tile.
							apiPoker.SetGang(nWho,m_nOutPai);
							apiPoker.SetNewPai(nWho,apiPoker.ZmGetGangPai());
							apiPoker.RemoveOutPai(m_nChupaiUser);
							m_nOutPai=-1;	
							
							m_nActive=nWho;	
							state_draw = 300;
							invalidate();	
				}
				else if(m_nGoodScore[nWho]>=500)
				{
						apiPoker.SetPeng(nWho); 
						apiPoker.RemoveOutPai(m_nChupaiUser);	
						m_nOutPai=-1;
						
						m_nActive=nWho;
						state_draw = 300;
						invalidate();						
				}
				else if(m_nGoodScore[nWho]>=100)
				{					
							apiPoker.RemoveOutPai(m_nChupaiUser);	
							m_nOutPai=-1;	
							
							// The chi variant follows from the band: 303 from CheckNeedGet plus a
							// bonus of 3 still falls in the 300 band and gives variant 2.
							if (m_nGoodScore[nWho]>=300) 
								apiPoker.SetChi(nWho,2);
							else if(m_nGoodScore[nWho]>=200) 
								apiPoker.SetChi(nWho,1);
							else 
								apiPoker.SetChi(nWho,0);
																
							m_nActive=nWho;						
							state_draw = 300;
							invalidate();	
				}
				// Only a seat without a claim draws; a claim of 100 or more skips this block.
				if(m_nGoodScore[nWho]<100 && !CheckLiuju()) 
				{		
						apiPoker.SetNewPai(nWho,apiPoker.ZmGetPai());
							
						m_nActive=nWho;
						CheckPerson();
						m_nOutPai=-1;
						state_draw = 330;
						invalidate();
				}
			}				
	}
	/**
	 * Returns the non-discarding seat with the highest claim score and writes that score to
	 * nnMaxScore[0]; ties keep the lower seat, and when all are 0 it returns seat 0 with 0.
	 */
	private int GetMaxWho(int[] nnMaxScore) {
		int nWho=0;
		nnMaxScore[0]=0;
		for(int i=0;i<4;i ++) 
		{
			if( i == m_nChupaiUser)
				continue;
			if(m_nGoodScore[i]>nnMaxScore[0]) 
				{     
					nWho=i;  
					nnMaxScore[0]=m_nGoodScore[i];
				}
		}
		return nWho;
	}
	/**
	 * Always returns false and changes nothing.
	 */
	private boolean CheckPerson() {
		return false;
	}
	/**
	 * Hit-tests a touch point in this order: corner buttons, then during the hand the gang, hu,
	 * chi, peng and pass buttons, then below layout y 350 the local hand. The first hit wins; a
	 * repeat of the current target returns without a redraw.
	 */
	private void MoveTitle(Point point)
	{
		boolean blFind=false;	
		
		// Corner areas are 50 pixels square and not scaled.
		if(point.x <50 && point.y < 50)
		{
			if(m_nMousePai==TITLE_CLOSE) return;
			m_nMousePai = TITLE_CLOSE;
			blFind = true;
		}
		if(point.x > scrnH - 50 && point.y < 50)
		{
			if(m_nMousePai==TITLE_MIN ) return;
			m_nMousePai = TITLE_MIN ;
			blFind = true;
		}
		if(m_bRun)
		{
			if (!blFind)			
		if(m_bGang && point.x > 500 * ratioH && point.x < 600 *ratioH && point.y > 200*ratioV && point.y < 300 *ratioV)
			{
				if(m_nMousePai==TITLE_GANG) return;
				m_nMousePai=TITLE_GANG;
				blFind=true;
			}
			if (!blFind)
			if(m_bHu)
			{
				if(point.x > 300 *ratioH && point.x < 400*ratioH && point.y > 300*ratioV && point.y < 400*ratioV)
				{
					if(m_nMousePai==TITLE_HU) return;
					m_nMousePai=TITLE_HU;
					blFind=true;
				}
			}
			if (!blFind)
			if(m_bChi)
			{
				if(point.x > 300*ratioH && point.x < 400*ratioH && point.y > 200*ratioV && point.y < 300*ratioV)
				{
					if(m_nMousePai==TITLE_EAT) return;
					m_nMousePai=TITLE_EAT;
					blFind=true;
				}
			}		
			if (!blFind)
			if(m_bPeng)
			{
				if(point.x > 400*ratioH && point.x < 500*ratioH && point.y > 200*ratioV && point.y < 300*ratioV)
				{
					if(m_nMousePai==TITLE_PENG) return;
					m_nMousePai=TITLE_PENG;
					blFind=true;
				}
			}	
			if (!blFind)
			{
				// At ratio 1.25 the pass button spans x 625 to 750 and y 375 to 500.
				if(point.x > 500*ratioH && point.x < 600*ratioH && point.y > 300*ratioV && point.y < 400*ratioV)
				{
					if(m_nMousePai==TITLE_GUO) return;
					m_nMousePai=TITLE_GUO;
					blFind=true;
				}
			}
			if (point.y > 350 * ratioV)
			if (!blFind)
			{
				// A slot spans from its own x to the next slot's x as last drawn, so slot 12 ends
				// where the new tile starts.
				for(int i = apiPoker.GetPaiStart(0) ; i < 13; i ++)
				{	
					if(point.x >= xPosPaiSouth[i] * ratioH
					&& point.x < xPosPaiSouth[i + 1] *ratioH )
					{
						m_nMousePai=i;
						blFind=true;
						break;
					}
				} 
				if (!blFind)
				if (point.x >= xPosPaiSouth[13] * ratioH 
				&&  apiPoker.GetState(0) == 1)
				{
					m_nMousePai = 14;
					blFind = true;
				}
				
			}
		}	 
		// A point over nothing clears the hover, and a changed hover requests one redraw.
		if(!blFind) m_nMousePai = -1;
		
		if(m_nFirst!=m_nMousePai )
		{
			invalidate();
			m_nFirst=m_nMousePai;
		}
}

	/**
	 * Ignores movement while the dice animation runs.
	 */
	private void OnMouseMove(int nFlags,Point point) {
		
		if(!m_bCaton)
			MoveTitle(point);
	}

	/**
	 * Always returns false.
	 */
	private boolean OnSetCursor() {
		return false;
	}

	/**
	 * Applies the hovered action button: any action closes the flags, resets the claim timer and
	 * returns the phase to 300, then the branch below performs the chosen action.
	 */
	private void OnClickTitle(Point point) {
		if(m_nMousePai==TITLE_PENG || m_nMousePai==TITLE_EAT ||
				m_nMousePai==TITLE_GANG || m_nMousePai==TITLE_HU || m_nMousePai==TITLE_GUO )
		{
			ChangBoolFalse();
			m_nSelectTime=TimeSelect;	
			statemachine = 300;
		}
				
		if(m_nMousePai==TITLE_GANG)
		{
			// Without a new tile the gang is claimed from the discard; with one it is a gang from
			// the player's own hand.
			if(apiPoker.GetState(0) !=1)
			{			
					m_bwjState=false;		
					apiPoker.RemoveOutPai(m_nChupaiUser);
					apiPoker.SetGang(0,m_nOutPai);
					m_nActive=0;
					m_nOutPai=-1;
						
					apiPoker.SetNewPai(0,apiPoker.ZmGetGangPai());
						
					CheckPerson();
					state_draw = 300;
					invalidate();
			}
			else 
			{
				if(apiPoker.ArrGangGetSize() == 1)
				{		
						m_bwjState=false;
						apiPoker.SetGang(0,apiPoker.ArrGangGetAt(0));
						m_nActive = 0;		
						
						apiPoker.SetNewPai(0,apiPoker.ZmGetGangPai());
						CheckPerson();
						state_draw = 300;
						invalidate();
				}
				else
				{									
					// several gang choices: let the player pick one
					m_bwjState=false;
					m_nActive=0;
					m_bSelect=true;
					state_draw = 200;
					invalidate();
				}				
				return ;				
			}			
		}
		if(m_nMousePai==TITLE_HU)
		{	
			m_bwjState=false;
			Sleep(200);
			m_nHuWho=0;    
				// No pending discard means a self-drawn win (kind 2); otherwise the discard is
				// taken as a kind 1 win.
				if(m_nOutPai==-1)
				{
					m_nHuType=2;
				}else{
					m_nHuType=1;
					apiPoker.RemoveOutPai(m_nChupaiUser);
					apiPoker.SetNewPai(0,m_nOutPai);
				}
			CountFenshu();
			m_bOver=true;
			m_bRun=false;
			m_nOutPai=-1;
			m_nZhuang=(m_nZhuang+1)%4;
			
			statemachine = 700;
			state_draw = 400;
			invalidate();
			apiPoker.SetHu(0,m_nHuType);
		}
		if(m_bwjState)
		{
			if(m_nMousePai==TITLE_EAT)
			{   
					m_bwjState = false;
					if( apiPoker.ArrEatGetSize() == 2)
						{  
					int nType = 0 ;
					 	// For a discard of 5, a first tile of 3 gives variant 2, a first tile of 4
					 	// variant 1, any other first tile variant 0.
					 	if(apiPoker.GetPaiInHand(0)[apiPoker.ArrEatGetAt(0)]==m_nOutPai-2) nType=2;
						else if(apiPoker.GetPaiInHand(0)[apiPoker.ArrEatGetAt(0)]==m_nOutPai-1) nType=1;						
							apiPoker.SetChi(0,nType); 
							m_nActive=0;
					m_nOutPai=-1;				
					// Seat 3 is the only seat whose discard seat 0 can eat, matching the
					// previous-seat rule in CheckNeedGet.
					apiPoker.RemoveOutPai(3);
								state_draw = 300;
					invalidate();
						}
				else if( apiPoker.ArrEatGetSize()  > 2)
				{
					m_bwjState = false;	
					ChangBoolFalse();
					m_nActive=0;
					m_bSelect=true;		
					invalidate();
				}
			}
			if(m_nMousePai==TITLE_PENG)
			{
							m_bwjState = false;
							
							apiPoker.SetPeng(0);
							apiPoker.RemoveOutPai(m_nChupaiUser);
							m_nOutPai=-1;
							m_nActive=0;
							state_draw = 300;
							invalidate();
			}
			// A pass sets m_nAbandon so the turn loop goes on without the player's claim.
			if(m_nMousePai==TITLE_GUO)
			{
				m_bwjState = false;
				
				m_nAbandon=true;
				m_nSelectTime=TimeSelect; 
				
				apiPoker.SetHu(0,0);
			}
		}		
	}
	/**
	 * Acts on the current hover target when a touch ends: corner buttons first, then a start or
	 * end request, then actions and discards while the hand runs.
	 */
	private void OnLButtonUp(int nFlags,Point point)
	{
		m_bHandDown=false;
		if(m_nMousePai  == TITLE_MIN)
		{
			// After a hand the minimise button toggles between the result with and without the
			// table.
			if( statemachine ==700)
			{
				if ( state_draw == 400)
					state_draw = 464;
				else if( state_draw ==  464)
					state_draw = 400;
			
				invalidate();		
				return;
			}
			showFen = 2;
		}
		else if(m_nMousePai == TITLE_CLOSE )
		{
			if(m_bOver)
			{
				ContinueGame();
			}else{
				 
				// Saves a capture of the whole window; the fixed file name means each save
				// replaces the previous file, since FileOutputStream truncates it.
				Bitmap bbicon = shot();
				try {
					String dir = Environment.getExternalStorageDirectory().toString();
					File file = new File(dir , "majbeauty"+".png");
				  FileOutputStream  out = new FileOutputStream(file);
					  bbicon.compress(Bitmap.CompressFormat.PNG, 100, out);
				  out.flush();
				  out.close();
				 sndPool.play(sndOut[1], 1.0f, 1.0f, 0, 0, 1);
				} catch (Exception e) {
				  e.printStackTrace();
				}
		
			}
		}
		
		if(m_bStart && m_nTitle  == 3) 
		{
			m_bCaton = true;
			m_bStart = false;
		}
		else if(m_bOver && m_nTitle == 4)
		{
						m_bStart=true;
						m_bOver=false;
						m_bRun=false;       
		}
		else if(m_bRun)
		{
			OnClickTitle(point);		
			if(m_bSelect)
			{
				// During a choice a tap applies the option selected by hovering; with nothing
				// selected it does nothing.
				if(apiPoker.GetState(0) == 1)
				{ 
					if(m_nSelectGang !=-1)
					{
						m_bSelect=false;
						apiPoker.SetGang(0,m_nSelectGang);
						apiPoker.SetNewPai(0,apiPoker.ZmGetGangPai());
														m_nActive=0;
													m_nSelectGang=-1;
									m_nMousePai=-1;
									invalidate();
											}
				
				}else{
										
					if(m_nSelectEat !=-1)
					{
						m_bSelect=false;						
						{
							int nType;
							
											// The variant follows the same rule as for a single
											// eat option: the picked tile two below the discard
											// gives 2, one below gives 1.
											if(m_nOutPai-2==m_nSelectEat) nType=2;
								else if(m_nOutPai-1==m_nSelectEat) nType=1;
								else nType=0; 							
								apiPoker.SetChi(0,nType);
								
								apiPoker.RemoveOutPai(m_nChupaiUser);
								m_nActive=0;
								m_nOutPai=-1;
											m_nSelectEat=-1;
								state_draw = 300;
									m_nMousePai=-1;
								invalidate();
						}
					}
				}
			}
			else if(m_nMousePai!=-1 && m_nMousePai<100)
			{				
						// A tile is discarded only while seat 0 holds a new tile; slot 14 discards
						// the new tile itself.
						if(apiPoker.GetState(0) == 1)
			{
				apiPoker.OutPai(0,m_nMousePai);
				m_nWaitTime = TimeSelect;
				if(m_nMousePai == 14)
					m_nOutPai=apiPoker.GetNewPai(0);
				else m_nOutPai=apiPoker.GetPaiInHand(0)[m_nMousePai];  
				ChangBoolFalse();
				m_nChupaiUser=0; 
				PlayPaiSound(m_nOutPai,apiPoker.GetSex(0));		
				m_nMousePai=-1;
						state_draw = 300;
						invalidate();				
			}
			
			}
		}
	}
	/**
	 * Clears the four action flags that enable the buttons.
	 */
	private void ChangBoolFalse()
	{
		m_bHu=false;
		m_bChi=false;
		m_bPeng=false;
		m_bGang=false;
	}
	/**
	 * Scores every seat's claim on m_nOutPai into m_nGoodScore. Computer seats use CheckNeedGet;
	 * seat 0 uses the action flags. Seats following the discarder get bonuses 3, 2 and 1, so with
	 * discarder 2 seat 3 gets 3, seat 0 gets 2 and seat 1 gets 1.
	 */
	private void CheckWhoGet()
	{
		int[] a=new int [4];
		for(int i=0;i<4;i ++) 
		{
			m_nGoodScore[i]=0;
			// Also evaluates the discarder's seat, but the loop below never copies that value.
			if(i!=0) a[i]=CheckNeedGet(i,m_nOutPai);		
		}
		CheckPerson();
		// seats after the discarder get a higher priority bonus k
		int i=m_nChupaiUser;
		int k = 3;
		for(int j=0;j<3;j ++,k--)
		{
			i++;
			// Seat 0 is reached only when the count passes 3 and wraps, so it is scored unless it
			// made the discard.
			if(i==4) 
			{ 
				i=0;
				if(m_bHu)
				{
					m_nGoodScore[i]=k+1000; 
				}else 
					if(m_bPeng||m_bGang)
				{
					m_nGoodScore[i]=k+500;  
				}else 
					if(m_bChi)
				{
					m_nGoodScore[i]=k+100;  
				}else {
					
					m_nGoodScore[i]=k;		
				}
			}
			else  m_nGoodScore[i]=a[i]+k;			 
		}
	}
	/**
	 * Scores one computer seat's claim on a discard: 1000 win, 800 gang, 500 peng, 100 to 300 chi
	 * when the discard came from the previous seat, 0 otherwise.
	 */
	private int CheckNeedGet(int nWho,int nCard)
	{
		
		int nStar,nTemp,nRet=0	;
		int[] anTemp = new int[14]	;
		// Loads the discard for this seat first, since ThinkHupai and CheckGang test against it.
		apiPoker.SetOutPai(nWho,nCard);
		nStar=apiPoker.GetPaiStart(nWho); 
		if(apiPoker.ThinkHupai(nWho)>0)  return 1000;
		else 
		{
			int[] pGang=new int[1];
			if(apiPoker.CheckGang(nWho,pGang)>0)
			{				
				int j=0;
				for(int i=0;i<13-nStar;i ++)
				{
					if(apiPoker.GetPaiInHand(nWho)[i+nStar]!=nCard) 
						anTemp[j ++]=apiPoker.GetPaiInHand(nWho)[i+nStar];
				}
				apiPoker.SetMjPaiArray(anTemp,j);
				// Like CmpThink, a gang is accepted if the hand loses no more than 300 points.
				if(apiPoker.GetMaxScore()>=m_nCmpGoodScore[nWho]-300) return 800;	
			
			}
			for(int i=0;i<13-nStar;i ++) anTemp[i]=apiPoker.GetPaiInHand(nWho)[i+nStar];			
			anTemp[13-nStar]=nCard;

			apiPoker.SetMjPaiArray(anTemp,14-nStar);
			nTemp = apiPoker.GetBadly();
			// A discard that the hand would throw away straight back is never claimed.
			if(nTemp==nCard)  
				return nRet;
				else if(apiPoker.GetMaxScore()>m_nCmpGoodScore[nWho]+150) 
				{
				
					int[] first = new int[1];
					int[] second = new int[1];
					int[] paiThird = new int[1];
					apiPoker.GetGoodTeam(first,second,paiThird);
					
					// Both group tiles equal means a pair that the discard turns into a peng.
					if(first[0]  == second[0]) 
						nRet=500;
					else 
					{
	
						// only the previous seat's discard can be eaten
						int nAdj=nWho-1;
						if(nAdj<0) nAdj=3;
						// For seat 1 only seat 0's discards count; for seat 0 it would be seat 3.
						if(m_nChupaiUser==nAdj) 
						{
							// The value says which tile of the group the discard fills: first 100,
							// second 200, otherwise 300.
							if(first[0] == nCard) 
								 nRet=100;
							else if(second[0] == nCard) 
								 nRet=200;
							else { 
								    nRet=300; 
						    }
						}
					}
				}
		}
		return nRet;

	}
	/**
	 * Has an empty body, so callers continue at once.
	 */
	private void Sleep(int nn)
	{
	}
	/**
	 * Loads all sounds and both sprite sheets and picks the portraits; the 68 tile sounds are
	 * loaded in order, 34 per voice, so iPai ends exactly at the array length. SoundPool loads in
	 * the background, so a sound played before its load finishes may stay silent.
	 */
	private	boolean LoadCards()
	{
		sndOut = new int[3];
		 
			sndOut[0] = sndPool.load(activity, R.raw.getdown, 1);
			sndOut[1] = sndPool.load(activity, R.raw.getup, 1);
			sndOut[2] = sndPool.load(activity, R.raw.buyao, 1);
		sndPai = new int[68];
		int iPai = 0;
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd100, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd101, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd102, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd103, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd104, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd105, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd106, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd107, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd108, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd109, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd110, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd111, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd112, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd113, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd114, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd115, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd116, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd117, 1);
		
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd118, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd119, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd120, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd121, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd122, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd123, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd124, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd125, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd126, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd127, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd128, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd129, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd130, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd131, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd132, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd133, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd200, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd201, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd202, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd203, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd204, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd205, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd206, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd207, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd208, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd209, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd210, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd211, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd212, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd213, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd214, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd215, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd216, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd217, 1);
		
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd218, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd219, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd220, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd221, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd222, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd223, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd224, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd225, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd226, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd227, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd228, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd229, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd230, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd231, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd232, 1);
		sndPai[iPai++] = sndPool.load(activity, R.raw.snd233, 1);
		 
		m_paiDC = BitmapFactory.decodeResource(this.getResources(),R.drawable.majpai);
		m_titleDC = BitmapFactory.decodeResource(this.getResources(),R.drawable.title);
	 
		reloadPerson();
		
		return true;
	}
	private boolean reloadPerson()
	{
		// East+South picks a picture in 0..27 and West+North one in 28..55. Java's % keeps the
		// sign of the dividend, so a negative sum gives a negative remainder: getPictureFromDB
		// takes a negative id by its size, and West+North takes the size before adding 28.
		// mPokerman must already be allocated by preLoadCards.
		mPokerman[0] = BitmapFactory.decodeStream(activity.getPictureFromDB((m_scoreEast + m_scoreSouth)%28));
		mPokerman[1] = BitmapFactory.decodeStream(activity.getPictureFromDB(Math.abs((m_scoreWest + m_scoreNorth)%28) + 28));
		return true;
	}
	/**
	 * Fills both portrait slots from resources so reloadPerson has an array to write into.
	 */
	private	boolean preLoadCards()
	{
		int[] id4 = {R.drawable.pkman0,R.drawable.pkman1};
		mPokerman = new Bitmap[2];
		for(int i = 0 ; i < 2;i ++){
			mPokerman[i] = BitmapFactory.decodeResource(this.getResources(),id4[i]);
			}
		
		return true;
	}
	  /**
	   * Lays out the root view at the display size and copies its drawing cache into a new bitmap.
	   */
	  private Bitmap shot() {
	   View view = this.getRootView();
	   Display display = activity.getWindowManager().getDefaultDisplay();  
	   view.layout(0, 0 ,display.getWidth() , display.getHeight());  
	   view.setDrawingCacheEnabled(true);  
	   return Bitmap.createBitmap(view.getDrawingCache());
	 }
	 
/**
 * Copies remote game state into the local flags once the phase is 300 or later: state index 0
 * running, 6 over, 7 result kind, 8 winner seat, 16 wait ticks, 17 waiting. Command flags for this
 * seat enable the gang, hu, chi, peng buttons and the claim offer.
 */
public void synMajSvrState()
{
	if(statemachine >= 300) {
		m_bRun = apiPoker.getMajState(0) > 0;
			m_bOver = apiPoker.getMajState(6)>0;
		if (m_bOver) {
			m_nHuType = apiPoker.getMajState(7);
			// Rotates the winner from server numbering into screen numbering; with playingseat 2,
			// server seat 3 becomes (3 + 4 - 2) % 4 = 1 and server seat 2 becomes 0.
			m_nHuWho =  (apiPoker.getMajState(8) + 4 - playingseat) % 4 ; 
		}
		else {
			statemachine = 300;
			state_draw = 300;
			
			m_bGang = apiPoker.getMajCmd(playingseat)[0]>0;
			m_bHu = apiPoker.getMajCmd(playingseat)[1] >0;
			m_bChi = apiPoker.getMajCmd(playingseat)[2]>0;
			m_bPeng = apiPoker.getMajCmd(playingseat)[3]>0;
			m_bwjState = apiPoker.getMajCmd(playingseat)[4]>0;
		}
		m_bCaton = false;
			
		m_nWaitTime = apiPoker.getMajState(16);
		m_bWait = apiPoker.getMajState(17)>0;
		}
	 }


}
