/*
 * Draws and runs a four-seat tile game on an Android View. The local player is seat 0 along the
 * bottom, seat 1 is on the right, seat 2 on top and seat 3 on the left. Hands, wall, discards and
 * scores all live in jPokerAPI; this class reads them to paint sprite-sheet regions placed on an
 * 800x600 design layout, and changes them when a seat draws, discards or claims. OnGameRunning,
 * called repeatedly from outside, steps the statemachine field through dealing, turns, the local
 * claim window and the end-of-hand broadcast, while state_draw tells onDraw which screen to paint.
 * A touch move goes through MoveTitle, which stores the target under the finger in m_nMousePai,
 * and a release hands that stored target to OnLButtonUp, so a target must be hovered before it can
 * be acted on. Computer seats decide through CmpThink and CheckNeedGet scores, and the ajn_
 * methods send state as comma-separated messages through the host.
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

public class PokerPlayView extends View {
    /**
     * Host activity, cast from the view's context in the layout constructor; it supplies
     * resources, portrait streams through getPictureFromDB, the server state checked by
     * ajn_command, and alljyonSendMsg for every outgoing message.
     */
    PokerPlayHost activity;
    
    /**
     * Background image; holds the unscaled resource after construction and is replaced in
     * onSizeChanged by a copy stretched to the view size, drawn at the origin every frame.
     */
    Bitmap resizedBitmap = null;

    /**
     * Scale from the 800x600 design layout to the view: every design coordinate is multiplied by
     * these before drawing or hit-testing. A 1280x720 view gives ratioH 1.6 and ratioV 1.2, so a
     * design x of 300 lands at pixel 480.
     */
    float ratioH, ratioV; //zoom for different screen
    /**
     * View size in pixels, set in onSizeChanged; onDraw, ShowFenshu and MoveTitle use them
     * directly for centred text and the corner zones.
     */
    int   scrnH,  scrnV;

    /**
     * Tile sprite sheet, loaded in LoadCards; DrawOnePai copies regions of it, so LoadCards must
     * run before any hand, wall or discard is drawn. Being static, one sheet is shared by every
     * instance.
     */
    private static Bitmap m_paiDC = null;
    /**
     * Button and icon sheet used by DrawOneTitle, loaded together with m_paiDC in LoadCards.
     */
    private static Bitmap m_titleDC = null;
    SurfaceHolder surfaceHolder;
    /**
     * Game engine holding each seat's hand, new tile, melds, discards, wall and score; this class
     * keeps no copy of the hands and reads them back through the getters on every frame.
     */
    jPokerAPI apiPoker = new jPokerAPI();
    private final Paint mPaint = new Paint();
    /**
     * Plays the tile and effect sounds whose ids LoadCards stores in sndPai and sndOut; at most
     * two sounds play at once.
     */
    final SoundPool sndPool=new SoundPool(2, AudioManager.STREAM_MUSIC, 0); //2 streams

    /**
     * Hand finished; DrawPai then shows the other seats' tiles face up, DrawTitle switches to the
     * over screen, and the top-left icon starts the next hand instead of capturing the screen.
     */
    private boolean m_bOver;
    /**
     * When true, DrawPai reveals the other seats' tiles the same way m_bOver does; InitGame and
     * ContinueGame clear it.
     */
    private boolean m_bZuobi;
    private boolean m_bStart;
    private boolean m_bHandDown;
    /**
     * Play in progress: set by SetPai and DrawSezi, cleared when a hand ends; UpdateFrame, the
     * buttons, turn handling in OnGameRunning and both release handlers do nothing game-related
     * while it is false.
     */
    private boolean m_bRun;
    /**
     * Dice phase: DrawSezi only counts and deals while this is true, and OnMouseMove ignores input
     * during it.
     */
    private boolean m_bCaton;
    /**
     * Local claim window: the player may chi, peng, gang, win or pass on the current discard while
     * m_nSelectTime counts down in statemachine 600.
     */
    private boolean m_bwjState;
    /**
     * Set when a gang or chi has more than one choice; the next hover picks tiles through
     * DrawPaiUp and the next release completes the meld, and OnGameRunning waits while it is set.
     */
    private boolean m_bSelect;
    /**
     * A boolean despite its prefix: set when the local player passes or the claim window runs out,
     * and consumed once by the next claim check in OnGameRunning.
     */
    private boolean m_nAbandon;

    /**
     * Cleared when apiPoker.Init returns less than 1; onDraw then paints only the background, the
     * portraits and a notice.
     */
    private boolean bValidYear=true;
    
    /**
     * Saved scores per compass seat, copied from apiPoker in ShowFenshu and pushed back by
     * LoadScore, with seat 0 south, 1 west, 2 north and 3 east. They also choose the portraits in
     * reloadPerson.
     */
    public int m_scoreEast = 0;
    public int m_scoreSouth = 0;
    public int m_scoreWest = 0;
    public int m_scoreNorth = 0;
    /**
     * Hands scored so far, raised in CountFenshu and wrapped to 0 once it passes 10000; it shifts
     * the portrait index in reloadPerson.
     */
    public int m_playtimes = 0;
    
    /**
     * Claims open to the local seat for the current tile, set by CheckPerson and cleared by
     * ChangBoolFalse; they light the action buttons in DrawTitle and enable their hit boxes in
     * MoveTitle.
     */
    private boolean m_bHu;
    private boolean m_bChi;
    private boolean m_bPeng;
    private boolean m_bGang;
    /**
     * Set by SetPai; while seat 0 holds a new tile it makes UpdateFrame show the discard
     * countdown.
     */
    private boolean m_bWait;
    /**
     * Seat whose turn OnGameRunning handles next, 0 to 3.
     */
    private int m_nActive;
    /**
     * GetMaxWho excludes this seat, and chi is allowed only when it is the seat just before the
     * claimer.
     */
    private int m_nChupaiUser; ///出牌者
    /**
     * Value of the tile just discarded and still claimable, or -1 when there is none; every claim
     * resets it to -1 after taking the tile.
     */
    private int m_nOutPai;
    /**
     * Last hover target seen by MoveTitle, so a redraw is requested only when the target changes.
     */
    private int m_nFirst;
    /**
     * Dice result from SetSezi, 0 to 12; SetPai doubles it to choose where dealing starts in the
     * wall.
     */
    private int m_nSeNum;
    /**
     * Touch target: 0 to 12 a hand slot, 14 the new tile, the TITLE_ values 100 to 106 the buttons
     * and icons, -1 nothing. MoveTitle sets it, the draw code raises the matching tile, and the
     * release handlers act on it.
     */
    private int m_nMousePai;
    /**
     * Chosen chi tile value and gang tile value while m_bSelect is set, -1 while no candidate is
     * hovered; DrawPaiUp sets them and the release handlers consume them.
     */
    private int m_nSelectEat;
    private int m_nSelectGang;
    /**
     * Countdowns decremented once per OnGameRunning step and reset to TimeSelect: m_nSelectTime
     * for the claim window, m_nWaitTime for discarding a held new tile.
     */
    private int m_nSelectTime;
    private int m_nWaitTime;
    
    /**
     * Type 1 pays 150 to the winner and -50 to each other seat, 2 pays 300 and -100, 3 pays 450
     * and -150, 4 pays nothing. Wins on a discard set 1, self-drawn wins set 2 and CheckLiuju sets
     * 4.
     */
    private int m_nHuType;//  分数类型
    private int m_nHuWho ; // 胡牌者;
    /**
     * Dealer seat; SetPai deals the first row to it and starts turns there, and every win moves it
     * to the next seat modulo 4.
     */
    public  int m_nZhuang;
    
    private int m_nTitle;
    private final int TimeSelect = 20; //每人最多可以思考的时间
    /**
     * Frames DrawSezi counts before it rolls the dice and deals.
     */
    private final int TimeSezi = 3;

    /**
     * Sheet cell of the small tile images used for discards, the top seat and the wall; they are
     * drawn at this pixel size and only their position is scaled.
     */
    private final int nPaiH = 24;
    private final int nPaiV = 37;

    /**
     * Sheet cell of the player's own tiles; those are drawn at sPaiOutH x sPaiOutV design units.
     */
    private final int sPaiH = 45;
    private final int sPaiV = 68;
    /**
     * Sheet cell of the side-seat tile images, also drawn unscaled.
     */
    private final int wPaiH = 33;
    private final int wPaiV = 30;

    /**
     * Own-hand layout in design units: slot i starts at sXStart + i*sXStep and the new tile at
     * sXLast, so slot 12 sits at 2 + 12*56 = 674.
     */
    private final int sXStart = 2;
    private final int sXStep  = 56;
    private final int sXLast  = 740;
    /**
     * Drawn size of one own tile before scaling; 58 is wider than the 56-unit step, so
     * neighbouring tiles overlap by 2 units.
     */
    private final int sPaiOutH = 58;
    private final int sPaiOutV = 89;

    /**
     * Source and destination rectangles reused by DrawOnePai and DrawOneTitle; each call
     * overwrites all four edges before drawing.
     */
    private Rect srcRect = new Rect(0, 0, sPaiH, sPaiV);
    private Rect dstRect = new Rect(0, 0, sPaiH, sPaiV);
    /**
     * Touch point reused for every move and release event.
     */
    private Point curPoint=new Point(0, 0);
    /**
     * Share of a slot width by which tiles beside the raised one are pushed aside; DrawUpPaiZoom
     * sets it and the rest of DrawPaiUp reads it in the same call.
     */
    private float  offsetMvFactor = 0;
    /**
     * Design x of each own-hand position as last drawn: 0 to 12 hand slots, 13 the new tile, 14 to
     * 17 gang groups. MoveTitle and DrawSelect read these, so they follow the most recent frame.
     */
    private int  [] xPosPaiSouth  = new int[20];
    
    /**
     * Logic phase stepped by OnGameRunning: 100 or 150 start a game, 200 runs the dice, 300 normal
     * turns, 600 the local claim window, 700 end of hand, 1300 waiting on the remote seat. onDraw
     * shows the portraits from 100 on.
     */
    public int statemachine;
    /**
     * Values not listed, such as 200, 330, 340, 1200 and 1300, take the normal in-play branch;
     * OnLButtonUp treats 1200 and above as a remote seat's turn.
     */
    private int state_draw ; // 100 dice, 300 normal, 400 over, 464 score panel
    /**
     * Next message in the round of five sent once per step while the hand is over; see case 700 of
     * OnGameRunning.
     */
    private int state_sending ; // over state: send in sequence
    
    /**
     * Hover targets for the buttons, kept at 100 and above so they never collide with hand slots 0
     * to 14; the release handlers discard only when m_nMousePai is below 100.
     */
    private final int TITLE_EAT   = 100;
    private final int TITLE_PENG  = 101;
    private final int TITLE_GANG  = 102;
    private final int TITLE_HU    = 103;
    private final int TITLE_GUO   = 104;
    private final int TITLE_CLOSE = 105;
    private final int TITLE_MIN   = 106;

    /**
     * Seat played over the network: CheckPerson evaluates its claims too, and CmpActive passes its
     * discard to AskRemoteSendPai instead of choosing one.
     */
    private int playingSeat = 2;
    
    /**
     * Frames left to overlay the scores during play; OnLButtonUp sets 2 and onDraw counts down.
     */
    private int showFen ;

    //Remote player visible state, transmit them as well
    private boolean [] m_bHuRemote   = new boolean[4];
    /**
     * Claims open to each remote seat, filled by CheckPersonRemote and sent by ajn_comSendOutOper.
     */
    private boolean [] m_bPengRemote = new boolean[4];
    private boolean [] m_bChiRemote  = new boolean[4];
    private boolean [] m_bGangRemote = new boolean[4];
    /**
     * Sent as the last field of ajn_comSendOutOper.
     */
    private int [] m_bChiWay         = new int[4];

    /**
     * GetMaxScore value of each computer seat's hand, taken at the deal and refreshed by CmpThink;
     * CheckNeedGet accepts a gang that stays within 300 of it and other claims only when they lift
     * it by more than 150.
     */
    private int[] m_nCmpGoodScore; //最大权重
    /**
     * Claim priority of each seat for the current discard, built by CheckWhoGet: 1000 and up a
     * win, 800 gang, 500 peng, 100 to 300 chi, plus a bonus of 3, 2 or 1 by nearness after the
     * discarder.
     */
    private int[] m_nGoodScore;

