/*
 * Draws and edits a six-point daily lighting program for a connected device, with quick preview
 * and upload over BLE. All program data lives in the shared ComborayApp object (mBle):
 * mProgramSet[mCurProgramSet].time[0..5], where each pset_mode keeps a color-set index 0..5 in its
 * high nibble and the step/gradual flag in bit 0. onCreate loads the bitmaps, builds the screen
 * hit rectangles with initBoundary and starts a worker HandlerThread. A touch press records which
 * time ball was hit, and the release either triggers a button or edits that ball. When QuickPlay
 * sets mBleCmdState, the worker sends one play command per point and posts message 0x00aa so
 * mHandlerMsg redraws DrawView on the UI thread.
 */
package com.lorratix.comboray;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorratix.comboray.Im.cImDef;
import com.lorratix.comboray.Im.cImPkg;
import com.lorratix.comboray.Im.cImProgramSet;
import com.lorratix.comboray.Im.cImTimeSet;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class ActivityProgram extends Activity
{
	private final static String TAG = ActivityProgram.class.getSimpleName();
	
	/**
	 * Radian factor used with Math.sin/cos in initBoundary and with Math.atan in onTouchEvent; the
	 * float literal is widened to double.
	 */
	private static final double PI = 3.141596f;
	/**
	 * Half-width in degrees of the near-horizontal band; a drag on the selected ball inside plus
	 * or minus 15 degrees changes its color set instead of opening the time wheel.
	 */
	private static final double SLIDE_ANGLE = 15f;
	
	//      BLE related:
	private String deviceName;
	private String deviceAddress;
	/**
	 * Shared application object holding program sets, color sets and device type, and sending BLE
	 * commands through exe_Cmd.
	 */
	ComborayApp mBle;
	
	/**
	 * Screen-pixel hit and draw rectangles, filled by initBoundary from the matching Pos arrays.
	 */
	private Rect RectBtn_Program ;
	private Rect RectBtn_Instant ;
	private Rect RectBtn_Load ;
	private Rect RectBtn_Save ;
	private Rect RectBtn_Update ;
	private Rect RectBtn_QuickPlay ;    // quick-run
	private Rect RectBtn_TimeArrange ;

	/**
	 * bmpTimeSet is indexed by color set, bmpProgram by program set 0..2, and the four change-icon
	 * arrays by icon position 0..5.
	 */
	private Bitmap[] bmpTimeSet = new Bitmap[6];
	private Bitmap[] bmpProgram = new Bitmap[3];
	private Bitmap[] bmpChgStep = new Bitmap[6];
	private Bitmap[] bmpChgGrad = new Bitmap[6];
	private Bitmap[] bmpPlayChgGrad = new Bitmap[6];
	private Bitmap[] bmpPlayChgStep = new Bitmap[6];

	private Bitmap bmpPlay ;
	private Bitmap bmpStop ;

	/**
	 * Worker thread whose looper runs BleCmdThread; the loop never returns until mThreadBleCmdExit
	 * is raised.
	 */
	private HandlerThread mThreadBleCmd;
	private Handler mThreadBleCmdHandler;
	/**
	 * Written by onDestroy to true and reset by the worker to false as its acknowledgment;
	 * volatile so the busy-wait and the loop see each other's writes.
	 */
	private volatile boolean mThreadBleCmdExit = false;
	/**
	 * 0 means idle and 0x0100 means quick play requested; set by QuickPlay and reset to 0 by the
	 * worker when play ends.
	 */
	private int mBleCmdState = 0;
	/**
	 * Nonzero while quick play runs; toggled by QuickPlay, sent as the first byte of each play
	 * command, and used by onDraw for the play/stop icon.
	 */
	private int mQuickPlayState ;
	
	private ScrScale mScale;
	
	private ArrayWheelAdapter arrayWheel;
	private WheelView selWheel;
	/**
	 * True while the wheel is visible; drawTimeset greys the enlarged ball's text then.
	 */
	private boolean mWheelRun;
	
	/**
	 * 1 while a settings upload awaits its reply; TxSetting sends nothing until the BLE listener
	 * clears it on reply or error.
	 */
	private volatile byte mInTxSetting = 0;
	/**
	 * Point currently previewed; drawChgIcon uses it to show the highlighted icon.
	 */
	private int  mCurrentQuickPlayIdx ;
	/**
	 * Each array is {left, top, right, bottom} in background-image design coordinates, converted
	 * to screen pixels by ScrScale.translateRect.
	 */
	private int[] PosBtn_Program       = {0,0,193,46};
	private int[] PosBtn_Instant       = {198,0,385,46};
	private int[] PosBtn_Load          = {64,90,134,184};
	private int[] PosBtn_Save          = {448,88,517,182};
	private int[] PosBtn_QuickPlay     = {58,791,138,841};
	private int[] PosBtn_TimeArrange   = {223,744,362,886};
	private int[] PosBtn_Update        = {443,773,521,857};

	/**
	 * Center of the ring of six time balls, in design coordinates.
	 */
	private int[] PosProgramCenter     = {290,427};
	/**
	 * Distance from the ring center to each ball and icon center; the S and B values are the small
	 * and enlarged ball sizes, and ChgIcon the icon size.
	 */
	private final int radius_TimeSet    = 195;
	private final int radius_TimeSetS   = 116;
	private final int radius_ChgIcon    = 50;	
	private final int radius_TimeSetB   = 240;

	private int[] PosProgram           = {198,335,382,519};
	
	/**
	 * Indexed by time point 0..5; RectChgIcon is indexed by icon position, which differs from the
	 * point index as explained in initBoundary.
	 */
	private Rect []RectTimeSetS = new Rect[6];
	private Rect []RectTimeSetB = new Rect[6];
	private Rect []RectChgIcon = new Rect[6];
	private Rect RectProgram;
	
	/**
	 * Index of the ball pressed at ACTION_DOWN, or -1; the x/y fields keep the press point for
	 * measuring the drag at ACTION_UP.
	 */
	private int mouse_lock;
	private float mouse_x_lock , mouse_y_lock ;
	
	private int mAdjustSel;      // 0~5 
	/**
	 * Chooses which field onScrollingFinished writes back: 0 hour, 1 minute, 2 second.
	 */
	private int mAdjustSelHMS;   // 0~2 : hour,min,sec

	private DrawView mView;
	private AbsoluteLayout  mLayout;
	private ImageView page_program;
	private ProgressDialog mProgress;
	/**
	 * Created with the activity on the UI thread, so handleMessage runs there; the worker thread
	 * cannot call invalidate directly and posts 0x00aa instead.
	 */
	public Handler mHandlerMsg = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
		        case 0x00aa :
				{
	                mView.invalidate();					
				    break;
				}
		        default:
		        	break;
			}
		}
	};	

	/**
	 * Must run before any draw or touch, since every Rect used by onDraw and onTouchEvent is built
	 * here.
	 */
	void initBoundary()
	{
		mScale = new ScrScale(this);
		mScale.getDisplayArea();
		RectBtn_Program      = mScale.translateRect(PosBtn_Program  );
		RectBtn_Instant      = mScale.translateRect(PosBtn_Instant );
		RectBtn_Load         = mScale.translateRect(PosBtn_Load    );
		RectBtn_Save         = mScale.translateRect(PosBtn_Save    );
		RectBtn_QuickPlay    = mScale.translateRect(PosBtn_QuickPlay );
		RectBtn_TimeArrange  = mScale.translateRect(PosBtn_TimeArrange );
		RectBtn_Update       = mScale.translateRect(PosBtn_Update );
		
		RectProgram          = mScale.translateRect(PosProgram );
		
		{
			int []pos = new int[4];
			// Ball m sits at angle 150 - 60m degrees, with x from sin and y from cos; e.g. m = 0
			// gives x = 290 + 195*0.5 = 387 and y = 427 - 195*0.866 = 258, upper right, then
			// clockwise on screen.
			for(int m=0; m<6; m++)
			{
				int x = (int)(PosProgramCenter[0]+radius_TimeSet*Math.sin(PI/180.0f*(150-m*60)));
				int y = (int)(PosProgramCenter[1]+radius_TimeSet*Math.cos(PI/180.0f*(150-m*60)));
				pos[0] = x-radius_TimeSetS/2;
				pos[1] = y-radius_TimeSetS/2;
				pos[2] = x+radius_TimeSetS/2;
				pos[3] = y+radius_TimeSetS/2;
				RectTimeSetS[m] = mScale.translateRect(pos);
				
				pos[0] = x-radius_TimeSetB/2;
				pos[1] = y-radius_TimeSetB/2;
				pos[2] = x+radius_TimeSetB/2;
				pos[3] = y+radius_TimeSetB/2;
				
				// Keeps the enlarged ball inside the background; e.g. m = 1 has x = 485, its right
				// edge 605 exceeds 590, so both edges shift left by 15 to give 350..590.
				if (pos[0]<-10) { int offx = -pos[0]-10; pos[0]+=offx; pos[2]+=offx; }
				else if (pos[2]>=590) { int offx = pos[2]-590; pos[0]-=offx; pos[2]-=offx; }
				RectTimeSetB[m] = mScale.translateRect(pos);
				
				// Icon m sits at angle 60 - 60m degrees, which falls between balls m+1 and m+2;
				// the icon for the change from point p to p+1 is therefore RectChgIcon[(p+5)%6].
				x = (int)(PosProgramCenter[0]+radius_TimeSet*Math.sin(PI/180.0f*(60-m*60)));
				y = (int)(PosProgramCenter[1]+radius_TimeSet*Math.cos(PI/180.0f*(60-m*60))); 
				pos[0] = x-radius_ChgIcon/2;
				pos[1] = y-radius_ChgIcon/2;
				pos[2] = x+radius_ChgIcon/2;
				pos[3] = y+radius_ChgIcon/2;
				RectChgIcon[m] = mScale.translateRect(pos);
			}
		}
	}

	/**
	 * Posted once to the worker looper; it polls mBleCmdState every 50 ms and occupies that thread
	 * until onDestroy raises mThreadBleCmdExit.
	 */
	private Runnable BleCmdThread = new Runnable() {
		public void run()
		{
			while (mThreadBleCmdExit == false)
			{
				switch (mBleCmdState)
				{
				// Loops over all six points repeatedly until quick play is stopped, sending one
				// command per point and pausing 3.3 s after each.
				case 0x0100:  // quick play
				{
					byte[] buf = new byte[32];
					int period = 3;
					
					while (true)
					{
						for(int tid_now = 0; tid_now<6; tid_now++)
						{
							 if (mThreadBleCmdExit == true) 
							 {
								 mQuickPlayState = 0;
								 break;
							 }
							 // Wraps so point 5 fades or steps into point 0.
							 int tid_next = (tid_now+1)%6;
							 int pset_mode = mBle.mProgramSet[mBle.mCurProgramSet].time[tid_now].pset_mode;
							 int mode = pset_mode&1;
							 int cset_now = pset_mode>>4;
							 int cset_next = mBle.mProgramSet[mBle.mCurProgramSet].time[tid_next].pset_mode>>4;
							 // Payload: state, period 3, current color-set channels a/b/c, mode
							 // bit, next color-set channels, then 0.
							 buf[0] = (byte) mQuickPlayState; 
							 buf[1] = (byte) period;
							 buf[2] = mBle.mColorSet[cset_now].cha; 	
							 buf[3] = mBle.mColorSet[cset_now].chb; 	
							 buf[4] = mBle.mColorSet[cset_now].chc; 
							 buf[5] = (byte) mode;
							 buf[6] = mBle.mColorSet[cset_next].cha;
							 buf[7] = mBle.mColorSet[cset_next].chb;
							 buf[8] = mBle.mColorSet[cset_next].chc;
							 buf[9] = 0;
							 // mCurrentQuickPlayIdx is set after the send, and the redraw message
							 // lets drawChgIcon highlight the point just sent.
							 mBle.exe_Cmd(cImDef.IMLCMD_RF2_PLAY, buf);
							 mCurrentQuickPlayIdx = tid_now;

				             // Update UI
				             Message msg = new Message();
				             msg.what = 0x00aa;
				             Bundle bundle = new Bundle();
				             bundle.putString("msg", "change");
				             msg.setData(bundle);
				             mHandlerMsg.sendMessage(msg);						 
							
							// Stop is checked only after a send, so a stop during the sleep still
							// sends one more command, carrying state 0, before leaving.
							if (mQuickPlayState == 0) 
								break;
							
							try {
								Thread.sleep(3300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						
						} // end of for (6)
						
						if (mQuickPlayState == 0)
							break;
						
					} // end of while(true)
					
					// Returns the worker to idle, so a later QuickPlay can start the loop again.
					mBleCmdState = 0;
					break;
				}
				default:
					break;
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}
			// Clearing the flag acknowledges exit to the busy-wait in onDestroy.
			mThreadBleCmdExit = false;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program);

		// allocate BLE device
		final Intent intent = getIntent();
		// Device name and address come from the launching intent and are handed on to mBle and to
		// ActivityInstant.
		deviceName = intent.getStringExtra("DEVICE_NAME");
		deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");

		page_program = (ImageView) findViewById(R.id.activity_program);
		page_program.setImageResource(R.drawable.page_program_580x940);		

		// create draw layout
        mLayout = (AbsoluteLayout) findViewById(R.id.page_program_layout);
        mView = new DrawView(this);
        mLayout.addView( mView ); 
		
		// create BLE controller
        mBle = ((ComborayApp) getApplication());
        mBle.Create(deviceName, deviceAddress);
        mBle.Resume();
        
		// Replaces the field-initialized arrays before filling them; the play-icon arrays keep
		// their field instances.
		bmpTimeSet  = new Bitmap[6];
		bmpProgram  = new Bitmap[3];
		bmpChgStep = new Bitmap[6];
		bmpChgGrad = new Bitmap[6];
		bmpTimeSet[0] = BitmapFactory.decodeResource(getResources(), R.drawable.time_set_1);
		bmpTimeSet[1] = BitmapFactory.decodeResource(getResources(), R.drawable.time_set_2);
		bmpTimeSet[2] = BitmapFactory.decodeResource(getResources(), R.drawable.time_set_3);
		bmpTimeSet[3] = BitmapFactory.decodeResource(getResources(), R.drawable.time_set_4);
		bmpTimeSet[4] = BitmapFactory.decodeResource(getResources(), R.drawable.time_set_5);
		bmpTimeSet[5] = BitmapFactory.decodeResource(getResources(), R.drawable.time_set_6);
		
		bmpProgram[0] = BitmapFactory.decodeResource(getResources(), R.drawable.program_p1);
		bmpProgram[1] = BitmapFactory.decodeResource(getResources(), R.drawable.program_p2);
		bmpProgram[2] = BitmapFactory.decodeResource(getResources(), R.drawable.program_p3);

		bmpChgStep[0] = BitmapFactory.decodeResource(getResources(), R.drawable.color_step_12);
		bmpChgStep[1] = BitmapFactory.decodeResource(getResources(), R.drawable.color_step_23);
		bmpChgStep[2] = BitmapFactory.decodeResource(getResources(), R.drawable.color_step_34);
		bmpChgStep[3] = BitmapFactory.decodeResource(getResources(), R.drawable.color_step_45);
		bmpChgStep[4] = BitmapFactory.decodeResource(getResources(), R.drawable.color_step_56);
		bmpChgStep[5] = BitmapFactory.decodeResource(getResources(), R.drawable.color_step_61);

		bmpChgGrad[0] = BitmapFactory.decodeResource(getResources(), R.drawable.color_gradual_12);
		bmpChgGrad[1] = BitmapFactory.decodeResource(getResources(), R.drawable.color_gradual_23);
		bmpChgGrad[2] = BitmapFactory.decodeResource(getResources(), R.drawable.color_gradual_34);
		bmpChgGrad[3] = BitmapFactory.decodeResource(getResources(), R.drawable.color_gradual_45);
		bmpChgGrad[4] = BitmapFactory.decodeResource(getResources(), R.drawable.color_gradual_56);
		bmpChgGrad[5] = BitmapFactory.decodeResource(getResources(), R.drawable.color_gradual_61);

		bmpPlayChgStep[0] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_step_12);
		bmpPlayChgStep[1] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_step_23);
		bmpPlayChgStep[2] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_step_34);
		bmpPlayChgStep[3] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_step_45);
		bmpPlayChgStep[4] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_step_56);
		bmpPlayChgStep[5] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_step_61);

		bmpPlayChgGrad[0] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_gradual_12);
		bmpPlayChgGrad[1] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_gradual_23);
		bmpPlayChgGrad[2] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_gradual_34);
		bmpPlayChgGrad[3] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_gradual_45);
		bmpPlayChgGrad[4] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_gradual_56);
		bmpPlayChgGrad[5] = BitmapFactory.decodeResource(getResources(), R.drawable.play_color_gradual_61);
		
		bmpPlay = BitmapFactory.decodeResource(getResources(), R.drawable.icon_play);
		bmpStop = BitmapFactory.decodeResource(getResources(), R.drawable.icon_stop);
		
		initBoundary();
		
		mInTxSetting = 0;

		addListener();

		selWheel = (WheelView) findViewById(R.id.selWheel);
		// Placeholder six-item adapter; onTouchEvent assigns the hour or minute list before the
		// wheel is shown.
		arrayWheel = new ArrayWheelAdapter(this, initWheelItemText_1way(5));
		selWheel.setVisibility(View.GONE);
		arrayWheel.setTextColor(0xFFFFFFFF);
		arrayWheel.setTextSize(28);
		selWheel.setViewAdapter(arrayWheel);
		selWheel.setCyclic(false);
		selWheel.setExpandSize(20,20); 
		selWheel.setShadowColor(0, 0, 0);
		selWheel.setWheelBackground(R.drawable.wheel_bg);
		selWheel.setWheelForeground(R.drawable.wheel_val);
		selWheel.addClickingListener(onWheelClickedListener); 
		selWheel.addScrollingListener(onWheelScrollListener);  
		mWheelRun = false;
		mouse_lock = -1;
		mAdjustSel = -1;
		mQuickPlayState = 0;

		// The Handler is bound to the worker's looper, so BleCmdThread runs off the UI thread.
		mThreadBleCmd = new HandlerThread("BleCmdThread");
		mThreadBleCmd.start();
		mThreadBleCmdHandler = new Handler(mThreadBleCmd.getLooper());
		mThreadBleCmdHandler.post(BleCmdThread);
		mThreadBleCmdExit = false;
	}
	
	@Override
	public void onBackPressed() 
	{
		// Sends IMLCMD_RF2_AUTO_START with a zero first byte before closing the activity.
		byte[] data = new byte[3];
		data[0] = 0;
		mBle.exe_Cmd(cImDef.IMLCMD_RF2_AUTO_START, data);
		finish();		
	}
	
	@Override
	protected void onStop() 
	{
		super.onStop();
	}
	
	@Override
	protected void onDestroy() 
	{
		if (mThreadBleCmdHandler!=null) 
		{
			// Spins the UI thread until the worker clears the flag, which can take up to one 3300
			// ms sleep during quick play; only then is the looper quit.
			mThreadBleCmdExit = true;
			while (mThreadBleCmdExit == true) ;
			mThreadBleCmdHandler.removeCallbacks(BleCmdThread);
		}
		if (mThreadBleCmd != null) mThreadBleCmd.quit();
				
		// Detaches the wheel and BLE listeners before mBle.Destroy so no callback reaches the
		// finished activity.
		selWheel.removeClickingListener(onWheelClickedListener); 
		selWheel.removeScrollingListener(onWheelScrollListener);  
		mBle.removeOnBleListener();
		mBle.Destroy();
		super.onDestroy();
	}

	public void addListener()
	{
		mBle.setOnBleListener(new TransferListener() {
			public void onBleRx(int len, byte[] body) 
			{
				Log.d(TAG, "ActivityProgram : onBleRx : callback");
				// Replies are parsed into cImPkg and dispatched on their command code.
				cImPkg pkg = new cImPkg(body);
				switch (pkg.cmd) {
				// The upload reply reopens TxSetting.
				case cImDef.IMLCMD_RF2_SETTING_APP2DEV:
					mInTxSetting = 0;
					break;
				case cImDef.IMLCMD_RF2_GET_DEV_INFO:
					// Device type becomes 1 when byte 8 of the reply is nonzero, otherwise 0.
					if (body[8] != 0) mBle.mDevType = 1; else mBle.mDevType = 0;
					break;
				default:
					break;
				}
			}

			// Any BLE error also reopens TxSetting, so a lost reply does not block later uploads.
			@Override
			public void OnBleError() {
				mInTxSetting = 0;
			}
		});		
	}
	
	/**
	 * Tapping a wheel item only closes the wheel; the value was already stored when scrolling
	 * finished.
	 */
	OnWheelClickedListener onWheelClickedListener = new OnWheelClickedListener() 
	{
		  public void onItemClicked(WheelView wheel, int value)
		  {
			  Log.i(TAG, "click sel ="+value);
			  selWheel.setVisibility(View.GONE);
			  mWheelRun = false;
			  mView.invalidate();
		  }
	};
	OnWheelScrollListener onWheelScrollListener = new OnWheelScrollListener()
	{
	        public void onScrollingStarted(WheelView wheel)
	        {
	        }
	        
	        // Wheel items count down from their range, so item i shows range - i; e.g. index 0 on
	        // the hour wheel shows 23 and stores hour 23.
	        public void onScrollingFinished(WheelView wheel) 
	        {
	    		int id = wheel.getCurrentItem();
	    		Log.i("SEL", "sel="+id);
	    		int value = id;
	    		if (mAdjustSelHMS==0)
	    		{
	    			mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].hour =(byte) (23-value);
	    		}
	    		else if (mAdjustSelHMS==1)
	    		{
	    			mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].min  =(byte) (59-value);
	    		}
	    		else
	    		{
	    			mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].sec  =(byte) (59-value);
	    		}
	        }
	};
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    super.onWindowFocusChanged(hasFocus);

		// Any focus change hides the wheel, so it never stays open over another window.
		selWheel.setVisibility(View.GONE);
	    mWheelRun = false;
	    if(hasFocus)
	    {
	        mView.invalidate();
		}
	}

	/**
	 * Builds range + 1 two-digit labels from range down to 00; e.g. 23 gives "23", "22", ...,
	 * "00".
	 */
	String[]  initWheelItemText_1way(int range)
	{
		String[] item = new String[range+1];
		int n = range;
		for(int m=0; m<item.length; m++, --n)
		{
			item[m] = String.format("%02d", n);
		}
		return(item);
	}

	/**
	 * Positions the wheel in screen pixels through its AbsoluteLayout params, so its parent must
	 * be the AbsoluteLayout.
	 */
	void setWheelRect(Rect rect, int value)
	{
		selWheel.setCurrentItem(value);
		selWheel.invalidateWheel(true);
		selWheel.setVisibility(View.VISIBLE);
		selWheel.bringToFront();
		
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) selWheel.getLayoutParams();
		params.x = rect.left;
		params.y = rect.top;
		params.width = rect.width();
		params.height = rect.height()+2;
		selWheel.setLayoutParams(params);
		mWheelRun = true;
	}
	
	/**
	 * Draw order puts the change icons first, then the program button, then the balls on top of
	 * them, then the play/stop button.
	 */
	private class DrawView extends View
	{
		public DrawView(Context context) 
		{
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas)
		{
			Paint paint = new Paint();
			paint.setColor(Color.LTGRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			
  		    for(int m=0; m<6; m++)
		    {
  		    	drawChgIcon(canvas, paint, m, mBle.mProgramSet[mBle.mCurProgramSet].time[m].pset_mode);
		    }
  		    drawProgram(canvas, paint, mBle.mCurProgramSet);
		    for(int seq=0; seq<6; seq++)
		    {
		    	// Only the selected point is drawn at the enlarged size.
		    	boolean big = (seq == mAdjustSel);
		    	drawTimeset(canvas, paint, mBle.mCurProgramSet, seq, big?1:0);
		    }
			
			if (mQuickPlayState==0)
			{
				canvas.drawBitmap(bmpPlay, null, RectBtn_QuickPlay, paint);				
			}
			else
			{
				canvas.drawBitmap(bmpStop, null, RectBtn_QuickPlay, paint);
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////
	private int get_sel_chg_icon(float x, float y)
	{
		// Returns point m whose outgoing change icon RectChgIcon[(m+5)%6] contains the touch, or
		// -1.
		for(int m=0; m<6; m++)
		{
			int ptx = (m+5)%6;
			boolean sel = RectChgIcon[ptx].contains((int) x, (int) y);
			if (sel) return(m);
		}
		return(-1);
	}
	private int get_sel_timeset(float x, float y)
	{
		int sel = -1;
		for(int seq=0; seq<6; seq++)
		{
			// The selected ball is hit-tested with its enlarged rect; where rects overlap, the
			// lowest index wins.
			boolean sel0 =  (mAdjustSel==seq) ? RectTimeSetB[seq].contains((int) x, (int) y)  : RectTimeSetS[seq].contains((int) x, (int) y) ;
			if (sel0) 
			{
				sel = seq;
				break;
			}
		}
		return(sel);
	}

	/**
	 * Nothing is changed when two points share a time; otherwise points are reordered with their
	 * pset_mode attached.
	 */
	private boolean sort_time_ball()  // sorts the time points ascending; false if two times are equal
	{
		{
			int[] sec = new int[6];
			int[] seq = new int[6];
			int[] now = new int[6];	
			
			for(int m=0; m<6; m++)
			{
				// Time as seconds since midnight, e.g. 08:30:00 gives 30600.
				seq[m] = m;
				// we needn't care date here !!!
				sec[m] = mBle.mProgramSet[mBle.mCurProgramSet].time[m].hour*3600+
						 mBle.mProgramSet[mBle.mCurProgramSet].time[m].min*60 +
						 mBle.mProgramSet[mBle.mCurProgramSet].time[m].sec;
			}
			// Check any same ?
			for(int m=0; m<5; m++)
				for(int n=m+1; n<6; n++) 
				{
					// Duplicates are rejected before any write, so a failed sort leaves the
					// program untouched.
					if (sec[m]==sec[n]) return false; // found same !
				}
			
			// selection sort
			for(int n=0; n<6; n++)
			{
				int ans_id = n;
				// 25*3600 exceeds the largest valid time, 86399, so the first untaken point always
				// becomes the candidate.
				int min_value = 25*3600;

				for(int t=0; t<6; t++)
				{
					// Entries set to -1 have already been placed in now[].
					if (seq[t]==-1) continue;
					if (sec[t]<min_value)
					{
						min_value = sec[t];
						ans_id = t;
					}
				}
				now[n] = ans_id; // get time point from small to big
				seq[ans_id] = -1;
			}
			
			// The old order is copied first because the write-back loop overwrites the very
			// entries it reads.
			cImProgramSet program = new cImProgramSet();
			for (int m=0; m<6; m++) 
			{				
				program.time[m].hour = mBle.mProgramSet[mBle.mCurProgramSet].time[m].hour;
				program.time[m].min  = mBle.mProgramSet[mBle.mCurProgramSet].time[m].min; 
				program.time[m].sec  = mBle.mProgramSet[mBle.mCurProgramSet].time[m].sec;
				program.time[m].pset_mode = mBle.mProgramSet[mBle.mCurProgramSet].time[m].pset_mode;
			}
			for (int m=0; m<6; m++) 
			{
				mBle.mProgramSet[mBle.mCurProgramSet].time[m].hour = program.time[now[m]].hour;
				mBle.mProgramSet[mBle.mCurProgramSet].time[m].min  = program.time[now[m]].min;
				mBle.mProgramSet[mBle.mCurProgramSet].time[m].sec  = program.time[now[m]].sec;
				mBle.mProgramSet[mBle.mCurProgramSet].time[m].pset_mode  = program.time[now[m]].pset_mode;
			}
		}
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Y is shifted by the status-bar height so touches line up with the rects built by
		// initBoundary.
		float x = event.getX();
		float y = event.getY() - mScale.status_bar_height;
		boolean no_skip = true;
		boolean keep_wheel = false;
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_UP:
		{			
			get_sel_timeset(x,y);
			
			no_skip = true;
			// Buttons require mouse_lock == -1, so a press that began on a ball never triggers a
			// button.
			if(RectBtn_Program.contains((int)x, (int)y))
			{	     
				// no action on the program button
			}
			else if((mouse_lock==-1)&&RectBtn_Instant.contains((int)x, (int)y))
			{
				// During quick play these break statements leave the switch and skip the reset of
				// mouse_lock and the wheel below.
				if (mQuickPlayState!=0) break;
				mQuickPlayState = 0;

				// Request code 1; onActivityResult is not overridden here.
				Intent intent = new Intent(this, ActivityInstant.class);
				intent.putExtra("DEVICE_NAME", deviceName);
				intent.putExtra("DEVICE_ADDRESS", deviceAddress);
				startActivityForResult(intent, 1);
			}
			else if((mouse_lock==-1)&&RectBtn_Load.contains((int)x, (int)y))
			{
				if (mQuickPlayState!=0) break;
				mBle.LoadSetting();
				mAdjustSel = -1;
				mView.invalidate();
				Toast.makeText(this, "Load Setting OK !", Toast.LENGTH_SHORT).show();
			}
			else if((mouse_lock==-1)&&RectBtn_Save.contains((int)x, (int)y))
			{
				if (mQuickPlayState!=0) break;
				if (mBle.SaveSetting())
					Toast.makeText(this, "Save Setting OK !", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(this, "Save Setting fail !", Toast.LENGTH_SHORT).show();
				mAdjustSel = -1;
				mView.invalidate();
			}
			else if((mouse_lock==-1)&&RectBtn_QuickPlay.contains((int)x, (int)y))
			{
				QuickPlay();
			}
			else if((mouse_lock==-1)&&RectBtn_TimeArrange.contains((int)x, (int)y))
			{
				if (mQuickPlayState!=0) break;
				boolean run = sort_time_ball();
				if (!run)
				{
					Toast.makeText(this, "Error: Time repeat", Toast.LENGTH_SHORT).show();
				}
				else Toast.makeText(this, "Time sorted !", Toast.LENGTH_SHORT).show();
				mAdjustSel = -1;
				mView.invalidate();
			}
			else if((mouse_lock==-1)&&RectBtn_Update.contains((int)x, (int)y))
			{
				if (mQuickPlayState!=0) break;
				TxSetting();
			}		
			else if ((mouse_lock==-1)&&RectProgram.contains((int)x,(int)y))
			{
				if (mQuickPlayState!=0) break;
				// Cycles the program set 0, 1, 2, 0.
				mBle.mCurProgramSet = (mBle.mCurProgramSet+1)%3;
				mAdjustSel = -1;
				mView.invalidate();
			}
			else
			{			
				if (mQuickPlayState!=0) break;
				if (mouse_lock>=0)
				{
					// The first release on an unselected ball only selects and enlarges it.
					if(mouse_lock!=mAdjustSel)
					{
						mAdjustSel = mouse_lock;
						mView.invalidate();										
						no_skip = false;
					}
					else if(mAdjustSel>=0) 
					{
						// Drag angle in degrees from the press point; dx = 0 yields plus or minus
						// 90, or NaN when dy is also 0, and NaN fails every test below, opening
						// the wheel.
						double angle = Math.atan((y - mouse_y_lock)/(x - mouse_x_lock)) /PI*180.0f;
						keep_wheel = true;
						
						// Movement within 10 px on both axes counts as a tap, which opens the time
						// wheel rather than changing color.
						boolean isQuiet = ((Math.abs(y-mouse_y_lock)<=10.0f)&&(Math.abs(x - mouse_x_lock)<=10.0f));
						if ((angle>=-SLIDE_ANGLE) &&   (angle<=SLIDE_ANGLE)  && (isQuiet==false))  
						{
							// change sel-object
							int temp = mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].pset_mode & 0xff;
							// A rightward drag lowers the color set and a leftward one raises it,
							// wrapping modulo 6; e.g. pset_mode 0x21 dragged right becomes 0x11.
							int k = temp>>4;
							if (x>mouse_x_lock) 
							{
								k = (k+5)%6;
								temp = (temp&0x0f)+(k<<4);
							}
							else
							{
								k = (k+1)%6;
								temp = (temp&0x0f)+(k<<4);
							}
							mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].pset_mode = (byte) temp;
							mView.invalidate();
						}
						else
						{
							// adjust time
							{
								// The enlarged ball is split into thirds by the press x: hour,
								// minute, second.
								int x0 = RectTimeSetB[mAdjustSel].left;
								int x1 = RectTimeSetB[mAdjustSel].right;
								int len = (x1-x0)/3;
								int top = RectTimeSetB[mAdjustSel].top;
								int bot = RectTimeSetB[mAdjustSel].bottom;
								int len_2 = len/2; // half_len
								
								if (mouse_x_lock<(x0+len))
								{
									arrayWheel.AssignItem(initWheelItemText_1way(23));
									Rect rect = new Rect(x0+10, top+len_2, x0+len+10, bot-len_2);
									// Starting item is range minus the current value, matching the
									// reversed labels.
									setWheelRect(rect, 23-mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].hour);				
									mAdjustSelHMS = 0;	
									keep_wheel = true;
								}
								else if (mouse_x_lock<(len*2+x0))
								{
									arrayWheel.AssignItem(initWheelItemText_1way(59));
									Rect rect = new Rect(len+x0, top+10, len*2+x0, bot-10);
									setWheelRect(rect, 59-mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].min);
									mAdjustSelHMS = 1;
									keep_wheel = true;
								} 
								else
								{
									arrayWheel.AssignItem(initWheelItemText_1way(59));
									Rect rect = new Rect(len*2+x0-10, top+len_2, x1-10, bot-len_2);
									setWheelRect(rect, 59-mBle.mProgramSet[mBle.mCurProgramSet].time[mAdjustSel].sec);	
									mAdjustSelHMS = 2;
									keep_wheel = true;
								}
							}
							mView.invalidate();
						}
						no_skip = false;
					}
					else 
					{
						mAdjustSel = mouse_lock;
						mView.invalidate();										
						no_skip = false;
					}
				}
				else 
				{
					// A tap away from any ball may hit a change icon.
					int sel1 = get_sel_chg_icon(x,y);
					if (sel1>=0)
					{
						// Bit 0 flips and bits 1..3 clear while the color set stays; e.g. 0x20
						// becomes 0x21.
						int temp = mBle.mProgramSet[mBle.mCurProgramSet].time[sel1].pset_mode;
						// toggle step/gradual mode, keep the color set
						temp = (temp^0x01)&0xf1;
						mBle.mProgramSet[mBle.mCurProgramSet].time[sel1].pset_mode = (byte) temp;
						mView.invalidate();										
						no_skip = false;
					}
				}
				
				// A tap on empty space clears the selection.
				if(no_skip)
				{
					mAdjustSel = -1;
					mView.invalidate();				
				}					 
			}

			mouse_lock = -1;
			// The wheel stays only when this release has just opened it.
			if (!keep_wheel)
			{
				mWheelRun = false;
				selWheel.setVisibility(View.GONE);					
			}
			
			break;
		}
		case MotionEvent.ACTION_DOWN:
		{
			mouse_lock = get_sel_timeset(x,y);
			mouse_x_lock = x;
			mouse_y_lock = y;
			
			break;
		} 
		}
		
		// The result comes from the base Activity; this method returns no value of its own.
		return super.onTouchEvent(event);
	}
	
	//////////////////////////////////////////////////////////////////
	
	private void drawTimeset(Canvas canvas, Paint paint, int pid, int seq, int small0_big1)
	{
		// Ball bitmap is chosen by the color set in the high nibble; the pset_mode lookup uses
		// mCurProgramSet, which callers also pass as pid.
		int temp = mBle.mProgramSet[mBle.mCurProgramSet].time[seq].pset_mode&0xff;
		int tid = (temp>>4);
		Rect rect;
		int text_height ;
		if(small0_big1==0) rect= RectTimeSetS[seq];
		else rect = RectTimeSetB[seq];
		
		// Text size scales with the ball; e.g. a 116 px rect gives 24 px text.
		text_height = (int)(rect.height()/4.8);
		
		paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(text_height);
		if ((small0_big1==1)&&(mWheelRun))
		{
			paint.setColor(Color.GRAY);
		}
		else paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		cImTimeSet time_set = mBle.mProgramSet[pid].time[seq];
		String str = String.format("%02d:%02d:%02d", time_set.hour, time_set.min, time_set.sec);
		canvas.drawBitmap(bmpTimeSet[tid], null, rect, paint);				
		// Baseline is set half a text height below center so the digits sit roughly centered.
		canvas.drawText(str, (rect.left+rect.right)/2, (rect.top+rect.bottom)/2+text_height/2, paint);
	}
	
	private void drawProgram(Canvas canvas, Paint paint, int pid)
	{
		canvas.drawBitmap(bmpProgram[pid], null, RectProgram, paint);
	}
	
	private void drawChgIcon(Canvas canvas, Paint paint, int txy, int mode)
	{
		// Point txy's outgoing change icon sits at position (txy+5)%6, as set up in initBoundary.
		int txy_now = (txy+5)%6;
		Bitmap bitmap;
		Matrix matrix;
		matrix = new Matrix();
		
		if((mQuickPlayState!=0)&&(txy==mCurrentQuickPlayIdx))
		{
			if((mode&0x01)==0) bitmap = bmpPlayChgStep[txy_now];
			else bitmap = bmpPlayChgGrad[txy_now]; 
		}
		else
		{
			if((mode&0x01)==0) bitmap = bmpChgStep[txy_now];
			else bitmap = bmpChgGrad[txy_now]; 
		}
		
		// Each draw makes a new bitmap rotated by 60 degrees, then scales it into the icon rect.
		matrix.postScale(1.0f,1.0f);
		matrix.postRotate(60.0f);

		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			
		canvas.drawBitmap(resizedBitmap, null, RectChgIcon[txy_now], paint);
	}
	
	public void TxSetting()
	{
		// sort the time points, then send cmd 0x605
		if (mInTxSetting == 0)
		{
			// Only one upload may be pending; points are sorted first and duplicates abort the
			// upload with a toast.
			boolean run = sort_time_ball();
			if (!run)
			{
				Toast.makeText(this, "Error: Time repeat", Toast.LENGTH_SHORT).show();
			}
			else
			{
				mAdjustSel = -1;
				mView.invalidate();

				// Raised until the reply or the error reaches the listener, so a second tap sends nothing.
				mInTxSetting = 1;
				
				Toast.makeText(this, "Update proceeding......", Toast.LENGTH_SHORT).show();
				// Sent with a null payload; the reply handled in addListener clears mInTxSetting.
				mBle.exe_Cmd(cImDef.IMLCMD_RF2_SETTING_APP2DEV, null);
			}
		}
	}
	
	public void QuickPlay()
	{
		if (mQuickPlayState==0)
		{
			mQuickPlayState = 1;
			// The worker sees the new state within its 50 ms poll.
			mBleCmdState = 0x0100;
			Toast.makeText(this, "Play start !", Toast.LENGTH_SHORT).show();
		}
		else 
		{
			// Stopping only clears the state; the worker ends its loop after its next send.
			mQuickPlayState = 0;
			Toast.makeText(this, "Play Stop !", Toast.LENGTH_SHORT).show();			
		}
		mView.invalidate();
	}
}
