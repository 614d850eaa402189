/*
 * Shows the instant colour screen: three seek bars (one per channel) whose thumbs display the
 * scaled value, a page image, a save-as button and a row of three colour-set circles. Touch and
 * seek-bar callbacks update the per-bar arrays barValue and barTrackingValue, and TxDatas sends
 * the three progresses through the shared ComborayApp held in mBle. A swipe across the circles
 * moves mBle.mCurColorSet through six sets and reloads the bars from that set. The save-as button
 * writes the bars back into it. A one-second ticker and the lifecycle methods manage the seeking
 * state and the BLE listener that this screen replaces and later restores.
 */
package com.lorratix.comboray;

import android.app.Activity;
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import com.lorratix.comboray.Im.cImDef;
import com.lorratix.comboray.Im.cImPkg;

public class ActivityInstant extends Activity { 
	private final static String TAG = ActivityInstant.class.getSimpleName();
	private Bitmap bmpPage;
	
	private String deviceName;
	private String deviceAddress;

	/**
	 * Design-space rectangle for the page image; initBoundary turns it into RectPage through
	 * mScale, like every other _pos array here.
	 */
	private int _posPage[]={0,0,580,200};

	// screen setting : Page
	private Rect RectPage;
	private ImageView page_Instant;

	private int _posBtn_Program[]={0,0,193,46};
	private int _posBtn_Instant[]={198,0,385,46};

	// screen setting : Program, Instant
	private Rect RectBtn_Program;
	private Rect RectBtn_Instant;
	
	/**
	 * Drives mSecondTicker once per second for as long as the activity lives; onDestroy removes
	 * it.
	 */
	Handler mPeriodHandler;
	/**
	 * Countdown set to 2 by each drag step and decremented by the ticker; -1 means idle.
	 */
	private int mPeriodCnt;
	
	int mSeekingBarState;  // 0: initial 1:seeking ch.a 2:seeking ch.b 3: seeking ch.c
	int mProgressBarState;  // 0: initial 1:seeking

    /**
     * Used only to turn the atan result in onTouchEvent from radians into degrees.
     */
    final static double PI  = 3.141596f;
	/**
	 * Half-width in degrees of the horizontal cone in which a drag over the circles counts as a
	 * swipe.
	 */
	final static double SLIDE_ANGLE=30f;
	/**
	 * 1 while a press that began inside Rect_Circle_All is being tracked, otherwise 0.
	 */
	int mouse_state;
	float mouse_x_lock;
    float mouse_y_lock;
	
	private ScrScale mScale;
	private DrawView mView;
	private AbsoluteLayout mLayout;

	// seek bar value thresholds
	final int Vth_low=37;
	/**
	 * While no bar is below Vth_low, any bar value above Vth_high is pulled down to it; if any bar
	 * is below Vth_low, only the dragged bar may change.
	 */
	final int Vth_high=183;
	
	private Bitmap[] bmpSBar=new Bitmap[3];
	private SeekBar[] mSBar=new SeekBar[3];
	/**
	 * Index of the bar being dragged, or -1; each listener's onProgressChanged reacts only when
	 * this matches its own bar, so setProgress calls made on other bars do not recurse into
	 * SetSeekBarValue.
	 */
	private int   mBarLock=-1;
	/**
	 * Committed values, which TxDatas copies from barTrackingValue; the tracking copy follows the
	 * thumb during a drag.
	 */
	private int[] barValue=new int[3];
	private int[] barTrackingValue=new int[3];

	private int []_posScrollA={46,250,530,318};
	private int []_posScrollB={46,345,530,413};
	private int []_posScrollC={46,440,530,508};
	private Rect rectScrollA;
	private Rect rectScrollB;
	private Rect rectScrollC;
	
	private int[] _posDevType_G2={77,99,507,245};
	private int[] _posDevType_X={219,99,365,245};
	private Rect rectDevType_G2;
	private Rect rectDevType_X;
	
	private Bitmap bmpSaveAs;
	private int[] _posBtnSaveAs={246,540,332,655};
	private Rect   rectBtnSaveAs;
	
	/**
	 * Previous, current and next colour-set circles; the middle one is larger and overlaps its
	 * neighbours.
	 */
	private int[][] _posCircleSel={{42,716,198,872},
			                       {162,666,418,922},
			                       {375,716,531,872}};
	private Rect Rect_Circle[];
	/**
	 * Union hit area: left edge of the first circle, right edge of the third, and top and bottom
	 * of the taller middle circle.
	 */
	private Rect Rect_Circle_All;
	