/////////////////////////////////////////////////////////////////////////////
    public PokerPlayView(Context context, AttributeSet attrs) {
        // Layout constructor: the context must be a PokerPlayHost, and with state_draw 0 only the
        // background is drawn until a game starts.
        super(context, attrs);
        activity= (PokerPlayHost) getContext();
        
        resizedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pokerplay_bk);
        
        // Allocates mPokerman, which reloadPerson later writes into.
        preLoadCards();

        statemachine = 0;
        state_draw   = 0; //not init
        
        m_nCmpGoodScore = new int[4];
        m_nGoodScore = new int[4];
        mPaint.setTextSize(40.0f);
    }

    /**
     * Stores only the host; the background, portraits and score arrays are prepared by the other
     * constructor.
     */
    public PokerPlayView(PokerPlayHost activity) {
        super(activity);
        this.activity=activity;
    }

    public void LoadScore() {
        // Each seat receives the saved score minus the engine's current one, with south 0, west 1,
        // north 2 and east 3; a saved 200 against an engine value of 150 passes 50.
        apiPoker.SetFenshu(0, m_scoreSouth - apiPoker.GetFenshu(0));
        apiPoker.SetFenshu(1, m_scoreWest - apiPoker.GetFenshu(1));
        apiPoker.SetFenshu(2, m_scoreNorth - apiPoker.GetFenshu(2));
        apiPoker.SetFenshu(3, m_scoreEast - apiPoker.GetFenshu(3));
    }
    /**
     * Paints the stretched background, then from statemachine 100 on the two portraits at the left
     * and right edges, then the screen chosen by state_draw. ShowFenshu also copies engine scores
     * into the m_score fields, so painting a score screen updates them.
     */
    @Override
    public void onDraw(Canvas canvas) {
    	if(resizedBitmap != null)
            canvas.drawBitmap(resizedBitmap, 0, 0, null);
    	            
        if(statemachine>=100){
            // Nothing more is drawn until preLoadCards has allocated the portraits.
            if(mPokerman==null)
            	return;
            canvas.drawBitmap(mPokerman[0], 1, scrnV/2-75, mPaint);
            canvas.drawBitmap(mPokerman[1], scrnH - 105, scrnV/2-75, mPaint);
            
            if(!bValidYear){
                canvas.drawText("Goto http://www.gamehub.example and upgrade!!!", 0, scrnV/2, mPaint);
                return;
            }
        }
        
        switch (state_draw) {
                case 0:break; //not init yet
                case 100:
                    DrawSezi(canvas);
                    break;
                case 400:                 // over
                    DrawAllpai(canvas);
                    ShowFenshu(canvas);
                    UpdateFrame(canvas);
                    break;
                case 464:
                    // Score panel shown after the hand when the top-right icon toggles away from
                    // the result screen.
                    ShowFenshu(canvas);	//show over panel
                    DrawOneTitle(canvas, 40, 4, 750, 0);
                    DrawOneTitle(canvas, 40, 1, 0, 0);
                    break;
                default:
                    DrawAllpai(canvas);
                    UpdateFrame(canvas);
                    DrawSelect(canvas);
                    // The overlay requested from the top-right icon during play lasts for showFen
                    // frames.
                    if(showFen>0){ 
                        showFen--;
                        ShowFenshu(canvas);
                    }
                    break;
        }    	
    }

	/**
	 * A press is consumed without action; a move hit-tests the point through MoveTitle; a release
	 * calls OnLButtonUp, which acts on the target the last move stored rather than on the release
	 * point. Other actions go to the base class.
	 */
	@Override  
    public boolean onTouchEvent(MotionEvent event)
    {  
            boolean res = true;  
            
            if (event.getAction()==MotionEvent.ACTION_DOWN)
            {           	
            }
                        
            else if (event.getAction()==MotionEvent.ACTION_MOVE)
            {
                    curPoint.x=(int) event.getX ();
                    curPoint.y=(int) event.getY ();

                    MoveTitle (curPoint);
            }                         
            else if(event.getAction()==MotionEvent.ACTION_UP)
            {
                    curPoint.x=(int) event.getX ();
                    curPoint.y=(int) event.getY ();

                    OnLButtonUp (0,curPoint);                                    
            }
            else {
                Log.i("PokerPlayView", "onTouchEvent");
                res= super.onTouchEvent(event);
            }
            return res;  
    }

    /**
     * Recomputes ratioH and ratioV against the fixed 800x600 layout and rebuilds the background
     * stretched by the resource's own size to fill the view.
     */
    @Override
    protected void onSizeChanged (int w,int h,int oldw,int oldh)
    {
        // load the origial BitMap
        Bitmap helpBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pokerplay_bk);
           
        int width = helpBitmap.getWidth();
        int height = helpBitmap.getHeight();
         
        scrnV = h;
        scrnH = w;

        ratioH =(float) scrnH/800;
        ratioV =(float) scrnV/600; 

        // calculate the scale
        float scaleWidth = ((float) scrnH) / width;
        float scaleHeight = ((float) scrnV) / height;
         
        // create a matrix object
        Matrix matrix = new Matrix();
         
        // setup scale
        matrix.postScale(scaleWidth, scaleHeight);
         
        // create new resized Bitmap
        resizedBitmap = Bitmap.createBitmap(helpBitmap, 0, 0, width, height, matrix, true); 
        
        Log.i("PokerPlayView", "onSizeChanged");
    }

    /**
     * Resets flags for a fresh game, initialises the engine, clamps the dealer and loads sounds
     * and sheets; the statemachine value 160 set here is replaced at once by OnGameNew when
     * StartGame runs.
     */
    private void InitGame ( ) {
        m_bOver = false;
        m_bZuobi=false;
        m_bStart=true;
        m_bRun = false;
        m_bCaton = false;
        m_nSelectEat = -1;
        m_nSelectGang = -1;

        // The height passed is 40 above the view height; a result below 1 clears bValidYear, which
        // blanks play in onDraw.
        if(apiPoker.Init(scrnH, scrnV+40)<1) bValidYear=false;
        SetZhuang(m_nZhuang);
        statemachine=160;
        LoadCards();
    }

    private void StartGame ( ) {
        InitGame();
        OnGameNew();
    }

    /**
     * Starts the next hand after one ends without re-initialising the engine or reloading sounds;
     * only the portraits are reloaded, from the updated scores.
     */
    private void ContinueGame ( ) {
        m_bOver = false;
        m_bZuobi=false;
        m_bStart=true;
        m_bRun = false;
        m_bCaton = false;
        m_nSelectEat = -1;
        m_nSelectGang = -1;

        reloadPerson();
        OnGameNew();
    }

    /**
     * Resets the engine for a new hand, turns on the dice phase and moves to statemachine 200,
     * whose next step makes onDraw run DrawSezi.
     */
    private void OnGameNew () {
        apiPoker.NewGame();
        m_bCaton=true;
        m_bStart=false;
        statemachine=200;
    }

/////////////////////////////////////////////////////////////////////////////
    private int cardIsClicked(double x, double y)
    {
        // Maps a point to a hand slot using a fixed 43-unit pitch from design x 100 at design y
        // 485, with a scaled top-left but an unscaled 45x68 box; at ratio 1, x 150 and y 500 hit
        // slot 1, spanning 143 to 188. Only concealed slots from GetPaiStart on are tested, and
        // the new tile at design x 670 counts, as 14, only while seat 0 holds one.
        m_nMousePai = -1;////default
        boolean blFind=false;
        for (int i = apiPoker.GetPaiStart(0); i < 13; i++) {
            double left=(double)(100+i*43)*ratioH;
            double top=485 *ratioV;
            if (x >= left &&
                x <= left+sPaiH &&
                y >= top &&
                y <= top+sPaiV) {
                m_nMousePai = i;
                blFind=true;
                break;
            }
        }
        
        if(!blFind){        	
			double left=670*ratioH;
        	double top=485*ratioV;
	        if (x >= left &&
		    	        x <= left+sPaiH &&
			            y >= top &&
			            y <= top+sPaiV) {
 				    if (apiPoker.GetState(0) == 1) { //newly drawn pai
				        	m_nMousePai = 14;
			    	}
			}
		}
        
        return m_nMousePai;

    }

    private int cardIsClickedExpanded(double x, double y) {
        return -1;
    }

    /**
     * Picks one of 39 sounds by nPai modulo 39, from the second bank when bBoy is 0 or below, so
     * tile 37 with bBoy 0 plays sndPai[76]. Callers also pass 34 to 38 for the chi, peng, gang,
     * win and drawn-hand sounds.
     */
    private void PlayPaiSound(int nPai,int bBoy)
    {
        int sndNow=nPai%39;

        if (bBoy<=0)
            sndNow+=39;
        
        sndPool.play(sndPai[sndNow], 1, 1, 0, 0, 1);
    }

//////////////////////////////////////////////////////////////////////////////////////
//小组件
    private int CmpThink(int nWho) {
        // Decides a computer seat's move while it holds a new tile: returns 1000 when the hand
        // wins, a self-gang tile minus 100 when ganging costs no more than 300 of GetMaxScore, or
        // otherwise GetBadly's tile to discard. CmpActive splits these as 1000, below 0, or 0 to
        // 34.
        int[] a=new int[14];
        int nStar =apiPoker.GetPaiStart(nWho);
        int nNew =apiPoker.GetNewPai(nWho);

        if(apiPoker.ThinkHupai(nWho)>0) 
        	return 1000;		//win all

        {
            // Copies the concealed tiles, GetPaiStart to 12, into a and appends the new tile, so a
            // holds 14 - nStar values; their score becomes the seat's baseline.
            for(int i=0;i<13-nStar;i++) 
            	a[i]=apiPoker.GetPaiInHand(nWho)[i+nStar];
            a[13-nStar]=nNew;
            apiPoker.SetMjPaiArray(a,14-nStar);
            m_nCmpGoodScore[nWho]=apiPoker.GetMaxScore();

            int k=0;
            // For each self-gang candidate, rebuilds a without any copy of that tile, adding the
            // new tile back only when it differs, and scores what remains.
            if(apiPoker.CheckCaGangSelf(nWho)>0) {
                for( int i=0; i<apiPoker.CaGangGetSize(); i++) {
                    k=0;
                    for(int j=0;j<13-nStar;j++) {
                        if(apiPoker.GetPaiInHand(nWho)[j+nStar]!=apiPoker.CaGangGetAt(i)) {
                            a[k]=apiPoker.GetPaiInHand(nWho)[j+nStar];
                            k++;
                        }
                    }

                    if(apiPoker.CaGangGetAt(i)!=nNew) {
                        a[k]=nNew;
                        k++;
                    }

                    // A gang on tile 5 returns -95, which CmpActive turns back into 5 by adding
                    // 100.
                    apiPoker.SetMjPaiArray(a,k);
                    // gang if the hand stays nearly as good; negative result encodes the gang pai
                    if(apiPoker.GetMaxScore()>= m_nCmpGoodScore[nWho]-300) 
                    	return apiPoker.CaGangGetAt(i)-100;
                }
            }	return apiPoker.GetBadly();
        }    
    }

    /**
     * Shows a two-digit countdown while the game runs: centred for seat 0's claim window or held
     * new tile, otherwise at the top for the remote seat. When both timers apply the discard timer
     * wins, being assigned last; m_nSelectTime 7 prints 07.
     */
    private void UpdateFrame(Canvas canvas) {
        int nFirst = 0;
        int nSecond = 0;

        if (!m_bRun) return;

        DrawActive(m_nActive);

        if (m_bwjState || (m_bWait && apiPoker.GetState(0) == 1))
        {
            if (m_bwjState) {
                nFirst = m_nSelectTime / 10;
                nSecond = m_nSelectTime % 10;
            }

            if (m_bWait && apiPoker.GetState(0) == 1) {
                nFirst = m_nWaitTime / 10;
                nSecond = m_nWaitTime % 10;
            }
            String strTrump = String.format("%d", nFirst)+String.format("%d", nSecond);
        	canvas.drawText(strTrump, scrnH/2, scrnV / 2 + 10, mPaint);	
        }
        else{
            if (m_bwjState || (m_bWait && apiPoker.GetState(playingSeat) == 1)) //for remote
            {
                if (m_bwjState) {
                    nFirst = m_nSelectTime / 10;
                    nSecond = m_nSelectTime % 10;
                }

                if (m_bWait && apiPoker.GetState(playingSeat) == 1) {
                    nFirst = m_nWaitTime / 10;
                    nSecond = m_nWaitTime % 10;
                }

                int  xpos=scrnH/2;
                int  ypos=scrnV/2+10;
                switch(playingSeat) {
                    case 2: //top
                    	ypos=30;
                    	break;
                    default: break;
                }
                
             String strTrump = String.format("%d", nFirst)+String.format("%d", nSecond);
         	 canvas.drawText(strTrump, xpos, ypos, mPaint);
            }//for remote
        }//other players
    }

    /**
     * Builds eight text rows: the winner with the gain, the three other seats with their loss, two
     * labels, the winning amount and the result type, drawn from scrnH/2 at y = (i+2)*scrnV/10, so
     * on a 600-pixel view the rows sit at 120 to 540. It then copies the engine scores into the
     * m_score fields.
     */
    private void ShowFenshu(Canvas canvas) {
        int nGet = 0;
        int nRemove = 0;
        String[] strFenshu=new String[8];
        for(int i=0;i<8;i++) strFenshu[i]="";

        Resources r = activity.getResources(); 
        // Points mirror CountFenshu; type 4 and any other type leave both at 0.
        switch (m_nHuType) {
	        case 1:
	            nGet = 150;
	            nRemove = -50;
	            strFenshu[7] = r.getString(R.string.majfire);
	            break;
	
	        case 2:
	            nGet = 300;
	            nRemove = -100;
	            strFenshu[7] = r.getString(R.string.majselfget);
	            break;
	        case 3:
	            nGet = 450;
	            nRemove = -150;
	            strFenshu[7] = r.getString(R.string.majbigwin);
	            break;
	            
	        case 4:
	            nGet = 0;
	            nRemove = 0;
	            strFenshu[7] = r.getString(R.string.majblank);
	            break;

	        default:      break;
        }

        // Row 0 always names the winner and rows 1 to 3 the other seats in fixed order; a winner
        // outside 0 to 3 leaves these rows empty.
        switch (m_nHuWho) {
	        case 0:
	            strFenshu[0] = String.format("%s : %d ( +%d )", r.getString(R.string.majblowscore), apiPoker.GetFenshu(0), nGet);
	            strFenshu[1] = String.format("%s : %d ( %d )",  r.getString(R.string.majrightscore), apiPoker.GetFenshu(1), nRemove);
	            strFenshu[2] = String.format("%s : %d ( %d )",  r.getString(R.string.majupscore), apiPoker.GetFenshu(2), nRemove);
	            strFenshu[3] = String.format("%s : %d ( %d )",   r.getString(R.string.majleftscore), apiPoker.GetFenshu(3), nRemove);
	            break;
	
	        case 1:
	            strFenshu[0] = String.format("%s : %d ( +%d )",  r.getString(R.string.majrightscore), apiPoker.GetFenshu(1), nGet);
	            strFenshu[1] = String.format("%s : %d ( %d )", r.getString(R.string.majblowscore), apiPoker.GetFenshu(0), nRemove);
	            strFenshu[2] = String.format("%s : %d ( %d )", r.getString(R.string.majupscore), apiPoker.GetFenshu(2), nRemove);
	            strFenshu[3] = String.format("%s : %d ( %d )",  r.getString(R.string.majleftscore), apiPoker.GetFenshu(3), nRemove);
	            break;
	
	        case 2:
	            strFenshu[0] = String.format("%s : %d ( +%d )",  r.getString(R.string.majupscore), apiPoker.GetFenshu(2), nGet);
	            strFenshu[1] = String.format("%s : %d ( %d )",  r.getString(R.string.majblowscore), apiPoker.GetFenshu(0), nRemove);
	            strFenshu[2] = String.format("%s : %d ( %d )",  r.getString(R.string.majrightscore), apiPoker.GetFenshu(1), nRemove);
	            strFenshu[3] = String.format("%s : %d ( %d )", r.getString(R.string.majleftscore), apiPoker.GetFenshu(3), nRemove);
	            break;
	
	        case 3:
	            strFenshu[0] = String.format("%s : %d ( +%d )", r.getString(R.string.majleftscore), apiPoker.GetFenshu(3), nGet);
	            strFenshu[1] = String.format("%s : %d ( %d )", r.getString(R.string.majblowscore), apiPoker.GetFenshu(0), nRemove);
	            strFenshu[2] = String.format("%s : %d ( %d )", r.getString(R.string.majrightscore), apiPoker.GetFenshu(1), nRemove);
	            strFenshu[3] = String.format("%s : %d ( %d )",  r.getString(R.string.majupscore), apiPoker.GetFenshu(2), nRemove);
	            break;
	
	        default:       break;
        }

        strFenshu[4] = r.getString(R.string.majwin);
        strFenshu[5] = r.getString(R.string.majfail);
        strFenshu[6] = String.format("%s%d", r.getString(R.string.majmaxscore), nGet);
        
        for(int i=0;i<8;i++) {
        	canvas.drawText(strFenshu[i], scrnH/2, (i+2)*scrnV/10, mPaint);
        }
    	m_scoreSouth = apiPoker.GetFenshu(0);
        m_scoreWest =apiPoker.GetFenshu(1); 
        m_scoreNorth =apiPoker.GetFenshu(2); 
        m_scoreEast =apiPoker.GetFenshu(3); 
  	
    }

    /**
     * Accepts 0 to 3; anything else makes seat 0 the dealer.
     */
    private void SetZhuang(int nWan) {
        if (nWan >= 0 && nWan < 4)
            m_nZhuang = nWan;
        else
            m_nZhuang = 0;
    }

    /**
     * Accepts 0 to 11, anything else becomes 12; DrawSezi passes 2 to 12, so a roll of 12 arrives
     * through the fallback with the same value.
     */
    private void SetSezi(int nNum) {
        if (nNum >= 0 && nNum < 12)
            m_nSeNum = nNum;
        else
            m_nSeNum = 12;
    }

    /**
     * Deals a fresh hand: resets turn state and timers, starts dealing at the dealer's wall offset
     * by twice the dice, gives 13 tiles to each of four rows one at a time, hands the rows to
     * seats from the dealer onward, stores the computer seats' baselines, sorts every hand and
     * switches to the play screen.
     */
    private void SetPai(Canvas canvas) {
        m_nMousePai = -1;
        m_bStart  = false;
        m_bRun    = true;
        ChangBoolFalse();
        m_nOutPai = -1;
        m_bWait   = true;
        m_nSelectTime = TimeSelect;
        m_nWaitTime = TimeSelect;
        m_bwjState= false; m_nAbandon=false; m_bSelect=false;

        int[][] nWanjia= new int[4][13];

        apiPoker.SetStart(m_nZhuang, m_nSeNum * 2); //random position

        for ( int i=0;i<13;i++) {
        	nWanjia[0][i] = apiPoker.ZmGetPai();
            nWanjia[1][i] = apiPoker.ZmGetPai();
            nWanjia[2][i] = apiPoker.ZmGetPai();
            nWanjia[3][i] = apiPoker.ZmGetPai();
        }

        for(int i=0;i<4;i++)
        	m_nGoodScore[i]=0;

        {
	        // Row 0 goes to the dealer and the rest follow in seat order, wrapping after 3; with
	        // dealer 2, rows 0 to 3 go to seats 2, 3, 0 and 1.
	        int nnTemp=m_nZhuang;
	
	        for (int i=0;i<4;i++) {
	            apiPoker.SetPaiInHand(nnTemp,nWanjia[i],13);
	            nnTemp++;
	            if(nnTemp>3) 
	            	nnTemp=0;
	        }
        }

        // start from the dealer
        m_nActive=m_nZhuang;

        // Baselines are taken for seats 1 to 3 only, the seats CheckNeedGet scores.
        for(int i=1;i<4;i++) {
            int[]a=new int[14];
            for(int j=0;j<13;j++) 
            	a[j]=apiPoker.GetPaiInHand(i)[j];
            apiPoker.SetMjPaiArray(a, 13);
            m_nCmpGoodScore[i]=apiPoker.GetMaxScore();
        }

        DrawActive(m_nZhuang);
        SortWjPai();
        state_draw=300;
        invalidate();
    }

    private void DrawActive(int nWho) {
    }

    /**
     * The order sets the layering: other seats, wall and discards first, then the own hand, which
     * also refreshes xPosPaiSouth and the selection, then the buttons on top.
     */
    private void DrawAllpai(Canvas canvas) {
        DrawPai(canvas);
        DrawPaiQiang(canvas);
        DrawPaiOut(canvas);
        DrawPaiUp(canvas,m_nMousePai);
        DrawTitle(canvas);
    }

    /////////////////////////////////////////////////////////////////////////////////////
    private void DrawTitle(Canvas canvas) {
        // During play draws the five buttons dim at chi 300,200, peng 400,200, gang 500,200, win
        // 300,300 and pass 500,300, the same boxes MoveTitle tests, then lights gang and win when
        // available and chi, peng and pass only inside the claim window.
        if (m_bRun) {
            DrawOneTitle(canvas, 10, 0, 300, 200);

            DrawOneTitle(canvas, 10, 1, 400, 200);

            DrawOneTitle(canvas, 10, 2, 500, 200);

            DrawOneTitle(canvas, 10, 3, 300, 300);

            DrawOneTitle(canvas, 10, 4, 500, 300);

            if (m_bGang) {
                DrawOneTitle(canvas, 20, 2, 500, 200);
            }

            if (m_bHu) {
                DrawOneTitle(canvas, 20, 3, 300, 300);

            }

            if (m_bwjState) {
                if (m_bChi)
                    DrawOneTitle(canvas, 20, 0, 300, 200);

                if (m_bPeng)
                    DrawOneTitle(canvas, 20, 1, 400, 200);

                DrawOneTitle(canvas, 20, 4, 500, 300);
            }
        }

        // Once the hand is over, drawing itself switches the logic to 700 and the screen to 400,
        // and shows the corner icons, highlighted when hovered.
        if (m_bOver) {
            statemachine = 700;
            state_draw = 400;
            DrawOneTitle(canvas, 40, 3, 750, 0);
            DrawOneTitle(canvas, 40, 0, 0, 0);

            if (m_nMousePai==TITLE_MIN) 
            	DrawOneTitle(canvas, 40, 4, 750, 0);
            else if (m_nMousePai==TITLE_CLOSE) 
            	DrawOneTitle(canvas, 40, 1, 0, 0);
        }
    }

    //draws the hands of the other three seats
    private void DrawPai(Canvas canvas) {
        // Draws the hands of seats 1, 2 and 3. Slots below GetPaiStart are shown face up and later
        // slots as fixed images that hide the tile; after the hand, or with m_bZuobi, all 13 and
        // any held new tile are shown face up. Gang groups are overlaid afterwards.
        int[] nStart = new int[4];
        int[][] nPaiInhand = new int[4][];

        for (int i = 0; i < 4; i++) {
            nStart[i] = apiPoker.GetPaiStart(i);
            nPaiInhand[i] = apiPoker.GetPaiInHand(i);
        }

        if (!m_bOver&&(!m_bZuobi)) {
            if(apiPoker.GetState(1)==1)
            	{
            	 DrawOnePai(canvas, 22, 35, 680,105);//right
            	}
            
            // Right seat: concealed tiles run from slot 12 at the top down to nStart, and exposed
            // ones continue below them.
            if (nStart[1] > 0) {
                for (int i = 12; i >= nStart[1]; i--)
                    DrawOnePai(canvas, 22, 35, 680,383-i*21);//right
               
                for (int i = nStart[1] - 1; i >= 0; i--)
                    DrawOnePai(canvas, 20, nPaiInhand[1][i], 680,400-i*21);//right
                    
            }
            else {
                for (int i = apiPoker.GetPaiStart(1); i < 13; i++)
                    DrawOnePai(canvas, 22, 35, 680,i*21+130);//right
            }

            if(apiPoker.GetState(2)==1) {
            	DrawOnePai(canvas, 30, 34, 213,50);//top
            }
            
            if (nStart[2] > 0) {
                for (int i = 12; i >= nStart[2]; i--)
                    DrawOnePai(canvas, 30, 34, 528-i*24,50);//top
                    
                for (int i = nStart[2] - 1; i >= 0; i--)
                    DrawOnePai(canvas, 30, nPaiInhand[2][i], 528-i*23,50);//top
            }
            else {
                for (int i = 0; i < 13; i++)
                    DrawOnePai(canvas, 30, 34, i*24+240,50);//top
            }

            for (int i = 0; i < nStart[3]; i++)
                DrawOnePai(canvas, 40, nPaiInhand[3][i], 110,i*21+130);//left
            
            for (int i = nStart[3]; i < 13; i++)
                DrawOnePai(canvas, 42, 35, 110,i*21+130);//left
            
            if(apiPoker.GetState(3)==1) {
            	DrawOnePai(canvas, 42, 35, 110,133);//left
            }
        } else {
            if(apiPoker.GetState(1)==1) {	
            	DrawOnePai(canvas, 20, apiPoker.GetNewPai(1), 680,119);//right
                }	
            for (int i = 12; i >= 0; i--)
                DrawOnePai(canvas, 20, nPaiInhand[1][i], 680,400-i*21);//right
            
            if(apiPoker.GetState(2)==1) {
                DrawOnePai(canvas, 30, apiPoker.GetNewPai(2), 222,50);//top
            }

            for (int i = 12; i >= 0; i--)
                DrawOnePai(canvas, 30, nPaiInhand[2][i], 528-i*23,50);//top
           
            if(apiPoker.GetState(3)==1) {
                DrawOnePai(canvas, 40, apiPoker.GetNewPai(3), 110,410);//left
            }

            for (int i = 0; i < 13; i++)
                DrawOnePai(canvas, 40, nPaiInhand[3][i], 110,i*21+130);//left
        }
        
        // GetGangPai gives four entries per seat, one per meld of three slots; a nonzero entry
        // draws a fourth tile on group i, face up as the group's first tile when it is 1 and as a
        // fixed image otherwise. For the right seat, group 1 starts at slot 3 and the extra tile
        // sits at y 396 - 4*21 = 312.
        for(int i=0;i<4;i++) {
        	int nn=apiPoker.GetGangPai(1)[i];
        	if(nn!=0) {
        		if(nn==1) {
        			DrawOnePai(canvas, 20, nPaiInhand[1][i*3], 680,396-(i*3+1)*21);//right
        		}
        		else {
        			DrawOnePai(canvas, 20, 34, 680,396-(i*3+1)*21); //right
        		}       		
        	}
        }

        for(int i=0;i<4;i++) {
            int nn=apiPoker.GetGangPai(2)[i];
            if(nn!=0) {
                if(nn==1) {
                    DrawOnePai(canvas, 30, nPaiInhand[2][i*3], 528-(i*3+1)*23,45);//top
                }
                else {
                    DrawOnePai(canvas, 30, 35, 528-(i*3+1)*23,45); //top
                }       		
            }
        }

        for(int i=0;i<4;i++) {
            int nn=apiPoker.GetGangPai(3)[i];
            if(nn!=0) {
                if(nn==1) {
                    DrawOnePai(canvas, 40, nPaiInhand[3][i*3], 110,(i*3+1)*21+125);//left
                }
                else {
                    DrawOnePai(canvas, 40, 34, 110,(i*3+1)*21+125); //left
                }
            }
        }
    }

    //draws the wall of the 4 players, two pai per stack
    private void DrawPaiQiang(Canvas canvas) {
        // Draws each side of the wall from GetPaiqiang2's 34 entries, -1 marking a position
        // already taken. Entries 2k and 2k+1 form one stack drawn 5 units apart, 17 stacks per
        // side; bottom stack 3 uses entries 6 and 7 at design x 540 - 3*17 = 489.
        int[][] nPaiqiang= new int[4][34];

        int i=0,j=0;

        for ( i=0;i<4;i++) {
            apiPoker.GetPaiqiang2(i, nPaiqiang[i]);
        }
        
        for(i=0,j=0;j<34;j+=2, i++) {
            if(nPaiqiang[0][j+1]!=-1) {
            	DrawOnePai(canvas, 54, 35, 540-i*17,435); //bottom
            }

            if(nPaiqiang[0][j]!=-1) {
            	DrawOnePai(canvas, 54, 35, 540-i*17,430); //bottom
            }
        }

        for(i=0,j=0;j<34;j+=2, i++) {
            if(nPaiqiang[2][j+1]!=-1) {
            	DrawOnePai(canvas, 54, 35, i*17+270,110); //top
            }

            if(nPaiqiang[2][j]!=-1)	{
            	DrawOnePai(canvas, 54, 35, i*17+270,105);	//top
            }
        }

        // The left side walks the entries from 33 down in pairs, so j - 1 reaches entry 0 on the
        // last stack.
        for(j=33,i=0; j>=0; j-=2, i++) {
            if(nPaiqiang[3][j]!=-1) {
            	DrawOnePai(canvas, 40, 34, 170,i*14+160); //left
            }

            if(nPaiqiang[3][j-1]!=-1) {
            	DrawOnePai(canvas, 40, 34, 170,i*14+155); //left
            }
        }

        for(j=0,i=0;j<34;j+=2, i++) {
            if(nPaiqiang[1][j+1]!=-1) {
            	DrawOnePai(canvas, 40, 34, 620,i*14+160);	  //right
            }

            if(nPaiqiang[1][j]!=-1) {
            	DrawOnePai(canvas, 40, 34, 620,i*14+155);  //right
            }
        }
    }

    /**
     * Lays out each seat's discards in rows. The own seat uses rows of 10, then 8, then the rest,
     * 23 units apart across and 27 upward, so index 11 lands at x 303, y 363. The other seats use
     * their own origins, with rows splitting at 10 and 18, or 11 and 19 for the right seat.
     */
    private void DrawPaiOut(Canvas canvas) {
        int[][] nOutPai= new int[4][];
        int nI=0;

        for (int i=0;i<4;i++) {
            nOutPai[i]=apiPoker.GetOutPai(i);
        }

        if(apiPoker.GetOutNum(0)>10) {
            if (apiPoker.GetOutNum(0)>18) {
                for(int i=18;i<apiPoker.GetOutNum(0);i++) {
                	DrawOnePai(canvas, 16, nOutPai[0][i], (i-18)*23+303, 336);
                }
                for(int i=10;i<18;i++) {
                	DrawOnePai(canvas, 16, nOutPai[0][i], (i-10)*23+280,363);
                }
                for(int i=0;i<10;i++) {
                	DrawOnePai(canvas, 16, nOutPai[0][i], i*23+257,390);
                }
            }
            else {
                for(int i=10;i<apiPoker.GetOutNum(0);i++) {
                	DrawOnePai(canvas, 16, nOutPai[0][i], (i-10)*23+280,363);
                }
                for(int i=0;i<10;i++) {
                	DrawOnePai(canvas, 16, nOutPai[0][i], i*23+257,390); 
                }                
            }
        }
        else{
            for(int i=0;i<apiPoker.GetOutNum(0);i++) {
            	DrawOnePai(canvas, 16, nOutPai[0][i], i*23+257,390); 
            }
        }

        // The right seat is drawn from its newest discard backwards, j stepping the position down
        // as i steps back, so the first row ends at y 400.
        nI=apiPoker.GetOutNum(1);
        for(int i=nI-1, j=0; i>=0; i--, j++) {
            if(i<11) {
            	DrawOnePai(canvas, 20, nOutPai[1][i], 565,400-nI*19+j*19);
            }
            else if(i<19) {
            	DrawOnePai(canvas, 20, nOutPai[1][i], 534,363-(nI-11)*19+j*19);
            }
            else {
            	DrawOnePai(canvas, 20, nOutPai[1][i], 503,333-(nI-19)*19+j*19);
            }
        }

        nI=apiPoker.GetOutNum(3);
        for(int i=0;i<nI;i++) {
            if(i<10) {
            	DrawOnePai(canvas, 40, nOutPai[3][i], 215,i*20+170);
            }
            else if(i<18) {
            	DrawOnePai(canvas, 40, nOutPai[3][i], 246,(i-10)*20+190);
            }
            else {
            	DrawOnePai(canvas, 40, nOutPai[3][i], 277,(i-18)*20+210);
            }
        }

        nI=apiPoker.GetOutNum(2);
        for(int i=0;i<nI;i++) {
            if(i<10)	{
            	DrawOnePai(canvas, 30, nOutPai[2][i], 550-i*23,150);
            }
            else if(i<18) {
            	DrawOnePai(canvas, 30, nOutPai[2][i], 550-(i-9)*23,175);
            }
            else {
            	DrawOnePai(canvas, 30, nOutPai[2][i], 550-(i-17)*23,200);
            }
        }
    }

    /**
     * Puts a marker icon over each choice while a gang or chi is being picked, using xPosPaiSouth
     * from DrawPaiUp earlier in the same frame. A gang candidate equal to the new tile uses slot
     * 13; chi markers appear only when ArrEat holds more than one pair.
     */
    private void DrawSelect(Canvas canvas) {//bottom only
        if (m_bSelect) 
        {
            if (apiPoker.GetState(0) == 1) //gang
            {
                for( int i=0; i<apiPoker.ArrGangGetSize(); i++) 
                {
                    if (apiPoker.GetNewPai(0) == apiPoker.ArrGangGetAt(i))
                    {
                    	DrawOneTitle(canvas, 40, 6, xPosPaiSouth[13]+10, 485);
                    }
                    else 
                    {
                        int pos=apiPoker.FindPaiPos(0, apiPoker.ArrGangGetAt(i), apiPoker.GetPaiStart(0));  
                        DrawOneTitle(canvas, 40, 6, xPosPaiSouth[pos]+10, 485);
                    }
                }
            }
            else //chi
            {
                if(apiPoker.ArrEatGetSize()>2) 
                {
	                for(int i=0; i<apiPoker.ArrEatGetSize(); i++) 
	                {
						int pos = apiPoker.ArrEatGetAt(i);
	                    DrawOneTitle(canvas, 40, 6, xPosPaiSouth[pos]+10, 475);
	                }
                }
            }
        }
    }

    //1) draw all pais on hand
    //2) draw the gang pais
    //3) raise the pais of the selected gang/chi
    private void DrawPaiUp(Canvas canvas,int nPai) {
    	
    	// Draws the hovered tile raised first, full size on views at least 1024 wide and doubled
    	// otherwise; the doubled path also sets offsetMvFactor, which spaces the remaining tiles
    	// below.
    	if(scrnH>=1024){ 
    		DrawUpPai(canvas,nPai);
    	}
    	else{    		
    		DrawUpPaiZoom(canvas,nPai);
    	}
        
        int i;
        // After the hand, all 13 slots and any new tile are drawn laid down at fixed positions.
        if (m_bOver) {
            for( i=0; i<13; i++)
            	{
                DrawOnePai(canvas, 12, apiPoker.GetPaiInHand(0)[i], i*sXStep +sXStart, 487);}
            if(apiPoker.GetState(0)==1) {
                DrawOnePai(canvas, 12, apiPoker.GetNewPai(0), sXLast, 487);
            }
        }
        else {
        	for(i=0; i<apiPoker.GetPaiStart(0); i++) {
        		if (m_nMousePai>=0 && m_nMousePai<=14) {        		        			
        			xPosPaiSouth[i] = (int)(i*sXStep+sXStart-sXStep*offsetMvFactor);
        			DrawOnePai(canvas, 12, apiPoker.GetPaiInHand(0)[i], xPosPaiSouth[i], 487);
        		}
        		else{
        			xPosPaiSouth[i] = i*sXStep+sXStart;
        			DrawOnePai(canvas, 12, apiPoker.GetPaiInHand(0)[i], xPosPaiSouth[i], 487);        			
        		}
            }            
            
            // Concealed tiles left of the hovered one move left and those right of it move right
            // by offsetMvFactor slots; the hovered slot is skipped since it is already drawn
            // raised. With factor 0.5 and slot 5 hovered, slot 4 sits at 198 and slot 6 at 366.
            for(i=apiPoker.GetPaiStart(0); i<13; i++)
            {
            	if (m_nMousePai>=0 && m_nMousePai<=14 && i < m_nMousePai){
            		xPosPaiSouth[i] = (int)(i*sXStep+sXStart-sXStep*offsetMvFactor);
            	}
            	else if (m_nMousePai>=0 && m_nMousePai<=14 && i > m_nMousePai){
            		xPosPaiSouth[i] = (int)(i*sXStep+sXStart+sXStep*offsetMvFactor);
            	}
            	else{
                    xPosPaiSouth[i] = i*sXStep+sXStart;
                    if(i==m_nMousePai) 
                    	continue;
            	}            	
            	DrawOnePai(canvas, 10, apiPoker.GetPaiInHand(0)[i], xPosPaiSouth[i], 485);
            }
            
            // The new tile moves right by half the offset and is skipped when it is the hovered
            // tile.
            if(apiPoker.GetState(0)==1 && 14!=m_nMousePai) {
            	xPosPaiSouth[13] = (int) (sXLast+sXStep*offsetMvFactor/2);
                DrawOnePai(canvas, 10, apiPoker.GetNewPai(0), xPosPaiSouth[13], 485); 
            }
        }

        //always draw gang pai even after over
        for(i=0;i<4;i++) {
            if(apiPoker.GetGangPai(0)[i]!=0) { //player 0 only
            	xPosPaiSouth[i+14] = (i*3+1)*sXStep+sXStart;
                if(apiPoker.GetGangPai(0)[i]==1) {
                    DrawOnePai(canvas, 12, apiPoker.GetPaiInHand(0)[i*3], xPosPaiSouth[i+14],477);
                }
                else {
                    DrawOnePai(canvas, 12, 34, xPosPaiSouth[i+14], 477);
                }
            }
        }

        // In selection mode a hovered gang candidate is raised and stored in m_nSelectGang, and a
        // hovered chi tile raises its pair and stores the value of the pair's first tile in
        // m_nSelectEat. Each non-matching candidate resets the choice to -1, and a match returns
        // at once.
        if (m_bSelect) {
            int pos;
            if (apiPoker.GetState(0) == 1) {
                for(i=0; i<apiPoker.ArrGangGetSize(); i++) {
                    if (apiPoker.GetNewPai(0) == apiPoker.ArrGangGetAt(i)) {
                        pos = 14;
                    }
                    else {
                        pos=apiPoker.FindPaiPos(0, apiPoker.ArrGangGetAt(i), apiPoker.GetPaiStart(0));
                    }

                    if (nPai==pos) {
                    	//select gang
                        DrawUpPai(canvas, pos);
                        m_nSelectGang = apiPoker.ArrGangGetAt(i);
                        return;
                    }
                    else{
                    	m_nSelectGang = -1;
                    }
                }
            }
            else {
                // ArrEat holds hand positions in pairs; with pairs 3,4 and 4,5, hovering slot 4
                // matches the first pair and raises slots 3 and 4.
                for(i=0; i<apiPoker.ArrEatGetSize()/2; i++) {               	
                    if (nPai==apiPoker.ArrEatGetAt(i*2)||nPai==apiPoker.ArrEatGetAt(i*2+1)) {
                    	//select chi
                        DrawUpPai(canvas, apiPoker.ArrEatGetAt(i*2));
                        DrawUpPai(canvas, apiPoker.ArrEatGetAt(i*2+1));
                        m_nSelectEat = apiPoker.GetPaiInHand(0)[apiPoker.ArrEatGetAt(i*2)];
                        return;
                    }
                    else {
                    	m_nSelectEat = -1;
                    	}
                }
            }
        }
    }

    /**
     * Draws slot nPlace lifted 10 units above the row at its unshifted x; 14 means the new tile,
     * drawn only while hand entry 13 is not -1, and other values draw nothing.
     */
    private void DrawUpPai(Canvas canvas, int nPlace)
    {
    	int nPaiInDraw;
    	
        if (nPlace == 14){
            if(apiPoker.GetPaiInHand(0)[13]!=-1)
            {
            	xPosPaiSouth[13] = sXLast;
            	nPaiInDraw = apiPoker.GetNewPai(0);
            	DrawOnePai(canvas, 10, nPaiInDraw, xPosPaiSouth[13], 475); //ZM
            }
        }
        else if(nPlace>=0 && nPlace<14){
            xPosPaiSouth[nPlace] = nPlace*sXStep+sXStart;
            nPaiInDraw = apiPoker.GetPaiInHand(0)[nPlace];			
            DrawOnePai(canvas, 10, nPaiInDraw, xPosPaiSouth[nPlace], 475);
        }
    }
    
    //enlarged raised pai for small screens; neighbours are pushed aside by offsetMvFactor
    private void DrawUpPaiZoom(Canvas canvas,int nPlace) 
    {
    	// Draws the hovered tile at double size, shifted left by offsetMvFactor tile widths: 1 for
    	// the new tile, 0.5 for slots 1 to 13, 0 when nothing is hovered, while slot 0 stays at
    	// sXStart. Slot 3 lands at 3*56 + 2 - 29 = 141.
    	int nPaiInDraw;
    	
        if (nPlace == 14){
            if(apiPoker.GetPaiInHand(0)[13]!=-1)
            {
            	offsetMvFactor = 1.0f;
            	xPosPaiSouth[13] = (int) (sXLast-offsetMvFactor*sPaiOutH);
            	nPaiInDraw = apiPoker.GetNewPai(0);
            	DrawOnePai(canvas, 11, nPaiInDraw, xPosPaiSouth[13], 475); //ZM
            }
        }
        else if(nPlace>=0 && nPlace<14){
        	if(nPlace == 0) {
        		offsetMvFactor = 1.0f;
        		xPosPaiSouth[nPlace] = sXStart;
        	}
        	else {
        		offsetMvFactor = 0.5f;
        		xPosPaiSouth[nPlace] = (int) (nPlace*sXStep+sXStart-offsetMvFactor*sPaiOutH);
        	}
            nPaiInDraw = apiPoker.GetPaiInHand(0)[nPlace];			
            DrawOnePai(canvas, 11, nPaiInDraw, xPosPaiSouth[nPlace], 475);
        }else{
        	offsetMvFactor = 0.0f;
        }
    }