	private ComborayApp mBle;
	private TransferListener mPrevListener;
	
	/**
	 * Set to 1 at the end of initBoundary; every Rect used by touch and drawing exists only after
	 * that.
	 */
	private int init=0;
	private int recalc_layouted=0;
	
	// =====================================
    // ScrScale.java : 
    // =====================================
	void initBoundary(){
        // Scale Manager
        mScale=new ScrScale(this);
        // The display area has to be measured before translateRect can scale the design
        // coordinates below.
        mScale.getDisplayArea();
        
        // Page Boundary
        RectPage = mScale.translateRect(_posPage);
        RectBtn_Program=mScale.translateRect(_posBtn_Program);
        RectBtn_Instant=mScale.translateRect(_posBtn_Instant);
        
        rectScrollA    = mScale.translateRect(_posScrollA);
        rectScrollB    = mScale.translateRect(_posScrollB);
        rectScrollC    = mScale.translateRect(_posScrollC);
        
        rectDevType_G2 = mScale.translateRect(_posDevType_G2);
        rectDevType_X  = mScale.translateRect(_posDevType_X);        
        
        rectBtnSaveAs  = mScale.translateRect(_posBtnSaveAs);
        
        Rect_Circle=new Rect[3];
        
        Rect_Circle[0]=mScale.translateRect(_posCircleSel[0]);
        Rect_Circle[1]=mScale.translateRect(_posCircleSel[1]);
        Rect_Circle[2]=mScale.translateRect(_posCircleSel[2]);
        
        Rect_Circle_All=new Rect();
        
        Rect_Circle_All.left=Rect_Circle[0].left;
        Rect_Circle_All.right=Rect_Circle[2].right;
        Rect_Circle_All.top=Rect_Circle[1].top;
        Rect_Circle_All.bottom=Rect_Circle[1].bottom;
        
        init=1;
	}

	// 讀入 BitMap
    public static Bitmap readBitMap(Context context, int resId){
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        // 設置顯示圖片的顏色為RGB_565
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 獲取資源圖片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
        // A failure to close the stream is ignored; the decoded bitmap is still returned.
        try {
            is.close();
        } catch (IOException e) {
        }
        return bmp;
    }
    