/////////////////////////////////////////////////////////////////////////////////////
//二级组件
    private void DrawOnePai(Canvas canvas, int seat, int orderPai, int dstX, int dstY) {
        // Maps a style and tile to a sheet region and a target box. Styles 10 to 12 use the 45x68
        // own-tile cells with column = tile, row 0 standing and row 1 laid down, and scale their
        // size with the view; 11 doubles it and rises by half a tile. Other styles scale only the
        // position and keep the cell's pixel size. Unknown styles draw nothing.
        switch (seat) {
            case 10:	//own hand
                srcRect.left=orderPai*sPaiH;
                srcRect.right=srcRect.left+sPaiH;
                
                srcRect.top=0;
                srcRect.bottom=srcRect.top+sPaiV;

                // At ratio 1.6, tile 7 copies sheet x 315 to 360 into a box 92 pixels wide.
                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+(int) (ratioH*sPaiOutH);
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+(int) (ratioV*sPaiOutV);
                break;
                
            case 11:	//own hand, enlarged
                srcRect.left=orderPai*sPaiH;
                srcRect.right=srcRect.left+sPaiH;
                
                srcRect.top=0;
                srcRect.bottom=srcRect.top+sPaiV;
                
                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+(int) (ratioH*sPaiOutH*2);
                dstRect.top=(int) (ratioV*dstY-ratioV*sPaiOutV*0.5f);
                dstRect.bottom=dstRect.top+(int) (ratioV*sPaiOutV*2);
                break;
                
            case 12:	//own hand, laid down
                srcRect.left=orderPai*sPaiH;
                srcRect.right=srcRect.left+sPaiH;

                srcRect.top=sPaiV;
                srcRect.bottom=srcRect.top+sPaiV;

                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+(int) (ratioH*sPaiOutH);
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+(int) (ratioV*sPaiOutV);
                break;

            case 16:
            	srcRect.left=orderPai*nPaiH;
                srcRect.right=srcRect.left+nPaiH;              

                srcRect.top=233;
                srcRect.bottom=srcRect.top+nPaiV;

                dstRect.left=(int)(ratioH*dstX);
                dstRect.right=dstRect.left+nPaiH ;
                dstRect.top=(int)(ratioV*dstY);
                dstRect.bottom=dstRect.top+nPaiV;
                
                break;
                
            case 20:
            	srcRect.left=orderPai*wPaiH+1;
                srcRect.right=srcRect.left+wPaiH;

                srcRect.top=166;
                srcRect.bottom=srcRect.top+wPaiV;

                dstRect.left=(int)(ratioH*dstX);
                dstRect.right=dstRect.left+ wPaiH  ;
                dstRect.top=(int)(ratioV*dstY);
                dstRect.bottom=dstRect.top+wPaiV ;

                break;

            // Styles 22, 42 and 54 copy fixed sheet cells and ignore orderPai.
            case 22:	//pai back
            	srcRect.left=1593;
                srcRect.right=srcRect.left+18; 

                srcRect.top=0;
                srcRect.bottom=srcRect.top+wPaiV+11 ;

                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+18;
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+41;
                
                break;

            case 30:
            	srcRect.left=orderPai*nPaiH;
                srcRect.right=srcRect.left+nPaiH;
                
                srcRect.top=196;
                srcRect.bottom=srcRect.top+nPaiV;

                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+nPaiH;
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+nPaiV ;
                break;

            case 40:
            	srcRect.left=orderPai*wPaiH+1;
                srcRect.right=srcRect.left+wPaiH;

                srcRect.top=136;
                srcRect.bottom=srcRect.top+wPaiV;

                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+ wPaiH  ;
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+wPaiV ;

                break;

            case 42: 	//pai back
            	srcRect.left=1575;
                srcRect.right=srcRect.left+18 ;

                srcRect.top=0;
                srcRect.bottom=srcRect.top+41;

                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+  18;
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+41 ;
                
                break;

            case 54:	//wall pai
            	srcRect.left=832;
                srcRect.right=srcRect.left+nPaiH;

                srcRect.top=196;
                srcRect.bottom=srcRect.top+nPaiV;

                dstRect.left=(int) (ratioH*dstX);
                dstRect.right=dstRect.left+nPaiH;
                dstRect.top=(int) (ratioV*dstY);
                dstRect.bottom=dstRect.top+nPaiV;

                break;

            default:      return;
        }

        canvas.drawBitmap(m_paiDC, srcRect, dstRect, mPaint);


    }
    
    private void DrawOneTitle(Canvas canvas, int type, int orderPai, int dstX, int dstY) {
    
    // Button cells are 30 pixels square: style 10 takes row 0 and 20 row 1, drawn twice as big and
    // centred on dstX, so at ratio 1 and dstX 300 the box spans 285 to 345. Style 40 takes
    // 17-pixel icons from sheet y 60, doubled and anchored at dstX.
    int width=30;
    
        switch (type) {
            case 10:    //action button, inactive
                srcRect.left=orderPai*width;
                srcRect.right=srcRect.left+width;

                srcRect.top=0;
                srcRect.bottom=srcRect.top+width;
                dstRect.left=(int)(ratioH*dstX-ratioH*width/2);
                dstRect.right=dstRect.left+(int)(ratioH*width*2);
                dstRect.top=(int)(ratioV*dstY);
                dstRect.bottom=dstRect.top+(int)(ratioV*width*2);
                break;

            case 20:    //action button, active
            	srcRect.left=orderPai*width;
                srcRect.right=srcRect.left+width;

                srcRect.top=width;
                srcRect.bottom=srcRect.top+width;
                dstRect.left=(int)(ratioH*dstX-ratioH*width/2);
                dstRect.right=dstRect.left+(int)(ratioH*width*2);
                dstRect.top=(int)(ratioV*dstY);
                dstRect.bottom=dstRect.top+(int)(ratioV*width*2);
                
                break;

            case 40:    //small icons
            	srcRect.left=orderPai*17;
                srcRect.right=srcRect.left+17;

                srcRect.top=60;
                srcRect.bottom=srcRect.top+17;
                dstRect.left=(int)(ratioH*dstX);
                dstRect.right=dstRect.left+(int)(ratioH*17*2);
                dstRect.top=(int)(ratioV*dstY);
                dstRect.bottom=dstRect.top+(int)(ratioV*17*2);
                
                break;

            default:    return;
        }//switch
        canvas.drawBitmap(m_titleDC, srcRect, dstRect, mPaint);

    }//onetitle

    private void SortWjPai() {
        for (int i = 0; i < 4; i++)
            apiPoker.SortPai(i);
    }

//////////////////////////////////////////////////////////////////////////////////////
////统计单元

//统计函数
    private boolean CheckLiuju() {
        // Ends the hand as a draw once the wall holds 10 tiles or fewer: seat 0 is recorded as
        // winner with type 4, which pays nothing, and play switches to the over state. While more
        // than 10 remain it returns false and changes nothing; callers draw a tile only on false.
        if (apiPoker.ZmGetMajNum() > 10) return false;

       	PlayPaiSound(38,0);

        m_nHuWho = 0;
        m_nHuType = 4;
        m_bOver = true;
        m_bRun=false;
        statemachine=700;
        state_draw = 400;

        invalidate();
        return true;
    }

    // 发牌
    public void OnGameRunning(int nIDEvent) {
        // Each call performs one step of the current phase and sets the next statemachine value
        // itself; nIDEvent is not read.
        switch (statemachine) {        	
	        case 100: 
	        case 150:
	            StartGame();
	            break;
	
	        case 200:
	            state_draw = 100;
	        	invalidate();
	            break;
	            
	        case 300:
			    // Nothing advances while play is stopped, the claim window is open or a gang or
			    // chi is being picked.
			    if (!m_bRun) break;
			    if (m_bwjState || m_bSelect) break;
	            if(m_nOutPai!=-1) {
		            int nWho;
		            // A local discard is held for one call: the first visit sets blTemp and
		            // leaves, the second clears it and goes on. Discards by other seats are scored
		            // at once.
		            if(blTemp || m_nChupaiUser!=0) {
	   		            blTemp = false;
		           	} else {
		           		blTemp = true;
	    		       	break;
		        		}
	
				   	//检查谁可以得牌
		            int[] nMax = new int[1];
		            // Every seat also gets a nearness bonus, so when nobody claims, the seat after
		            // the discarder scores highest; that is how the turn passes.
		            CheckWhoGet();
		            
		            // After a pass or timeout, seat 0's score becomes the discarder's seat number,
		            // 0 to 3, below the 100 needed to reopen the claim window.
		            if(m_nAbandon) {
		                m_nAbandon=false;
		                m_nGoodScore[0]=m_nChupaiUser;
		            }
		            
		            //检查权重
		            nWho = GetMaxWho(nMax);
		            m_nActive = nWho;
		            if (nWho == 0 && nMax[0] >= 100) //local player may claim the pai
		            {
		                // Opens the window: statemachine 600 counts m_nSelectTime down until the
		                // player taps a button or it expires.
		                m_bwjState = true;
		 			   	statemachine=600;
			            invalidate();
		                ajn_SendState(0);
			            break;
		            }
	       		} //if(m_nOutPai!=-1)
            
	            switch (m_nActive) {
		            case 0:
		                // Seat 0 without a new tile draws one, unless CheckLiuju ends the hand
		                // first, then has its claims rechecked and its hand and state sent.
		                if (apiPoker.GetState(0) != 1)
		                {
		                    if (!CheckLiuju())
		                    {
		                        apiPoker.SetNewPai(0,apiPoker.ZmGetPai());

		                        CheckPerson();
	 			                m_nActive = 0;
                       	        m_nOutPai = -1;
                        		 
	                            state_draw = 300;
	                            invalidate();
	                            ajn_SendState(0);
	                            ajn_command(0);
		                    }//checkLiuju
		                }
		                else
		                {// count down; discard the new pai when time is up
		                	m_nWaitTime--;
		                    if (m_nWaitTime < 0) {

		                        m_nOutPai = apiPoker.GetNewPai(0);
		                        // Index 14 discards the new tile; the value actually placed is
		                        // read back from the discard pile, and the turn passes to seat 1.
		                        apiPoker.OutPai(0, 14);
			                    m_nChupaiUser = 0;
			                 
		                        m_nOutPai = apiPoker.GetOutPai(0)[apiPoker.GetOutNum(0) - 1];
		                        m_nActive = 1;
		                        					
		          				PlayPaiSound(m_nOutPai,apiPoker.GetSex(0));  
			                    m_nMousePai=-1;
			                    state_draw=300;
			                    invalidate();
		                        m_nWaitTime = TimeSelect;
		                        ajn_command(0);		                        
		                    }
		                    else
		                    {
			                    state_draw=200;  
				                invalidate();
		                    }
		                }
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
		            default:    break;
	            }//switch m_nActive
	            break;

	        case 600: //个人得牌
	        	// Claim window countdown: on expiry it acts as a pass, setting m_nAbandon and
	        	// returning to statemachine 300.
	        	if (m_bwjState) {
	                m_nSelectTime--;

	                if (m_nSelectTime < 0) {
	                    m_bwjState = false;
	                    m_nAbandon = true;     //上次弃牌状态
	        			m_nSelectTime=TimeSelect;
	                    statemachine=300;
	                }
	            }

            state_draw=200;
            break;

        case 700:
            {
            // Sends one message per call in a cycle: state, then the hands of seats 0, 1, 2 and 3,
            // then state again, for as long as the hand stays over.
            if (m_bOver){
                switch(state_sending)
                {
                    case 0:
                        ajn_SendState(0);
                        state_sending = 1;
                        break;
                    case 1:
                        ajn_command(0);
                        state_sending = 2;
                        break;
                    case 2:
                        ajn_command(1);
                        state_sending = 3;
                        break;
                    case 3:
                        ajn_command(2);
                        state_sending = 4;
                        break;
                    case 4:
                        ajn_command(3);
                        state_sending = 0;
                        break;
                    default:      break;
                }//switch
            }
            }//case 700
        	break;
        case 1300:
			AskRemoteSendPai(playingSeat);
        	break;
        default:      break;
        }
    }

    /////////////////////////////////////////////////////////////////
    ////中层组件

    static int nTemp=0;
    /**
     * Shared across instances: nTemp counts dice frames, blTemp holds a local discard for one
     * step, bRuff marks that DrawSezi has already reset the engine for this roll.
     */
    static boolean blTemp=false;
    static boolean bRuff=false;
    /**
     * Two portraits for the left and right edges; preLoadCards allocates and fills the array and
     * reloadPerson replaces its entries.
     */
    private static Bitmap [] mPokerman=null;

    /**
     * Runs inside onDraw during the dice phase. The first frame resets the engine; each frame
     * draws the wall and countdown and counts; after TimeSezi frames it rolls two dice with a
     * time-seeded Random, records their sum, deals through SetPai and enters statemachine 300.
     * Frames follow the invalidate issued in case 200 of OnGameRunning.
     */
    private void DrawSezi(Canvas canvas) {
        if (m_bCaton) {
            if (!bRuff) {
                apiPoker.NewGame();
                bRuff=true;
                
                DrawPaiQiang(canvas);
                UpdateFrame(canvas);
            }

            DrawPaiQiang(canvas);
            UpdateFrame(canvas);
            nTemp++;
            if(nTemp>=TimeSezi) {
                nTemp=0;

                Random generator = new Random();
                generator.setSeed(System.currentTimeMillis());

                int nFirst   = generator.nextInt(6);
                int nSecond  = generator.nextInt(6);

                // Each die gives 0 to 5, so the sum plus 2 runs from 2 to 12 and the modulo 14
                // never changes it; two fives give 12.
                SetSezi((nFirst + nSecond + 2) % 14);
                
                DrawPaiQiang(canvas);
                UpdateFrame(canvas);
                Sleep(1000);

                m_bRun = true; bRuff=false;
                SetPai(canvas);

                m_bCaton = false; statemachine=300;
            }
        }
    }

    /**
     * Applies the result to the engine: the winner gets nGet and each other seat nRemove, so the
     * four amounts sum to zero, as with type 2's 300 against three times -100. Types other than 1
     * to 3 apply 0 to everyone.
     */
    private void CountFenshu() {
        int nGet = 0;
        int nRemove = 0;

        switch (m_nHuType) {
            case 1:
                nGet = 150;
                nRemove = -50;
                break;

            case 2:
                nGet = 300;
                nRemove = -100;
                break;

            case 3:	
                nGet = 450;
                nRemove = -150;
                break;

            default:        break;
        }//switch

        for (int i = 0; i < 4; i++) {
	        if (i == m_nHuWho) {
	            apiPoker.SetFenshu(i, nGet);
	        }
	        else {
	            apiPoker.SetFenshu(i, nRemove);
	        }
        }
        m_playtimes++;
        if( m_playtimes > 10000 ) m_playtimes = 0;
    }

    /**
     * Plays one step for a computer seat. Holding a new tile, it wins, gangs or discards by
     * CmpThink's answer. Without one, it acts on its m_nGoodScore: 1000 and up wins on the
     * discard, 800 gangs it, 500 pengs it, 100 to 499 chis it, and below 100 it draws from the
     * wall.
     */
    private void CmpActive(int nWho)
    {
        if(apiPoker.GetState(nWho)==1)
        {
            int ret= CmpThink(nWho);
            if(ret==1000) //self-drawn win
            {
                m_nHuWho=nWho;
                m_nHuType=2;
                m_nMousePai=-1;
                CountFenshu();

                m_bOver = true;
                m_bRun = false;
                m_nZhuang=(m_nZhuang+1)%4;
                m_nOutPai=-1;
                                
                PlayPaiSound(37, apiPoker.GetSex(nWho));   
                Sleep(200);
                statemachine=700;
                state_draw=400;
				invalidate();
            }
            else if(ret<0)     //self gang
            {
                PlayPaiSound(36, apiPoker.GetSex(nWho));
                // Adds 100 back to recover the tile value, then takes a replacement from the gang
                // end of the wall.
                apiPoker.SetGang(nWho, ret+100);
                apiPoker.SetNewPai(nWho, apiPoker.ZmGetGangPai());
    	        m_nActive = nWho;
	            state_draw = 330;
    	        invalidate();
            }
            else if (ret >= 0&&ret<=34)  //discard
            { 
                // The remote seat's discard is not chosen here: statemachine 1300 passes the
                // choice to AskRemoteSendPai and its hand is sent.
                if(playingSeat==nWho)
                {
                    statemachine = 1300;
                    ajn_command(nWho);
                }
                else{
	                apiPoker.CmpOutPai(nWho, ret);
	                m_nChupaiUser=nWho;
	
	                m_nOutPai = ret;
	    			PlayPaiSound(m_nOutPai,apiPoker.GetSex(nWho));  
	                state_draw=340;
	                invalidate();
	                ajn_command(nWho);
                }//else
            }	            
        }
        else {
            if(m_nGoodScore[nWho]>=1000) {	//win on discard
                m_nHuWho = nWho;
                m_nHuType = 1;                
                m_nMousePai=-1;
                
                CountFenshu();
                // The claimed discard moves from the discarder's pile into the winner's new-tile
                // slot.
                apiPoker.SetNewPai(nWho, m_nOutPai);
                apiPoker.RemoveOutPai(m_nChupaiUser);

                m_bOver = true;
                m_bRun = false;
                m_nZhuang=(m_nZhuang+1)%4;
                
                PlayPaiSound(37, apiPoker.GetSex(nWho));   
                Sleep(200);
				statemachine=700;
				state_draw=400;
				invalidate();
            }
            else if(m_nGoodScore[nWho]>=800) {	//gang
                PlayPaiSound(36, apiPoker.GetSex(nWho));
                apiPoker.SetGang(nWho, m_nOutPai);
                apiPoker.SetNewPai(nWho, apiPoker.ZmGetGangPai());
                apiPoker.RemoveOutPai(m_nChupaiUser);

                m_nOutPai = -1;
                m_nActive = nWho;
                state_draw=300;
                invalidate();
            }
            else if(m_nGoodScore[nWho]>=500) {	 //peng pai
                PlayPaiSound(35, apiPoker.GetSex(nWho));
                apiPoker.SetPeng(nWho);

                apiPoker.RemoveOutPai(m_nChupaiUser);
                m_nOutPai = -1;
                m_nActive = nWho;
 				state_draw=300;
		        invalidate();
            }
            else if(m_nGoodScore[nWho]>=100) {	//chi 100~300
                PlayPaiSound(34, apiPoker.GetSex(nWho));
                apiPoker.RemoveOutPai(m_nChupaiUser);
                m_nOutPai = -1;

                // The score band gives the chi shape passed to SetChi: 300 and up 2, 200 and up 1,
                // otherwise 0; a score of 203 gives shape 1.
                if(m_nGoodScore[nWho]>=300) {
                    apiPoker.SetChi(nWho, 2);
                }
                else if(m_nGoodScore[nWho]>=200) {
                    apiPoker.SetChi(nWho, 1);
                }
                else {
                    apiPoker.SetChi(nWho, 0);
                }

                m_nActive = nWho;
    			state_draw=300;
				invalidate();
            }

            // CheckLiuju runs only when the seat would draw, so a claim never ends the hand as a
            // draw.
            if((m_nGoodScore[nWho])<100&&!CheckLiuju())
            {	//draw a new pai
                apiPoker.SetNewPai(nWho, apiPoker.ZmGetPai());
                m_nActive = nWho;
                CheckPerson();

                m_nOutPai=-1;
            	state_draw=330;
    			invalidate();
            }
        }
    }//CmpActive

    /**
     * Turn step for a remote seat: without a new tile it draws one, unless the hand ends as a
     * draw, and sends its hand; holding one it counts m_nWaitTime down on each call, sending the
     * time left, and on expiry discards the new tile and passes to the next seat.
     */
    public void CmpActiveRemote(int nWho) {
        if(apiPoker.GetState(nWho)!=1) {
            if (!CheckLiuju()) {
                apiPoker.SetNewPai(nWho, apiPoker.ZmGetPai());
                CheckPerson();
                m_nActive = nWho;
                
                m_nOutPai = -1;
                
	            state_draw=1300; //Ask player
				invalidate();  
                ajn_command(nWho);
            }
        }
        else
        {
        	m_nWaitTime--;
            if (m_nWaitTime < 0) {
                m_nOutPai = apiPoker.GetNewPai(nWho);
                apiPoker.OutPai(nWho, 14); //discard the new pai
                m_nChupaiUser = nWho;
                m_nOutPai = apiPoker.GetOutPai(nWho)[apiPoker.GetOutNum(nWho) - 1];
                m_nActive = (nWho + 1) % 4;
				PlayPaiSound(m_nOutPai,apiPoker.GetSex(nWho));  
                m_nMousePai=-1;
                state_draw=1300;
	            invalidate();
                m_nWaitTime = TimeSelect;

                ajn_command(nWho);
            }
            else{
                ajn_comSendOutTime(nWho);
                
                state_draw=1200;
                invalidate();
            }			
        }//else
    }
    
    /**
     * Step for statemachine 1300. Without a new tile the seat runs as a computer seat through
     * CmpActive; holding one it waits for the remote player, reporting the time left, and on
     * expiry discards the new tile itself and returns to statemachine 300.
     */
    public void AskRemoteSendPai(int nWho) {
        if(apiPoker.GetState(nWho)!=1) {
        	CmpActive(nWho);
        }
        else
        {
            m_nWaitTime--;
            if (m_nWaitTime < 0) {
                m_nOutPai = apiPoker.GetNewPai(nWho);
                apiPoker.OutPai(nWho, 14); //discard the new pai
                m_nChupaiUser = nWho;
                m_nOutPai = apiPoker.GetOutPai(nWho)[apiPoker.GetOutNum(nWho) - 1];
                m_nActive = (nWho + 1) % 4;
				PlayPaiSound(m_nOutPai,apiPoker.GetSex(nWho));  
                m_nMousePai=-1;
                state_draw=1300;
	            invalidate();
                
                m_nWaitTime = TimeSelect;

                ajn_command(nWho);
                statemachine=300; //back to normal case
            }
            else{
                ajn_comSendOutTime(nWho);
                state_draw=1200;
                invalidate();
            }			
        }//else
    }

    /**
     * Returns the seat, other than the discarder, with the highest claim score and writes that
     * score into nMaxScore[0]. Ties keep the lower seat, and with all scores 0 it returns seat 0
     * with 0; scores 1, 3 and 501 for seats 0, 2 and 3, with seat 1 discarding, pick seat 3.
     */
    private int GetMaxWho(int[] nMaxScore)
    {
        int nSign=0;
    	
        nMaxScore[0]=0;

        for(int i=0;i<4;i++) {
            if (i != m_nChupaiUser &&
            	m_nGoodScore[i] >nMaxScore[0])
            {
                nSign = i;
                nMaxScore[0] = m_nGoodScore[i];
            }   //if
        }   //for

        return nSign;
    }

    /**
     * Recomputes seat 0's claims on m_nOutPai: win always, chi only from seat 3, self gang while
     * holding a new tile, otherwise gang and peng on the discard. It also refreshes and sends the
     * remote seat's claims, and returns whether seat 0 has any.
     */
    private boolean CheckPerson()
    {
        ChangBoolFalse();
        
        apiPoker.SetOutPai(0, m_nOutPai);
        m_bHu=apiPoker.ThinkHupai(0)>0;

        if (m_nChupaiUser==3)
            m_bChi=apiPoker.CheckEat(0)>0;

	    if (apiPoker.GetState(0) == 1)
	        m_bGang=apiPoker.CheckGangSelf(0)>0;
	    else
	    {
	        int [] iPeng = new int[1]; 
	        m_bGang=apiPoker.CheckGang(0,iPeng)>0	;
	        m_bPeng = iPeng[0] > 0;
	    }
	    
        CheckPersonRemote(playingSeat);
		return m_bChi||m_bHu||m_bPeng||m_bGang;
    }
    
    /**
     * Same checks for another seat; chi is allowed only from the seat before it, so for seat 2
     * only from seat 1. The result is sent at once through ajn_comSendOutOper.
     */
    private boolean CheckPersonRemote(int nWho)
    {
	    m_bHuRemote[nWho]  =false;
	    m_bPengRemote[nWho]=false;
	    m_bChiRemote[nWho] =false;
	    m_bGangRemote[nWho]=false;
	    	    
	    apiPoker.SetOutPai(nWho, m_nOutPai);
	    m_bHuRemote[nWho]=apiPoker.ThinkHupai(nWho)>0;
	
	    if (m_nChupaiUser==(nWho-1+4)%4)  //chi only from the previous seat
	        m_bChiRemote[nWho]=apiPoker.CheckEat(nWho)>0;
	    
	    if(apiPoker.GetState(nWho) == 1)
	        m_bGangRemote[nWho]=apiPoker.CheckGangSelf(nWho)>0;
	    else
	    {
	        int [] iPeng = new int[1]; 
	        m_bGangRemote[nWho]=apiPoker.CheckGang(nWho,iPeng)>0;
	        m_bPengRemote[nWho] = iPeng[0] > 0;
	    }
	    
	    ajn_comSendOutOper(nWho);
		return m_bChiRemote[nWho]||m_bHuRemote[nWho]||m_bPengRemote[nWho]||m_bGangRemote[nWho];
    }

    //hit test of the title buttons, action buttons and own pais
    private void MoveTitle(Point point)
    {
	    // Checks in turn the corner icons in screen pixels, the lit button boxes and the
	    // always-active pass box in design units, then own tiles below design y 350 by their
	    // xPosPaiSouth spans. Hovering the same target again returns early; a change triggers one
	    // redraw through m_nFirst.
	    boolean blFind=false;

    	// The 50-pixel corner zones are not scaled with the view.
    	if (point.x < 50 && point.y < 50) {
	        if (m_nMousePai == TITLE_CLOSE)	{

                return;
	        }
	
	        m_nMousePai = TITLE_CLOSE;
	        blFind=true;
    	}
    	
        if (point.x > scrnH - 50 && point.y < 50) {
            if (m_nMousePai== TITLE_MIN) {
                return;
            }
            
            m_nMousePai = TITLE_MIN;
            blFind=true;
        }

	    //on game running
	    if (m_bRun && !blFind)
	    {
	        if(m_bGang&&
	            ratioH*500<point.x&&
	            ratioH*600>point.x&&
	            ratioV*200<point.y&&
	            ratioV*300>point.y)
	        {
	            if (m_nMousePai==TITLE_GANG)
	            {
	                return;
	            }
	
	            m_nMousePai=TITLE_GANG;
	            blFind=true;
	        }
	
	        if(m_bHu&&
	            ratioH*300<point.x&&
	            ratioH*400>point.x&&
	            ratioV*300<point.y&&
	            ratioV*400>point.y)
	            {
	                if (m_nMousePai==TITLE_HU)
	                {
	                    return;
	                }
	
	                m_nMousePai=TITLE_HU;
	                blFind=true;
	            }
	
	        if(m_bChi&&
	            ratioH*300<point.x&&
	            ratioH*400>point.x&&
	            ratioV*200<point.y&&
	            ratioV*300>point.y)
	    {
	        if (m_nMousePai==TITLE_EAT)
	        {
	            return;
	        }
	
	        m_nMousePai=TITLE_EAT;
	        blFind=true;
	    }
	
	    if(m_bPeng&&
	        ratioH*400<point.x&&
	        ratioH*500>point.x&&
	        ratioV*200<point.y&&
	        ratioV*300>point.y)
	        {
	            if (m_nMousePai==TITLE_PENG)
	            {
	                return;
	            }
	
	            m_nMousePai=TITLE_PENG;
	            blFind=true;
	        }
	
	    if(ratioH*500<point.x&&
	        ratioH*600>point.x&&
	        ratioV*300<point.y&&
	        ratioV*400>point.y)
	    {
	        if (m_nMousePai==TITLE_GUO)
	        {
	            return;
	        }
	
	        m_nMousePai=TITLE_GUO;
	        blFind=true;
	    }
	    
	        if (point.y>350*ratioV&&!blFind)
	        {    	     	
                // A slot owns the span from its x to the next slot's x, so slot 12 ends at
                // xPosPaiSouth[13], the new tile's x; beyond that the point counts as the new tile
                // only while one is held.
                for (int i=apiPoker.GetPaiStart(0); i < 13 ;i++) {

                    if(point.x>=xPosPaiSouth[i]*ratioH &&
                    	point.x< xPosPaiSouth[i+1]*ratioH)
                    {
                        m_nMousePai=i;
                        blFind=true;
                        break;
                    }
                }
		                
	            if(!blFind&&
	                (point.x>=xPosPaiSouth[13]*ratioH)) {
		                if(apiPoker.GetState(0)==1) {
			                m_nMousePai=14;
			                blFind=true;
		            	    }
	            }
	        }            
	    }

	    /////////////////
	    if(!blFind)
	    {
	        m_nMousePai=-1;
	    }
	
	    if (m_nFirst!=m_nMousePai)
	    {
	        invalidate();
	        m_nFirst=m_nMousePai;
	    }
    }//MoveTitle