    @Override
   	protected void onCreate(Bundle savedInstanceState) {
   		// The window feature has to be requested before setContentView adds the content.
   		requestWindowFeature(Window.FEATURE_NO_TITLE);
   		super.onCreate(savedInstanceState);
   		setContentView(R.layout.activity_instant);
   		mLayout = (AbsoluteLayout) findViewById(R.id.page_instant_layout);
   		
   		// The custom DrawView is added on top of the inflated layout and paints the page, button
   		// and circles.
   		mView=new DrawView(this);
   		mLayout.addView(mView);
   		Intent intent = getIntent();
		
		deviceName = intent.getStringExtra("DEVICE_NAME");
		deviceAddress = intent.getStringExtra("DEVICE_ADDRESS");
	    
   		
        page_Instant=(ImageView) findViewById(R.id.page_instant);
        page_Instant.setBackgroundColor(Color.rgb(255, 255, 255));
        
        mBle=(ComborayApp) getApplication();
        
        mSBar=new SeekBar[3];
        mSeekingBarState=0;
        
        // The first tick runs from the message queue after onCreate returns; with mPeriodCnt at -1
        // it does nothing until a drag starts.
        mPeriodHandler=new Handler();
        mPeriodHandler.post(mSecondTicker);
        mPeriodCnt=-1;
        
        mProgressBarState=0;
        
        mouse_state=0;
   		
        // The rectangles must exist before any touch arrives or any thumb is drawn;
        // SetSeekBarValueA reads rectScrollA.
        initBoundary();
        
        addListener();
        
        
        // load resource
        bmpSBar[0]=BitmapFactory.decodeResource(getResources(), R.drawable.instant_cha);
        bmpSBar[1]=BitmapFactory.decodeResource(getResources(), R.drawable.instant_chb);
        bmpSBar[2]=BitmapFactory.decodeResource(getResources(), R.drawable.instant_chc);
        
        bmpPage=BitmapFactory.decodeResource(getResources(), R.drawable.page_instant_580x940);

        mSBar[0]=(SeekBar)  findViewById(R.id.seekBar1);
        mSBar[1]=(SeekBar)  findViewById(R.id.seekBar2);
        mSBar[2]=(SeekBar)  findViewById(R.id.seekBar3);
        
        bmpSaveAs=BitmapFactory.decodeResource(getResources(), R.drawable.btn_save_as);

        // callbacks
        mSBar[0].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	TxDatas();
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            	// Snapshot of all three progresses, so bars the drag does not touch keep their
            	// current values in the tracking array.
            	load_sbar_init_position_for_track();
            	mBarLock=0;
            	mProgressBarState=1;
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser) {
            	// Only during a user drag: it restarts the countdown and redraws once when the
            	// active channel changes.
            	if (mProgressBarState==1) {
            	   	mPeriodCnt=2;
            	   	if (mSeekingBarState !=1) {
            	   	     mSeekingBarState=1;
            	         mView.invalidate();
            	   	}
            	}
            	if (mBarLock==0) SetSeekBarValue(0, progress, 0);
            }
        });

        mSBar[1].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	TxDatas();
               }

               @Override
               public void onStartTrackingTouch(SeekBar seekBar) {
               	load_sbar_init_position_for_track();
               	mBarLock=1;
               	mProgressBarState=1;
               }

               @Override
               public void onProgressChanged(SeekBar seekBar, int progress,
                       boolean fromUser) {
               	if (mProgressBarState==1) {
	            	   	mPeriodCnt=2;
	            	   	if (mSeekingBarState !=2) {
	            	   	     mSeekingBarState=2;
	            	         mView.invalidate();
	            	   	}
            	}
               	if (mBarLock==1) SetSeekBarValue(1, progress, 0);
               }
        });
        
        mSBar[2].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	TxDatas();
               }

               @Override
               public void onStartTrackingTouch(SeekBar seekBar) {
               	load_sbar_init_position_for_track();
               	mBarLock=2;
               	mProgressBarState=1;
               }

               @Override
               public void onProgressChanged(SeekBar seekBar, int progress,
                       boolean fromUser) {
                  if (mProgressBarState==1) {
   	            	mPeriodCnt=2;
   	            	if (mSeekingBarState !=3) {
   	            	    mSeekingBarState=3;
   	            	    mView.invalidate();
   	            	}
                  }
                  if (mBarLock==2) SetSeekBarValue(2, progress, 0);
               }
        });
        
        // onDestroy resets this flag to false.
        mBle.mSkipWait=true;
        // Runs last because it needs the seek bars, the thumb bitmaps and the translated
        // rectangles that were set up above.
        loadSetting();
   	}
                
    void load_sbar_init_position_for_track() {
	   	 barTrackingValue[0]=mSBar[0].getProgress();
	   	 barTrackingValue[1]=mSBar[1].getProgress();       
	   	 barTrackingValue[2]=mSBar[2].getProgress();       
    }
    
    private void loadSetting(){
    	// The channel bytes are signed, so the 0xff mask turns a stored byte back into 0 to 255; a
    	// stored -56, for example, reads back as 200.
    	int default_a=mBle.mColorSet[mBle.mCurColorSet].cha&0xff;
       	int default_b=mBle.mColorSet[mBle.mCurColorSet].chb&0xff;
    	int default_c=mBle.mColorSet[mBle.mCurColorSet].chc&0xff;

    	// Both arrays start equal, so a TxDatas before any drag sends what was loaded.
    	barTrackingValue[0]=barValue[0]=default_a;
    	barTrackingValue[1]=barValue[1]=default_b;
    	barTrackingValue[2]=barValue[2]=default_c;

    	mSBar[0].setProgress(default_a);
    	SetSeekBarValue(0, default_a, 0);
    	mSBar[1].setProgress(default_b);
    	SetSeekBarValue(1, default_b, 0);
    	mSBar[2].setProgress(default_c);
    	SetSeekBarValue(2, default_c, 0);   	
    }
    
    private void saveSetting(){
    	// The byte cast keeps the low 8 bits, so 200 is stored as -56 and loadSetting's mask
    	// restores 200.
    	mBle.mColorSet[mBle.mCurColorSet].cha=(byte)barValue[0];
    	mBle.mColorSet[mBle.mCurColorSet].chb=(byte)barValue[1];
    	mBle.mColorSet[mBle.mCurColorSet].chc=(byte)barValue[2];
    }
    
    /**
     * Indexed by mBle.mCurColorSet, so that value must stay in 0 to 5.
     */
    final static int color_set_id[]={R.drawable.color_set_1,
    	                              R.drawable.color_set_2,
    	                              R.drawable.color_set_3,
    	                              R.drawable.color_set_4,
    	                              R.drawable.color_set_5,
    	                              R.drawable.color_set_6};
    
    private void drawColorSet(Canvas canvas, Paint paint){
    	int sel=mBle.mCurColorSet;
    	// Adding 5 before the modulo wraps backwards without going negative: for set 0 the
    	// neighbours are 5 and 1.
    	int sel_prev=(sel+5)%6;
    	int sel_next=(sel+1)%6;
    	
    	Bitmap bmp=BitmapFactory.decodeResource(getResources(), color_set_id[sel_prev]);
    	canvas.drawBitmap(bmp, null, Rect_Circle[0], paint);
    	
    	bmp=BitmapFactory.decodeResource(getResources(), color_set_id[sel_next]);
    	canvas.drawBitmap(bmp, null,Rect_Circle[2], paint);
    	
    	// The middle circle is drawn last so it sits on top of the two circles it overlaps.
    	bmp=BitmapFactory.decodeResource(getResources(), color_set_id[sel]);
    	canvas.drawBitmap(bmp, null, Rect_Circle[1], paint);    	
    }
    
    // ========================================
	// on touch event
 	// ========================================
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		   float x = event.getX();
		   // The touch y is shifted by the status bar height so that it lines up with the
		   // rectangles built in initBoundary.
		   float y = event.getY()-mScale.status_bar_height;

	   	   switch (event.getAction()) {
	   	   case MotionEvent.ACTION_DOWN:
	        	// Only a press that starts on the circles arms swipe tracking; other presses are
	        	// handled on release alone.
	        	if (Rect_Circle_All.contains((int)x,(int)y)) {
	        		mouse_state=1;
	        		mouse_x_lock=x;
	        		mouse_y_lock=y;
	        	}
	        	break;

	   	   case MotionEvent.ACTION_UP:
	   		   // Same exit as onBackPressed: it sends IMLCMD_RF2_AUTO_START with a zeroed buffer
	   		   // and closes the screen.
	   		   if (RectBtn_Program.contains((int)x,(int)y)) {
	   			   byte []buf=new byte[3];
	        	   buf[0]=0;
	   			   mBle.exe_Cmd(cImDef.IMLCMD_RF2_AUTO_START,buf);
	   			   mouse_state=0;
	   			   finish();
	   		   } else if (rectDevType_X.contains((int)x,(int)y) ||
	   			          rectDevType_G2.contains((int)x,(int)y)) {
	   			   
	   		   } else if (Rect_Circle_All.contains((int)x,(int)y)) {
	   			   if (mouse_state==1) {
	   				   // The slope gives an angle from -90 to 90 degrees; a drag of +40 in x and
	   				   // +20 in y gives atan(0.5), about 26.6, which is inside the ±30 swipe cone.
	   				   double angle = Math.atan((y-mouse_y_lock)/(x-mouse_x_lock))/PI*180f;
	   				   // A release within 10 pixels of the press on both axes is treated as a tap;
	   				   // this check runs before the angle is used.
	   				   if (Math.abs(x-mouse_x_lock)<=10 && Math.abs(y-mouse_y_lock)<=10) {
	   					   // tap: send current values
	   					   TxDatas();
	   				   } else if (angle>=-SLIDE_ANGLE && angle<=SLIDE_ANGLE) {
	   					  // A rightward swipe steps back one set: from set 0, (0+5)%6 gives 5. A
	   					  // leftward swipe steps forward.
	   					  if (x>mouse_x_lock) {
	   						  mBle.mCurColorSet=(mBle.mCurColorSet+5)%6;
	   					  } else {
		   					  mBle.mCurColorSet=(mBle.mCurColorSet+1)%6;
	   					  }
	   					  // It reloads all three bars from the newly selected set, then redraws
	   					  // the circles.
	   					  loadSetting();
	   					  mView.invalidate();
	   				   } else if ((angle>=(90f-SLIDE_ANGLE) || angle<=(-90+SLIDE_ANGLE)) && y>mouse_y_lock) {
	   				   } else {
	   				   } 
	   			   }
	   		   } else if (rectBtnSaveAs.contains((int)x,(int)y)) {
	   			    Toast.makeText(this, "Color Saved !", Toast.LENGTH_SHORT).show();
	   			    // The bar values are copied into the current set before mBle.SaveSetting runs.
	   			    saveSetting();
	   			    mBle.SaveSetting(); 
	   		   }
			   // Every release ends tracking, whatever region it lands in.
			   mouse_state=0;
			   
	   		   break;
	   		   
   		   default:
   			  break;
	   	   }
		   // Returning false reports the event as not consumed.
		   return false;
	}
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
   		// It runs on every focus gain. Each bar is placed in its scroll rectangle, all with half
   		// the height of rectScrollA.
   		if (hasFocus) {
   			// bar layout
   			mScale.reLayout(mSBar[0], rectScrollA, rectScrollA.height()/2);
   			mScale.reLayout(mSBar[1], rectScrollB, rectScrollA.height()/2);
   			mScale.reLayout(mSBar[2], rectScrollC, rectScrollA.height()/2);
   			recalc_layouted=1;	
            mView.invalidate();
   		}	
	}
	
	
	// TransferListener
	// Asynchronous receive
	public void addListener() {
		// The listener being replaced is saved so onDestroy can reinstate it.
		mPrevListener = mBle.mTransferListener;
		mBle.setOnBleListener(new TransferListener() {

			@Override
			public void onBleRx(int rxSize,byte[] rx) {
				Log.d(TAG, "onBleRx : callback");
				// Each reply is parsed into a package, but no command case acts on it yet.
				cImPkg p=new cImPkg(rx);
				
	   			switch(p.cmd) {
	   			default:
	   				break;
	   			}
			}

			@Override
			public void OnBleError() {
			}

		});
	}
    /**
     * Applies a new value for bar id under the threshold rules, and may also reset or clamp the
     * other bars and redraw their thumbs.
     */
    void SetSeekBarValue(int id, int value_in, int tx){
    	int[] value=new int[3];
    	int[] value_now=new int[3];
    	boolean[] flag=new boolean[3];
    	
    	// check bar limits
    	boolean one_has_lower=false;
    	
    	// value holds the proposed values: the new one for id and the committed barValue for the
    	// others. value_now holds the positions on screen.
    	for (int m=0; m<3; m++) {
    	    value[m]=(m==id? value_in : barValue[m]); 
    	    value_now[m]=mSBar[m].getProgress();
    	    flag[m]=false;
    	}

    	// The mode depends on the bars' current progress, not on the proposed value.
    	for (int m=0; m<3; m++) {
    		if (value_now[m]<Vth_low) {
    			one_has_lower=true;
    		}
    	}
    	
    	if (!one_has_lower) {
        	// normal mode
	    	for (int m=0;m<3;m++) {
	    		// Within limits, only the dragged bar's thumb is redrawn. A value of 200 on any
	    		// bar goes to the clamp branch below and becomes 183.
	    		if (value_now[m]<=Vth_high && value[m]<=Vth_high) {
	    			if (m==id) {
	    				SetSeekBarValueA(m, value[m], tx);
	    			}
	    		} else {
	    			// clamp to upper threshold
	    			value[m]=Vth_high;
	    			// Calling setProgress on the dragged bar re-enters its listener with 183,
	    			// which takes the within-limits path, so the recursion stops there.
	    			flag[m]=true;
	    			mSBar[m].setProgress(value[m]);
	    			SetSeekBarValueA(m, value[m], tx);
	    		}
	    	}
    	} else {
    		// power slave mode
    		for (int m=0; m<3; m++) {
    			// In this mode the dragged bar takes any value, and the others snap back to their
    			// committed values.
    			if (m==id) {
    				SetSeekBarValueA(m, value_in, tx);
    			} else {
				    value[m]=barValue[m];
				    flag[m]=true;
				    mSBar[m].setProgress(value[m]);
				    SetSeekBarValueA(m, value[m], tx);
    			}
    		}
    	}
    }
    
    void SetSeekBarValueA(int id, int value_in, int tx){
    	 // Maps 0 to 255 onto 0 to 140 and truncates: 255 gives 140, 183 gives 100 and 37 gives
    	 // 20.
    	 int value=(int)(value_in*140.0/255.0);
    	 String text = Integer.toString(value);
    	 Paint p=new Paint();
        
        // prepare Canvas;
        Bitmap bmpT = Bitmap.createBitmap(bmpSBar[id].getWidth(), bmpSBar[id].getHeight(), bmpSBar[id].getConfig());         	 
        Canvas canT=new Canvas(bmpT);
        Matrix matrix = new Matrix();
        // The thumb image is scaled to the height of the scroll rectangle; bitmaps of the same
        // height get the same scale for every bar.
        float scale=(float) rectScrollA.height()/bmpSBar[id].getHeight();
     	int len=(int)p.measureText(text);
     	       
        // draw base image
        canT.drawBitmap(bmpSBar[id], 0, 0, p);
        
        // scale size
        matrix.postScale(scale, scale);
         
        p.setStyle(Paint.Style.FILL);
		p.setTextSize(bmpSBar[id].getHeight()/4);
		p.setColor(Color.WHITE);
		p.setTextAlign(Paint.Align.CENTER);
		canT.drawText(text, (bmpT.getWidth()-len)/2+10,
				      canT.getHeight()-bmpT.getHeight()/6, p);
		  
        // The label is drawn at the bitmap's own size, then the copy is scaled by the matrix and
        // filtered.
        Bitmap bmpDst=Bitmap.createBitmap(bmpT, 0, 0, bmpT.getWidth(), bmpT.getHeight(), matrix, true);
    	mSBar[id].setThumb(new BitmapDrawable(getResources(), bmpDst));

    	// The raw 0 to 255 value is recorded, not the displayed number, so TxDatas later commits
    	// the value at the thumb's position.
    	barTrackingValue[id]=value_in;
    }
    
	// ====================================================
    // onBackPressed : 
    // ====================================================	
	@Override
    public void onBackPressed() {
       // The same command as the Program button; it is sent before the activity finishes.
       byte []buf=new byte[3];
       buf[0]=0;
       mBle.exe_Cmd(cImDef.IMLCMD_RF2_AUTO_START,buf);
       mouse_state=0;
  	   finish();
    }
	
	private class DrawView extends View {

		public DrawView(Context context) {
			super(context);
		}
		@Override
		protected void onDraw(Canvas canvas) {
			// A new Paint for each draw; bold, white and centred are set but only used by the
			// bitmap draws.
			Paint paint=new Paint();
			
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
			paint.setColor(Color.WHITE);
			
			// Drawn in order: page background, then save-as button, then the circles on top.
			canvas.drawBitmap(bmpPage, null, RectPage, paint);
			
			canvas.drawBitmap(bmpSaveAs, null, rectBtnSaveAs, paint);
			
			drawColorSet(canvas, paint);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();		
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // This undoes the mSkipWait set in onCreate and hands replies back to the listener of the
        // screen below, so no callbacks reach a destroyed activity.
        mBle.mSkipWait=false;
        mBle.setOnBleListener(mPrevListener);
        // Stops the ticker, which would otherwise keep reposting itself after destruction.
        mPeriodHandler.removeCallbacks(mSecondTicker);       
    }
	
	public void TxDatas() {
   		byte []param=new byte[3];	
		
   		// Ends the drag lock and commits the tracked values as the new baseline for later
   		// threshold checks.
   		mBarLock=-1;
   		barValue[0]=barTrackingValue[0]; // synchronize
   		barValue[1]=barTrackingValue[1];
   		barValue[2]=barTrackingValue[2];
   		
		// param: Channel A / B / C
		param[0]=(byte)mSBar[0].getProgress();
		param[1]=(byte)mSBar[1].getProgress();
		param[2]=(byte)mSBar[2].getProgress();
		// Each progress of 0 to 255 is cast to a byte, so 200 is sent as -56 with the same bits.
		mBle.exe_Cmd(cImDef.IMLCMD_RF2_INSTANT_SHOW, param);
	}

    /**
     * It reposts itself every 1000 ms, counting down the seeking state that the drag callbacks
     * arm.
     */
    private final Runnable mSecondTicker = new Runnable()
    {
        @Override
        public void run()
        {
        	// It only decrements from a positive count; the reset inside checks for a value below
        	// zero.
        	if (mPeriodCnt>0) {
        		mPeriodCnt--;
        		if (mPeriodCnt<0) {
        			mSeekingBarState=0;
        			mProgressBarState=0;
        			mBarLock=-1;
        			mView.invalidate();
        		}
        	}
        	// The next tick is scheduled on every run, so the ticker stops only through
        	// removeCallbacks.
        	mPeriodHandler.postDelayed(mSecondTicker, 1000L);
        }
    };
}