/////////////////////////////////////////////////////////////////////////////
    private void OnMouseMove(int nFlags, Point point)
    {
        if (m_bCaton) return;

        MoveTitle(point);
    }

    private boolean OnSetCursor()
    {
        return false;
    }

    /**
     * Acts on the hovered action button. Any button restarts the claim timer and returns to
     * statemachine 300. Gang on a discard takes it and draws a replacement; a self gang with one
     * candidate happens at once, with several it enters selection mode. Win ends the hand as a
     * discard win when a discard is pending, else as self-drawn. Chi, peng and pass apply only
     * inside the claim window.
     */
    private void OnClickTitle(Point point)
    {
        if (m_nMousePai==TITLE_PENG||
            m_nMousePai==TITLE_EAT ||
            m_nMousePai==TITLE_GANG||
            m_nMousePai==TITLE_HU  ||
            m_nMousePai==TITLE_GUO) {
            ChangBoolFalse();
            m_nSelectTime = TimeSelect;
        	statemachine=300;
        }
      
        if(m_nMousePai==TITLE_GANG) {
            if(apiPoker.GetState(0)!=1)     //gang on another player's discard
            {
            	m_bwjState=false;
                apiPoker.RemoveOutPai(m_nChupaiUser);
                apiPoker.SetGang(0, m_nOutPai);
                
                PlayPaiSound(36,apiPoker.GetSex(0));
                m_nActive = 0;
                m_nOutPai = -1;

                //ZM
                apiPoker.SetNewPai(0,apiPoker.ZmGetGangPai());
                CheckPerson();
                
                state_draw=300;
                
	            invalidate();
            }
            else {
                if (apiPoker.ArrGangGetSize() == 1) {
	                m_bwjState=false;
                    apiPoker.SetGang(0,apiPoker.ArrGangGetAt(0));

                    PlayPaiSound(36,apiPoker.GetSex(0));                    
                    m_nActive =0;

                    apiPoker.SetNewPai(0,apiPoker.ZmGetGangPai());

                    CheckPerson();
                    
                    state_draw=300;
                    invalidate();
                }
                else {
        	       m_bwjState=false;
        	       m_nActive =0;
	               m_bSelect=true;
                   
	               state_draw=200;
			       invalidate();
                }
            }
        }

        if(m_nMousePai==TITLE_HU) {
        	m_bwjState=false;

            PlayPaiSound(37,apiPoker.GetSex(0));  
            Sleep(200);
            
            m_nHuWho=0;          
            // A pending discard means a win on it: the tile moves from the discarder's pile into
            // seat 0's new-tile slot before scoring.
            if(m_nOutPai==-1) 
	            m_nHuType=2;
            else {
                m_nHuType=1;
                apiPoker.RemoveOutPai(m_nChupaiUser);
                apiPoker.SetNewPai(0, m_nOutPai);
            }

            CountFenshu();		

            m_bOver = true;
            m_bRun = false;              

            m_nOutPai = -1;
            m_nZhuang=(m_nZhuang+1)%4;            
        	statemachine=700; 
            state_draw=400;
            invalidate();
        }

        if(m_bwjState)
        {
            if(m_nMousePai==TITLE_EAT) {
		        m_bwjState=false;

                // With exactly one pair the chi shape follows from the pair's first tile: discard
                // minus 2 gives 2, minus 1 gives 1, otherwise 0. For discard 5, a first tile 3
                // gives 2 and 6 gives 0.
                if(apiPoker.ArrEatGetSize()==2) {
                    int nType=0;
                    if(apiPoker.GetPaiInHand(0)[apiPoker.ArrEatGetAt(0)]==(m_nOutPai-2)) {
                        nType=2;
                    }
                    else if(apiPoker.GetPaiInHand(0)[apiPoker.ArrEatGetAt(0)]==(m_nOutPai-1)) {
                        nType=1;
                    }
                    else {
                        nType=0;
                    }
                    
                    PlayPaiSound(34,apiPoker.GetSex(0));                    
                    apiPoker.SetChi(0,nType);

                    m_nActive =0;
                    m_nOutPai = -1;
                    // Takes from seat 3's pile, the only seat CheckPerson allows chi from.
                    apiPoker.RemoveOutPai(3);
                    
                    state_draw=300;
	            	invalidate();
                }//ArrEatGetSize==2
                else if(apiPoker.ArrEatGetSize()>2) {
                    // More than one pair: selection mode lets the next hover pick the pair and the
                    // next release complete the chi.
                    m_bwjState=false;
                    ChangBoolFalse();

                    m_nActive = 0;
                    m_bSelect = true;
		            invalidate();
                }
            }//eat

            if(m_nMousePai==TITLE_PENG) {
		        m_bwjState=false;

                apiPoker.SetPeng(0);
                apiPoker.RemoveOutPai(m_nChupaiUser);
                
                m_nOutPai = -1;
                m_nActive = 0;
                PlayPaiSound(35,apiPoker.GetSex(0));
                state_draw=300;
	            invalidate();
            }

            // The pass leaves m_nAbandon set, so the next claim check drops seat 0's score below
            // the claim threshold.
            if(m_nMousePai==TITLE_GUO) {
                m_bwjState=false;
                m_nAbandon=true;     //上次弃牌状态
                m_nSelectTime=TimeSelect;
            }
        }//(m_bwjState)
    }
    
    /**
     * Handles a release on the target MoveTitle stored. Corner icons toggle the score views, start
     * the next hand or capture the screen; during local play it applies buttons, finishes a
     * pending gang or chi selection and returns, or else discards the hovered tile when seat 0
     * holds a new one.
     */
    private void OnLButtonUp(int nFlags, Point point) {
        m_bHandDown=false;
        
	    if (m_nMousePai == TITLE_MIN)
	    {
	    	// After the hand the top-right icon switches between the result screen 400 and the
	    	// score panel 464; during play it shows the scores for two frames.
	    	if(statemachine==700){
		        if (state_draw==400) state_draw=464;
		        else
		        if(state_draw==464) state_draw=400;
		        
		        invalidate();        
		        return;
    		}
    		showFen = 2;
	    }
	    else if (m_nMousePai == TITLE_CLOSE)
	    {
	    	if (m_bOver) {
	            ContinueGame();
	    	} 
	    	else{ 
            // Before the hand ends the top-left icon captures the root view and writes it as PNG
            // to external storage, then plays a sound; failures are printed and otherwise ignored.
            Bitmap bbicon = shot();

            //saving Bitmap image on SD card
            try {  
                String dir = Environment.getExternalStorageDirectory().toString();  
                File   file = new File(dir, "majbeauty.png");  
                FileOutputStream outStream = new FileOutputStream(file);  
                bbicon.compress(Bitmap.CompressFormat.PNG, 100, outStream);  

                outStream.flush();  
                outStream.close();  

                sndPool.play(sndOut[1], 1, 1, 0, 0, 1);
            }   
            catch (Exception e) {  
                e.printStackTrace();    
            }//try-catch                    	
	    	}
	    }

        // m_nTitle 3 before a game turns on the dice phase, and 4 after a hand returns to the
        // start state.
        if(m_bStart&&m_nTitle==3)
        {           
            m_bCaton=true;
            m_bStart=false;
        }
        else if(m_bOver&&m_nTitle==4)
        {
            m_bStart=true;
            m_bOver=false;
            m_bRun = false;
        }
        else
        {
        // state_draw 1200 and above mark a remote seat's turn, so local taps are not applied then.
        if (m_bRun&&state_draw<1200) //remote display states are 1200 and above
        {
            OnClickTitle(point);
            if (m_bSelect)
            {
                if (apiPoker.GetState(0)==1)
                {
                    if (m_nSelectGang!=-1)
                    {
                        m_bSelect=false;                        
                        PlayPaiSound(36,apiPoker.GetSex(0));
                        apiPoker.SetGang(0,m_nSelectGang);
                        apiPoker.SetNewPai(0,apiPoker.ZmGetGangPai());
                        m_nActive =0;
                        m_nSelectGang=-1;
                        m_nMousePai=-1;
                        invalidate();
                    }
                    // Returns even when no candidate was chosen, so a tap in selection mode never
                    // discards.
                    return;
                }
                else
                {
                    if (m_nSelectEat!=-1)
                    { 
                        PlayPaiSound(34,apiPoker.GetSex(0));                        
                        m_bSelect=false;
                        int type=-1;
                        if(m_nOutPai-2==m_nSelectEat) {
                                type=2;
                        }
                        else if(m_nOutPai-1==m_nSelectEat) {
                                type=1;
                        }
                        else {
                                type=0;
                        }
                        
                        apiPoker.SetChi(0,type);
                        
                        apiPoker.RemoveOutPai(m_nChupaiUser);
                        m_nActive  = 0;
                        m_nOutPai =-1;
                        m_nSelectEat=-1;
                        state_draw=300;
                        m_nMousePai=-1;
                        invalidate();
                    }
                    return;
                }
            }
            
            else //! m_bSelect
            {          
            	// Outside selection mode each local tap broadcasts the current state.
            	ajn_SendState(0); 
            }
        }

        {
        //discard the touched pai
        if (m_bRun && m_nMousePai != -1&&m_nMousePai<100) {
            // Discarding needs a held new tile; m_nMousePai 14 discards that tile and 0 to 12 a
            // hand slot. The discard is read back from the pile and broadcast, and the wait timer
            // is reset.
            if (apiPoker.GetState(0) == 1) {
                apiPoker.OutPai(0, m_nMousePai);
                
                m_nWaitTime = TimeSelect;
                m_nOutPai = apiPoker.GetOutPai(0)[apiPoker.GetOutNum(0) - 1];
                ChangBoolFalse();
                m_nChupaiUser = 0;
                
                PlayPaiSound(m_nOutPai, apiPoker.GetSex(0));
                m_nMousePai = -1;
                state_draw = 300;
                invalidate();
                ajn_command(0);
                ajn_SendState(0); 
            }        	
        }//if m_bRun
        }
        }
    }//OnLButtonUp
    /**
     * Applies a tap forwarded for a remote seat at hand position nPlace: completes a pending gang
     * or chi while in remote mode, or else discards that position if the seat holds a new tile and
     * returns to statemachine 300.
     */
    public void OnLButtonUpRemote(int seat, int nPlace)
    {    	
    	m_nMousePai = nPlace;
    	
        if (m_bRun&&state_draw>=1200&&m_bSelect)
        {
            if (apiPoker.GetState(seat)==1)
            {
                if (m_nSelectGang!=-1)
                {
                    m_bSelect=false;
                    PlayPaiSound(36,apiPoker.GetSex(seat));
                    apiPoker.SetGang(seat,m_nSelectGang);
                    apiPoker.SetNewPai(seat,apiPoker.ZmGetGangPai());
                    m_nActive =seat;
                    m_nSelectGang=-1;
                    m_nMousePai=-1;
                    invalidate();
                }
            }
            else
            {
                if (m_nSelectEat!=-1)
                { 
                    PlayPaiSound(34,apiPoker.GetSex(seat));
                    m_bSelect=false;
                    int type=-1;
                    if(m_nOutPai-2==m_nSelectEat) {
                            type=2;
                    }
                    else if(m_nOutPai-1==m_nSelectEat) {
                            type=1;
                    }
                    else {
                            type=0;
                    }
                    
                    apiPoker.SetChi(seat,type);
                    
                    apiPoker.RemoveOutPai(m_nChupaiUser);
                    m_nActive  = seat;
                    m_nOutPai =-1;
                    m_nSelectEat=-1;
                    state_draw=300;
                    m_nMousePai=-1;
                    invalidate();
                }
            }
        }
        
       else
       if (m_bRun&&m_nMousePai != -1&&m_nMousePai<100) {
    	    if (apiPoker.GetState(seat) == 1) {
                apiPoker.OutPai(seat, m_nMousePai);
                m_nWaitTime = TimeSelect;
                m_nOutPai = apiPoker.GetOutPai(seat)[apiPoker.GetOutNum(seat) - 1];
                ChangBoolFalse();
                m_nChupaiUser = seat;
                
                PlayPaiSound(m_nOutPai, apiPoker.GetSex(seat));
                m_nMousePai = -1;
                state_draw = 300;
                invalidate();
                ajn_command(seat);
                statemachine=300;
    	    }
       }
    }//OnLButtonUpRemote

    /////////////////////////////////////////////////////////////////
    ////底层组件
    private void ChangBoolFalse() {
        m_bHu   =false;
        m_bChi  = false;
        m_bPeng = false;
        m_bGang = false;
    }

    //score every seat for the current discard: hu 1000, gang/peng 500+, chi 100+, nearer seats first
    private void CheckWhoGet()
    {
        // Seats 1 to 3 are scored by CheckNeedGet and seat 0 from CheckPerson's flags. Going round
        // from the discarder, the other three seats get bonuses 3, 2 and 1; with seat 1 discarding
        // and seat 3 able to peng, seat 2 scores 3, seat 3 scores 502 and seat 0 scores 1.
        int[] a=new int[4];

        for(int i=0;i<4;i++) {
        	m_nGoodScore[i]=0;

            if(i!=0) {
                a[i]=CheckNeedGet(i,m_nOutPai);
            }
        }

        // Also stores m_nOutPai in seat 0's engine slot before its flags are computed.
        CheckPerson();

        int i=m_nChupaiUser;
        int k=3;

        for(int j=0;j<3;j++,k--) {
            if(++i>3) {
                i=0;
                if(m_bHu) {
                    m_nGoodScore[i]=k+1000;
                }
                else if(m_bPeng||m_bGang) {
                    m_nGoodScore[i]=k+500;
                }
                else if(m_bChi) {
                    m_nGoodScore[i]=k+100;
                }
                else {
                    m_nGoodScore[i]=k;
                }
            }
            else {
                m_nGoodScore[i]=a[i]+k;
            }
        }
    }

    /**
     * Scores a discard for a computer seat: 1000 if it completes a win; 800 if a gang on it keeps
     * the hand within 300 of the baseline; otherwise, if adding it lifts GetMaxScore more than 150
     * above the baseline and GetBadly would not throw it straight back, 500 for a matching pair in
     * GetGoodTeam's group, or 100, 200 or 300 for chi when the discarder sits just before.
     * Anything else gives 0.
     */
    private int CheckNeedGet(int nWho, int pai)
    {
        int i=0;
        int[] a=new int[14];
        
        apiPoker.SetOutPai(nWho, pai);
        int k=0;
        int nStar =apiPoker.GetPaiStart(nWho);
        if(apiPoker.ThinkHupai(nWho)>0) //发财哟
            {i=1000;}
        else
        {
            int [] bPeng = new int[1];
            if(apiPoker.CheckGang(nWho,bPeng)>0)
            {
                k=0;
                // Concealed tiles without any copy of the discard; their count k may be below 13 -
                // nStar.
                for(int p=0;p<13-nStar;p++) {
                    if(apiPoker.GetPaiInHand(nWho)[p+nStar]!=pai)
                    {
                        a[k]=apiPoker.GetPaiInHand(nWho)[p+nStar];
                        k++;
                    }
                }              
                apiPoker.SetMjPaiArray(a,k);
                                           
                if(apiPoker.GetMaxScore()>=(m_nCmpGoodScore[nWho]-300))
                {
                    return 800;
                }
                k=0;
            }
            for(int p=0;p<13-nStar;p++) {
                a[p]=apiPoker.GetPaiInHand(nWho)[p+nStar];
            }
            
            a[13-nStar]=pai;
            apiPoker.SetMjPaiArray(a,14-nStar);

            int ret = apiPoker.GetBadly();
            int [] pai1 = new int[1];
            int [] pai2 = new int[1];
            int [] pai3 = new int[1];

            if(ret!=pai&&apiPoker.GetMaxScore()>(m_nCmpGoodScore[nWho]+150))
            {
                apiPoker.GetGoodTeam(pai1,pai2,pai3);

                if(pai1[0]==pai2[0]) return 500;

                int prev = nWho - 1;
                if(prev<0) prev= 3;
                // The chi score records where the discard falls in the group: first tile 100,
                // second 200, third 300.
                if(m_nChupaiUser==prev) {
                    if(pai1[0]==pai) i=100;
                    else if(pai2[0]==pai) i=200;
                    else i=300;
                }
            }
        }

        return i;
    }

    private void Sleep(int nn) {
    }

    /**
     * Sound ids from LoadCards: sndPai for tiles and claim calls, sndOut for effects, of which
     * index 1 plays after a screen capture.
     */
    private int [] sndPai; 
    private int [] sndOut;
    /**
     * Loads every sound and both sprite sheets and reloads the portraits; InitGame calls it at
     * each game start, and it returns true in every case.
     */
    private boolean LoadCards() {
        sndOut=new int[3];
        
        sndOut[0]=sndPool.load(activity, R.raw.getdown, 1);
        sndOut[1]=sndPool.load(activity, R.raw.getup, 1);
        sndOut[2]=sndPool.load(activity, R.raw.buyao, 1);
        
        // Slots 0..38 and 39..77 hold the two sound banks. sndPai has 78 entries.
        sndPai=new int[78];
        sndPai[0]=sndPool.load(activity, R.raw.snd100, 1);
        sndPai[1]=sndPool.load(activity, R.raw.snd101, 1);
        sndPai[2]=sndPool.load(activity, R.raw.snd102, 1);
        sndPai[3]=sndPool.load(activity, R.raw.snd103, 1);
        sndPai[4]=sndPool.load(activity, R.raw.snd104, 1);
        sndPai[5]=sndPool.load(activity, R.raw.snd105, 1);
        sndPai[6]=sndPool.load(activity, R.raw.snd106, 1);
        sndPai[7]=sndPool.load(activity, R.raw.snd107, 1);
        sndPai[8]=sndPool.load(activity, R.raw.snd108, 1);
        sndPai[9]=sndPool.load(activity, R.raw.snd109, 1);
        sndPai[10]=sndPool.load(activity, R.raw.snd110, 1);
        sndPai[11]=sndPool.load(activity, R.raw.snd111, 1);
        sndPai[12]=sndPool.load(activity, R.raw.snd112, 1);
        sndPai[13]=sndPool.load(activity, R.raw.snd113, 1);
        sndPai[14]=sndPool.load(activity, R.raw.snd114, 1);
        sndPai[15]=sndPool.load(activity, R.raw.snd115, 1);
        sndPai[16]=sndPool.load(activity, R.raw.snd116, 1);
        sndPai[17]=sndPool.load(activity, R.raw.snd117, 1);
        sndPai[18]=sndPool.load(activity, R.raw.snd118, 1);
        sndPai[19]=sndPool.load(activity, R.raw.snd119, 1);
        sndPai[20]=sndPool.load(activity, R.raw.snd120, 1);
        sndPai[21]=sndPool.load(activity, R.raw.snd121, 1);
        sndPai[22]=sndPool.load(activity, R.raw.snd122, 1);
        sndPai[23]=sndPool.load(activity, R.raw.snd123, 1);
        sndPai[24]=sndPool.load(activity, R.raw.snd124, 1);
        sndPai[25]=sndPool.load(activity, R.raw.snd125, 1);
        sndPai[26]=sndPool.load(activity, R.raw.snd126, 1);
        sndPai[27]=sndPool.load(activity, R.raw.snd127, 1);
        sndPai[28]=sndPool.load(activity, R.raw.snd128, 1);
        sndPai[29]=sndPool.load(activity, R.raw.snd129, 1);
        sndPai[30]=sndPool.load(activity, R.raw.snd130, 1);
        sndPai[31]=sndPool.load(activity, R.raw.snd131, 1);
        sndPai[32]=sndPool.load(activity, R.raw.snd132, 1);
        sndPai[33]=sndPool.load(activity, R.raw.snd133, 1);
        sndPai[34]=sndPool.load(activity, R.raw.snd134, 1);
        sndPai[35]=sndPool.load(activity, R.raw.snd135, 1);
        sndPai[36]=sndPool.load(activity, R.raw.snd136, 1);
        sndPai[37]=sndPool.load(activity, R.raw.snd137, 1);
        sndPai[38]=sndPool.load(activity, R.raw.snd138, 1);
        
        sndPai[39]=sndPool.load(activity, R.raw.snd200, 1);
        sndPai[40]=sndPool.load(activity, R.raw.snd201, 1);
        sndPai[41]=sndPool.load(activity, R.raw.snd202, 1);
        sndPai[42]=sndPool.load(activity, R.raw.snd203, 1);
        sndPai[43]=sndPool.load(activity, R.raw.snd204, 1);
        sndPai[44]=sndPool.load(activity, R.raw.snd205, 1);
        sndPai[45]=sndPool.load(activity, R.raw.snd206, 1);
        sndPai[46]=sndPool.load(activity, R.raw.snd207, 1);
        sndPai[47]=sndPool.load(activity, R.raw.snd208, 1);
        sndPai[48]=sndPool.load(activity, R.raw.snd209, 1);
        sndPai[49]=sndPool.load(activity, R.raw.snd210, 1);
        sndPai[50]=sndPool.load(activity, R.raw.snd211, 1);
        sndPai[51]=sndPool.load(activity, R.raw.snd212, 1);
        sndPai[52]=sndPool.load(activity, R.raw.snd213, 1);
        sndPai[53]=sndPool.load(activity, R.raw.snd214, 1);
        sndPai[54]=sndPool.load(activity, R.raw.snd215, 1);
        sndPai[55]=sndPool.load(activity, R.raw.snd216, 1);
        sndPai[56]=sndPool.load(activity, R.raw.snd217, 1);
        sndPai[57]=sndPool.load(activity, R.raw.snd218, 1);
        sndPai[58]=sndPool.load(activity, R.raw.snd219, 1);
        sndPai[59]=sndPool.load(activity, R.raw.snd220, 1);
        sndPai[60]=sndPool.load(activity, R.raw.snd221, 1);
        sndPai[61]=sndPool.load(activity, R.raw.snd222, 1);
        sndPai[62]=sndPool.load(activity, R.raw.snd223, 1);
        sndPai[63]=sndPool.load(activity, R.raw.snd224, 1);
        sndPai[64]=sndPool.load(activity, R.raw.snd225, 1);
        sndPai[65]=sndPool.load(activity, R.raw.snd226, 1);
        sndPai[66]=sndPool.load(activity, R.raw.snd227, 1);
        sndPai[67]=sndPool.load(activity, R.raw.snd228, 1);
        sndPai[68]=sndPool.load(activity, R.raw.snd229, 1);
        sndPai[69]=sndPool.load(activity, R.raw.snd230, 1);
        sndPai[70]=sndPool.load(activity, R.raw.snd231, 1);
        sndPai[71]=sndPool.load(activity, R.raw.snd232, 1);
        sndPai[72]=sndPool.load(activity, R.raw.snd233, 1);
        sndPai[73]=sndPool.load(activity, R.raw.snd234, 1);
        sndPai[74]=sndPool.load(activity, R.raw.snd235, 1);
        sndPai[75]=sndPool.load(activity, R.raw.snd236, 1);
        sndPai[76]=sndPool.load(activity, R.raw.snd237, 1);
        sndPai[77]=sndPool.load(activity, R.raw.snd238, 1);

        m_paiDC = BitmapFactory.decodeResource(getResources(), R.drawable.majpai);
        m_titleDC = BitmapFactory.decodeResource(getResources(), R.drawable.title);

        reloadPerson();

        return true;
    }
    
    /**
     * Loads both portraits from the host by an index built from the saved scores: (east +
     * south)/50 + playtimes, and (west + north)/50 + playtimes + 50. Scores 100 and 150 after 3
     * hands give 8; integer division truncates toward zero, so a sum of -70 counts as -1.
     * mPokerman must already be allocated.
     */
    private boolean reloadPerson() {
        Bitmap bitmap0 = null;
        Bitmap bitmap1 = null;
        
        bitmap0= BitmapFactory.decodeStream(activity.getPictureFromDB((m_scoreEast+m_scoreSouth)/50+m_playtimes));    
        mPokerman[0] = bitmap0;
        
        bitmap1= BitmapFactory.decodeStream(activity.getPictureFromDB((m_scoreWest+m_scoreNorth)/50+m_playtimes+50));
        mPokerman[1] = bitmap1;
        
        return true;
    }
        
    /**
     * Allocates the portrait array and fills it with the two default images, so onDraw has
     * portraits before any score exists.
     */
    private boolean preLoadCards() {
    	int [] id4 = {R.drawable.pkman0, R.drawable.pkman1};
        mPokerman = new Bitmap [2];
        
        for (int i=0;i<2;i++) {
        	mPokerman[i]= BitmapFactory.decodeResource(getResources(), id4[i]);
        }
        
        return true;
    }
    
    /**
     * Lays the root view out to the display size, enables its drawing cache and returns a copy of
     * that cache.
     */
    private Bitmap shot()
    {
      View view = this.getRootView();
      Display display = activity.getWindowManager().getDefaultDisplay();
      view.layout(0, 0, display.getWidth(), display.getHeight());
      view.setDrawingCacheEnabled(true);
      
      return Bitmap.createBitmap(view.getDrawingCache());
    }

    public void onDestroy() {
    }

//////////////////////////////////////////////////////////////////////
    
    //sends hand, gang, discards and wall of one seat
    public void ajn_command(int seat)
    {
    	// Sends a seat's table view in four messages, hand, gang entries, discards and wall, and
    	// only when the host's server state is 2000 or more. In each message the fourth field
    	// counts the values after it: 15 for 13 tiles, the new-tile field and GetPaiStart; 4 gang
    	// entries; 30 discard slots plus the count; 34 wall entries.
    	if(activity.PokerSvrStateHostNow()<2000) return;
		String toBeMsg = String.format("20130001,%d,1,15,", seat);
          
		for (int i=0;i<13;i++)
			toBeMsg+=String.format("%d,", apiPoker.GetPaiInHand(seat)[i]);
	
		// The new-tile field carries the tile only while the seat holds one, state 1.
		if(apiPoker.GetState(seat)==1) toBeMsg+=String.format("%d,", apiPoker.GetNewPai(seat));
		else toBeMsg+=String.format("%d,", 5555);
	
		toBeMsg+=String.format("%d", apiPoker.GetPaiStart(seat));		
		activity.alljyonSendMsg(toBeMsg);

		toBeMsg = String.format("20130005,%d,1,4", seat);	
		for (int i=0;i<4;i++) toBeMsg+=String.format(",%d", apiPoker.GetGangPai(seat)[i]);
		activity.alljyonSendMsg(toBeMsg);
		
		toBeMsg = String.format("20130011,%d,1,31", seat);
		
		final int nOutNum = apiPoker.GetOutNum(seat);
	    int nI = nOutNum;
	    
	    for(int i=0; i<nI; i++)
	    	toBeMsg+=String.format(",%d", apiPoker.GetOutPai(seat)[i]);
	    
	    // Unused discard slots are padded with 0 up to 30 values, and the real count follows them.
	    for(int i=nI; i<30; i++)
	    	toBeMsg+=String.format(",0");

	    toBeMsg+=String.format(",%d", nOutNum);
		activity.alljyonSendMsg(toBeMsg);
  
		int [][] nPaiqiang= new int[4][34];
	        apiPoker.GetPaiqiang2 (seat, nPaiqiang [seat]);
		toBeMsg = String.format("20130021,%d,1,34", seat);
		
		for (int i=0;i<34;i++) toBeMsg+=String.format(",%d", nPaiqiang [seat][i]);		
		activity.alljyonSendMsg(toBeMsg);
    }
    
    /**
     * Broadcasts the shared game state: seven flags, result type and winner, four scores, tiles
     * left in the wall, both state fields, the wait timer and m_bWait, the 18 values the header
     * announces. Unlike ajn_command it does not check the host's server state.
     */
    public void ajn_SendState(int bAll)
    {
    	String toBeMsg = String.format("20130031,0,1,18");
		toBeMsg+=String.format(",%d", m_bRun?1:0);
		toBeMsg+=String.format(",%d", m_bGang?1:0);
		toBeMsg+=String.format(",%d", m_bHu?1:0);
		toBeMsg+=String.format(",%d", m_bwjState?1:0);
		toBeMsg+=String.format(",%d", m_bChi?1:0);
		toBeMsg+=String.format(",%d", m_bPeng?1:0);
		toBeMsg+=String.format(",%d", m_bOver?1:0);
		
		toBeMsg+=String.format(",%d", m_nHuType);
		toBeMsg+=String.format(",%d", m_nHuWho );
		
		for (int i=0;i<4;i++) 
			toBeMsg+=String.format(",%d", apiPoker.GetFenshu(i));
		
		toBeMsg+=String.format(",%d", apiPoker.ZmGetMajNum());
		toBeMsg+=String.format(",%d", statemachine);
		toBeMsg+=String.format(",%d", state_draw);

		toBeMsg+=String.format(",%d", m_nWaitTime);
		toBeMsg+=String.format(",%d", m_bWait?1:0);

		activity.alljyonSendMsg(toBeMsg);
		
    } 

    /////////////////////////////////////////////////////////////////////////
    public void ajn_askSendOutPai(int seat)
    {
    	// A request naming only the seat, with a value count of 0.
    	String toBeMsg=String.format("20132050,%d,5,0", seat);

    		activity.alljyonSendMsg(toBeMsg);
    }
	    
    public void ajn_comSendOutOper(int seat)
    {
    	// Six values: the seat's gang, win, chi and peng flags, the local claim-window flag and
    	// m_bChiWay.
    	String toBeMsg=String.format("20132031,%d,1,6", seat);
		toBeMsg+=String.format(",%d", m_bGangRemote[seat]?1:0);
		toBeMsg+=String.format(",%d", m_bHuRemote[seat]?1:0);
		toBeMsg+=String.format(",%d", m_bChiRemote[seat]?1:0);
		toBeMsg+=String.format(",%d", m_bPengRemote[seat]?1:0);
		toBeMsg+=String.format(",%d", m_bwjState?1:0);

		toBeMsg+=String.format(",%d", m_bChiWay[seat]);

		activity.alljyonSendMsg(toBeMsg);

    }
    
    public void ajn_comSendOutTime(int seat)
    {
    	// Four values for a remote seat's countdown: both state fields, m_nWaitTime and m_bRun.
    	String toBeMsg=String.format("20132041,%d,10,4", seat);
    	toBeMsg+=String.format(",%d", statemachine);
    	toBeMsg+=String.format(",%d", state_draw);
    	
    	toBeMsg+=String.format(",%d", m_nWaitTime);
    	toBeMsg+=String.format(",%d", m_bRun?1:0);
   		activity.alljyonSendMsg(toBeMsg);

    }
}
