/*
 * Holds the app-wide state for one BLE-connected device: program and color settings read from a
 * config file, the bound UART BLE service, and one background worker that runs one remote command
 * at a time. Screens call Create to bind the service and start the worker, Resume and Pause to
 * register and drop the GATT broadcast receiver, and Destroy to stop it all. exe_Cmd puts a
 * command id and its parameters in fields guarded by a semaphore. The worker builds the package in
 * mPkg, sends it through UartSend and, for commands that wait, polls a flag that the BLE receive
 * callback sets. Each result goes to the current TransferListener, or to a no-op listener when
 * none is set.
 */
package com.lorratix.comboray;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorratix.comboray.BLE.OnBleListener;
import com.lorratix.comboray.BLE.UartBleService;
import com.lorratix.comboray.Config.cImCfgFile;
import com.lorratix.comboray.Im.cImColorSet;
import com.lorratix.comboray.Im.cImDateTime;
import com.lorratix.comboray.Im.cImDef;
import com.lorratix.comboray.Im.cImPkg;
import com.lorratix.comboray.Im.cImProgramSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

public class ComborayApp extends Application {
	private final static String TAG = ComborayApp.class.getSimpleName();

	/**
	 * Static, so it keeps its value for the life of the process; onCreate calls LoadSetting only
	 * while it is false.
	 */
	public	static	boolean	mSettingLoaded = false;

	public	cImCfgFile mCfg;

	/**
	 * The one package buffer shared by every command; the command methods build into it and send
	 * it, and only one command runs at a time.
	 */
	public	cImPkg mPkg;	
	
	//Setting data
	public	cImProgramSet	mProgramSet[] = new cImProgramSet[cImDef.IM_GX_PROGRAM_MAX];			//3 sets
	public	int				mCurProgramSet;									//Current Program Set
	public	cImColorSet		mColorSet[] = new	cImColorSet[cImDef.IM_GX_COLORSET_MAX];						//6 sets
	public	int				mCurColorSet;									//Current Color Set

	public	cImDateTime		debug_time;										//For debug usage
	public 	boolean			use_debug_time = false;							//Debug or Normal
	
	public	String			deviceName;
	public	String			deviceAddress;
	public	boolean 		connected = false;
	/**
	 * True between Resume and Pause, so the receiver is registered at most once.
	 */
	public	boolean 		resume = false;
	/**
	 * Progress handler set by a screen; set_bar1 and stop_progressDialog post nothing while it is
	 * null.
	 */
	private	Handler 		mHandler;
	public	UartBleService 	bleService;

	//Thread for Remote command
	private Semaphore 	mSP_cmd_exe;
	/**
	 * Guards cmd_exe, cmd_param and cmd_request between exe_Cmd callers and the worker; with one
	 * permit it works as a mutex.
	 */
	private Semaphore 	mSP_cmd_request;
	private HandlerThread   mThread;
	private Handler 		mThreadHandler;
	/**
	 * Shutdown handshake: Destroy sets it true and spins, and the worker sets it back to false as
	 * it leaves its loop.
	 */
	private volatile boolean	mThreadExit = false;
	
	public TransferListener mTransferListener;
	
	/**
	 * Filled by the BLE callback with at most 256 bytes per packet; IML_CmdDat reads reply data
	 * from it at cImPkg.DATA_OFFSET.
	 */
	private byte[]	ble_data_receive_buf = new byte[1024];
	private int		ble_data_receive_len;

	/**
	 * Written by the BLE callback thread and polled by pkg_send on the worker; volatile makes the
	 * buffer and length written before it visible to the poller.
	 */
	private volatile boolean	ble_data_received = false;
	private boolean	ble_data_in_process = false;
	
	public	boolean mSkipWait = false;
	
	public 	boolean	mConnectInfoUpdated = false;
	public	int		mDevType = -1;

	@Override
	public void onCreate()
	{
		super.onCreate();

		mCfg = new cImCfgFile();
		mPkg = new cImPkg();
		debug_time = new cImDateTime();	//For debug
		
        for(int m=0; m<cImDef.IM_GX_PROGRAM_MAX; m++)
        {
        	mProgramSet[m] = new cImProgramSet();
        }
		
        for(int m=0; m<cImDef.IM_GX_COLORSET_MAX; m++)
        {
        	mColorSet[m] = new cImColorSet();
        }
        
        mCurProgramSet	= 0;
        mCurColorSet	= 0;
        
        mThreadExit = false;
        
        mDevType = 0;
        
        // LoadSetting also fills the default program times and color channels before it reads the
        // file.
        if(mSettingLoaded == false)
        {
        	LoadSetting();
			mSettingLoaded = true;
        }
	}

	public void		Create(String device_name, String device_address) 
	{
		// Runs only while connected is false; onServiceConnected sets it from the connect result
		// and Destroy clears it.
		if(connected == false)
		{
			deviceName = device_name;
			deviceAddress = device_address;
			Intent gattServiceIntent = new Intent(this, UartBleService.class);
			bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
			
			mTransferListener = mTransferListener_Dummy;

			use_debug_time = false;
			
			mSP_cmd_exe 	= new Semaphore(1);
			mSP_cmd_request = new Semaphore(1);
			
			// The worker is a Runnable posted to this thread's looper that loops until
			// mThreadExit, so it holds the looper for its whole life.
			mThread = new HandlerThread("RemoteThread");
			mThread.start();
			mThreadHandler = new Handler(mThread.getLooper());
			
			// Cleared before the worker starts, so a command asked for before it runs is kept.
			cmd_request = false;
			mThreadHandler.post(RemoteThread);
		}
	}

	public void 	Resume() 
	{
		if(resume == false)
		{
			registerReceiver(gattUpdateReceiver, makeGattUpdateIntentFilter());
			if (bleService != null) 
			{
				// bleService stays null until onServiceConnected, which then does the first
				// connect itself.
				final boolean result = bleService.connect(deviceAddress);
				Log.d(TAG, "Connect request result=" + result);
			}
			
			resume = true;
		}
	}

	public void Pause() 
	{
		// Expects a prior Resume, since Android throws when unregistering a receiver that is not
		// registered.
		unregisterReceiver(gattUpdateReceiver);
		resume = false;
	}

	public void Destroy() 
	{
		if (serviceConnection != null)
			unbindService(serviceConnection);
		if(bleService != null)
			bleService.removeOnBleListener();
		
		if(mThreadHandler != null)
		{
			// The worker notices the flag after its 20 ms sleep when idle, or only after the
			// running command returns, which with 5 retries of 2000 ms can take about 10.5 s;
			// removeCallbacks and quit run only after the loop has left.
			mThreadExit = true;
			while(mThreadExit);

			mThreadHandler.removeCallbacks(RemoteThread);
		}

		if (mThread != null)
			mThread.quit();

		bleService = null;
		connected = false;
	}

	public void		delay(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch(InterruptedException e)
		{
			e.printStackTrace();
		}
	}
	
	private final ServiceConnection serviceConnection = new ServiceConnection() 
	{
		public void onServiceConnected(ComponentName componentName, IBinder service) 
		{
			// The cast holds only for an in-process bind, where the binder is the service's
			// LocalBinder.
			bleService = ((UartBleService.LocalBinder) service).getService();
			
			if (!bleService.initialize())
				Log.e(TAG, "Unable to initialize Bluetooth");
			else
			{
				// The receive listener is attached only after initialize succeeds, so a failed
				// initialize leaves connected false and nothing feeding ble_data_receive_buf.
				connected = bleService.connect(deviceAddress);
				bleService.setOnBleListener(mOnBleListener);
			}
		}

		public void onServiceDisconnected(ComponentName componentName) 
		{
			bleService = null;
		}
	};

	/**
	 * Receives the six actions from makeGattUpdateIntentFilter; connect and disconnect branches
	 * are empty and the other actions fall through.
	 */
	private final BroadcastReceiver gattUpdateReceiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent) 
		{
			final String action = intent.getAction();
			
			if (UartBleService.ACTION_GATT_CONNECTED.equals(action)) 
			{
				
			} else if (UartBleService.ACTION_GATT_DISCONNECTED.equals(action)) 
			{
				
			}
		}
	};

	OnBleListener mOnBleListener = new OnBleListener() 
	{
		public void onBleRx(int len, byte[] data) 
		{
			Log.d(TAG, "onBleRx : callback");
			
			// A 300-byte packet keeps only its first 256 bytes; the copy assumes data holds at
			// least len bytes.
			if(len > 256)
			{
				len = 256;
			}

			bleService.dumpRx(TAG, len, data);
			
			System.arraycopy(data, 0, ble_data_receive_buf, 0, len);
			ble_data_receive_len = len;
			// Set last, after the bytes and length, so pkg_send never sees the flag before the
			// data.
			ble_data_received = true;
		}

		public void OnBleTxTimeout() 
		{

		}
  };
	
  private static IntentFilter makeGattUpdateIntentFilter() 
  {
		final IntentFilter intentFilter = new IntentFilter();
		
		intentFilter.addAction(UartBleService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(UartBleService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(UartBleService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(UartBleService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(UartBleService.ACTION_NOTIFY);
		intentFilter.addAction(UartBleService.ACTION_ON_WRITE);
		
		return intentFilter;
	}

	/*  Uart Action */
	public void UartSend(cImPkg pkg) 
	{
		// Sends only once the service is bound and reports a valid GATT characteristic; otherwise
		// the package is dropped without notice.
		UartBleService service = bleService;
		if (service != null && service.ImUartAct_GattCharValid) 
		{
			service.UartSend(pkg);
		} 
	}

	//////////////////////////////////////////////
	/////////// Progress bar thread //////////////
	public void set_bar1_handle(Handler hdl) 
	{
		mHandler = hdl;
	}

	public void clr_bar1_handle() 
	{
		mHandler = null;
	}

	/**
	 * Uses the same what code as stop_progressDialog; the receiving handler tells an update from a
	 * stop by the stop key, which is 0 here.
	 */
	private void set_bar1(String str, int total, int now) 
	{
		if (mHandler != null) 
		{
			Message msg = new Message();
			msg.what = 0xaa;
			Bundle bundle = new Bundle();
			bundle.putString("msg", str);
			bundle.putInt("total", total);
			bundle.putInt("now", now);
			bundle.putInt("stop", 0);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	public void stop_progressDialog(int retv) 
	{
		if (mHandler != null) 
		{
			Message msg = new Message();
			msg.what = 0xaa;
			Bundle bundle = new Bundle();
			bundle.putString("msg", "");
			bundle.putInt("total", 0);
			bundle.putInt("now", 0);
			bundle.putInt("stop", retv);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Copies the bundled raw resource to Comboray/Comboray.cfg on external storage, creating the
	 * folder if needed, in 8 KB chunks; returns false if the folder can't be made or any read or
	 * write throws.
	 */
	public boolean CreateDefaultCfgFile()
	{
		String target_fileDirPath = Environment.getExternalStorageDirectory() + "/" + "Comboray";
		String target_fileName = "Comboray.cfg";
		String target_filePath = target_fileDirPath + "/" +    target_fileName;
		
		File target_dir = new File(target_fileDirPath);
		File targetFile;
		InputStream sourceInStream;
		
		int count;
		byte[]	buffer = new byte[8*1024];

		if( (target_dir.exists())	|| 
			(target_dir.mkdirs())	)
		{
			targetFile = new File(target_filePath);
			sourceInStream = getResources().openRawResource(R.raw.comboray);
			FileOutputStream fos = null;
			try 
			{
				fos = new FileOutputStream(targetFile);
				// read returns -1 at end of stream, which ends the loop.
				while( (count = sourceInStream.read(buffer)) > 0 )
				{
					fos.write(buffer, 0, count);
				}

				fos.close();

				return true;
			} catch (Exception e) 
			{
			} finally
			{
				// Both streams are closed on every path; the output's close in the try tells a
				// failed write, and closing it again does nothing.
				try { if (fos != null) fos.close(); } catch (Exception e) { }
				try { sourceInStream.close(); } catch (Exception e) { }
			}
		}

		return false;
	}	

	public	boolean	SaveSetting()
	{
		return mCfg.SaveSetting("/Comboray/Comboray.cfg", this);
	}

	public	boolean LoadSetting()
	{
		boolean retb = false;
		
		// Defaults set before the file is read: every program time 08:10:00 with pset_mode 0, and
		// every color set with all three channels at 2.
		for(int pid=0; pid<cImDef.IM_GX_PROGRAM_MAX; pid++)
		{
			for(int t=0; t<cImDef.IM_GX_PROG_TIME_MAX; t++)
			{
				mProgramSet[pid].time[t].hour = 8;
				mProgramSet[pid].time[t].min = 10;
				mProgramSet[pid].time[t].sec = 0;
				mProgramSet[pid].time[t].pset_mode = 0;
			}
		}
		
		for(int lid=0; lid<cImDef.IM_GX_COLORSET_MAX; lid++)
		{
			//Set default color set
			mColorSet[lid].cha = 2;
			mColorSet[lid].chb = 2;
			mColorSet[lid].chc = 2;
		}

		// Two tries at most: if the first load fails and writing the default file works, the
		// second pass loads that file; if writing the default file fails, a toast shows and the
		// method returns false.
		for(int m=0; m<2; m++)
		{
			if( mCfg.LoadSetting("/Comboray/Comboray.cfg", this) == true)
			{
				retb = true;
				break;
			}
			else if(CreateDefaultCfgFile() == false)
			{
				Toast.makeText(this, "LoadSetting fail !", Toast.LENGTH_SHORT).show();
				break;
			}
		}

		return retb;
	}

	public void setOnBleListener(TransferListener transferListener)
	{
		mTransferListener = transferListener;
	}
  
	public void removeOnBleListener()
	{
		mTransferListener = mTransferListener_Dummy;
	}

	/**
	 * No-op listener used after Create and removeOnBleListener, so result reporting never needs a
	 * null check.
	 */
	TransferListener mTransferListener_Dummy = new TransferListener()
	{
		@Override
		public void onBleRx(int length, byte[] data)
		{
		}

		@Override
		public void OnBleError()
		{
		}
	};
  
	/**
	 * Sends mPkg and waits for a reply, repeating while each send succeeds; returns true once
	 * getTxPg() is negative, or false after retry failed attempts. Example: timeout 3000 and retry
	 * 3 give 300 polls of 10 ms per try and 100 ms after each failure, about 9.3 s before giving
	 * up.
	 */
	private boolean	pkg_send(int timeout_ms, int retry)
	{
		boolean	retb = false;
		
    	do
    	{
    		// Negative getTxPg() ends the loop with true, also when it is already negative on
    		// entry, in which case nothing is sent.
    		if(mPkg.getTxPg() < 0)
    		{
    			retb = true;
    			break;
    		}
    		
	    	// retry -1 sends once and returns true without waiting for any reply.
	    	if(retry == -1)
	    	{
	    		UartSend(mPkg);
	    		return true;
	    	}
    		
	    	for(int cnt=0; cnt<retry; cnt++)
	    	{
	    		// Cleared before each send, so a reply left from an earlier try isn't taken for
	    		// this one.
	    		ble_data_received = false;
	    		UartSend(mPkg);
	    		
	    		retb = false;
	    		// timeout_ms / 10 polls of 10 ms each; a timeout under 10 ms gives no polls, so
	    		// the try fails at once.
	    		for(int m=0; m<(timeout_ms/10); m++)
	    		{
	    			if(ble_data_received == true)
	    			{
	    	    		retb = true;
	    	    		ble_data_received = false;	    //End this cycle
	    				break;
	    			}
	    			
	    			delay(10);
	    		}
	    		
	    		if(retb == true)
	    			break;
	    		
	    		delay(100);
	    	}
	    	
		} while(retb == true);

    	return retb;
	}	
	
	private 	int 	cmd_exe = -1;
	private		byte[]	cmd_param;
	private volatile boolean cmd_request = false;
	
	/**
	 * Polls every 20 ms for a pending command; cmdProcess runs without the semaphore, so exe_Cmd
	 * calls made meanwhile see cmd_exe set and wait.
	 */
	private Runnable RemoteThread = new Runnable()
	{
		public void run()
		{
			while(mThreadExit == false)
			{
				if(cmd_request == true)
				{
					cmdProcess();
					
					try
					{
						mSP_cmd_request.acquire();
						// Resetting cmd_exe to -1 frees the slot for the next exe_Cmd; both fields
						// are cleared under the semaphore so no caller sees half the reset.
						cmd_exe = -1;
						cmd_request = false;
						mSP_cmd_request.release();
						continue;
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
						continue;
					}
				}
				
				try
				{
					Thread.sleep(20);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
						continue;
				}
			}

			// Tells Destroy, spinning on this flag, that the loop has ended.
			mThreadExit = false;
		}
	};
	
	/**
	 * Hands one command to the worker; param is stored by reference. While a command is running it
	 * retries in 10 ms steps, up to 10000 tries, about 100 s, then returns false.
	 */
	public boolean exe_Cmd(int cmd, byte[] param)
	{
		boolean retb = false;
		
		
		try
		{
			for(int m=0; m<10000; m++)
			{
				retb = false;
				mSP_cmd_request.acquire();
				// cmd_exe of -1 means no command is queued or running.
				if(cmd_exe == -1)
				{
					cmd_exe = cmd;
					cmd_param = param;
					// Set last, so the worker that sees it also sees the command.
					cmd_request = true;
					retb = true;
				}
				else
				{
					delay(10);
				}
				mSP_cmd_request.release();
				
				if(retb == true)
				{
					return true;
				}
			}
		}
		catch(InterruptedException e)
		{
			return false;
		}

		return false;
	}
	
	/**
	 * Works on local copies of the command and parameter; unknown ids do nothing, and the result
	 * is not used by the worker.
	 */
	private boolean 	cmdProcess()
	{
		int	cmd;
		byte[] param;
		
		cmd = cmd_exe;
		param = cmd_param;
		switch(cmd)
		{
			case cImDef.IMLCMD_RF2_DT_APP2DEV:
				proc_IMLCMD_RF2_DT_APP2DEV();
				Log.d(TAG, "end : IMHID_STATE_DT_APP2DEV");
				break;
			case cImDef.IMLCMD_RF2_PLAY:
				proc_IMLCMD_RF2_PLAY(param);
				Log.d(TAG, "end : IMLCMD_RF2_PLAY");
				break;
			case cImDef.IMLCMD_RF2_GET_DEV_INFO:
				proc_IMLCMD_RF2_GET_DEV_INFO();
				Log.d(TAG, "end : IMLCMD_RF2_GET_DEV_INFO");
				break;	  
			case cImDef.IMLCMD_RF2_INSTANT_SHOW:
				proc_IMLCMD_RF2_INSTANT_SHOW(param);
				Log.d(TAG, "end : IMHID_STATE_INSTANT");
				break;
			case cImDef.IMLCMD_RF2_SETTING_APP2DEV:
				proc_IMLCMD_RF2_SETTING_APP2DEV();
				Log.d(TAG, "end : IMHID_STATE_SETTING_APP2DEV");
				break;	  
			case cImDef.IMLCMD_RF2_AUTO_START:
				proc_IMLCMD_RF2_AUTO_START();
				Log.d(TAG, "end : IMLCMD_RF2_AUTO_START");
				break;
			case cImDef.IMLCMD_RF2_AUTO_STOP:
				proc_IMLCMD_RF2_AUTO_STOP();
				Log.d(TAG, "end : IMLCMD_RF2_AUTO_STOP");
				break;
			default:
				break;
		}

		return false;
	}

	/**
	 * On success the listener gets the last received length and the whole 1024-byte buffer, not
	 * just the reply data.
	 */
	private	boolean	proc_notify_Tx_result(boolean result)
	{
		if(result == true)
			mTransferListener.onBleRx(ble_data_receive_len, ble_data_receive_buf);
		else
			mTransferListener.OnBleError();

		return result;
	}
	
	/**
	 * Builds and sends a package with 5 tries of 2000 ms; on success copies len_rd bytes from
	 * DATA_OFFSET of the reply into pRdDat, which must have room for them.
	 */
	boolean	IML_CmdDat(int iml_cmd, byte[] pWrDat, int len_wr, byte[] pRdDat, int len_rd, int wait_time)
	{
		boolean	retb;

		mPkg.buildPkg(iml_cmd, pWrDat, len_wr);
		
		retb = pkg_send(2000, 5);
		
		if(retb == true)
		{
			System.arraycopy(ble_data_receive_buf, cImPkg.DATA_OFFSET, pRdDat, 0, len_rd);
		}
		
		proc_notify_Tx_result(retb);

		return retb;
	}
  
	private boolean proc_IMLCMD_RF2_DT_APP2DEV()
	{
		// dt.set(c) fills the date from the calendar first; the time fields are then set from the
		// clock, or to 00:00:00 when use_debug_time is on.
		Calendar c = Calendar.getInstance();
		cImDateTime dt = new cImDateTime();
	  	c.setTimeInMillis(System.currentTimeMillis());
	  	dt.set(c);
	  	
		if(use_debug_time == false)
		{
	      dt.hour = (byte) c.get(Calendar.HOUR_OF_DAY);
	      dt.min  = (byte) c.get(Calendar.MINUTE);
	      dt.sec  = (byte) c.get(Calendar.SECOND);
		}
		else
		{
			dt.hour = 0;
			dt.min  = 0;
			dt.sec  = 0;
		}
		
		mPkg.Build_IMLCMD_RF2_DT_APP2DEV(dt);
				
		return proc_notify_Tx_result(pkg_send(3000, 3));
	}

	/**
	 * With retry -1 pkg_send returns true without waiting, so the listener is always told success
	 * with whatever the receive buffer last held.
	 */
	private boolean proc_IMLCMD_RF2_PLAY(byte[] buf)
	{
		mPkg.Build_IMLCMD_PLAY(buf);

		boolean retb = pkg_send(3000, -1);

		proc_notify_Tx_result(retb);

		return retb;
	}

	private boolean proc_IMLCMD_RF2_AUTO_START()
	{
		mPkg.Build_IMLCMD_RF2_AUTO_START();
		boolean retb = pkg_send(3000, -1);
		proc_notify_Tx_result(retb);
		
		return retb;
	}

	private boolean proc_IMLCMD_RF2_AUTO_STOP()
	{
		mPkg.Build_IMLCMD_RF2_AUTO_STOP();
		boolean retb = pkg_send(3000, -1);
		proc_notify_Tx_result(retb);
		
		return retb;
	}

	private boolean proc_IMLCMD_RF2_GET_DEV_INFO()
	{
		mPkg.Build_IMLCMD_RF2_GET_DEV_INFO();
		boolean retb = pkg_send(3000, 3);
		proc_notify_Tx_result(retb);
		
		return retb;
	}
  
	/**
	 * ch must hold at least three bytes, one per channel; reserved is always sent as 0.
	 */
	private boolean proc_IMLCMD_RF2_INSTANT_SHOW(byte[] ch)
	{
		cImColorSet set = new cImColorSet();
			
		set.cha = ch[0];
	    set.chb = ch[1];
	    set.chc = ch[2];
	    set.reserved = 0;

		mPkg.Build_IMLCMD_RF2_INSTANT_SHOW(set);
		boolean retb = pkg_send(3000, -1);	
		proc_notify_Tx_result(retb);
		
		return retb;
	}

	private boolean proc_IMLCMD_RF2_SETTING_APP2DEV()
	{
		// Passes the application itself so the package builder can read its state.
		mPkg.Build_IMLCMD_RF2_SETTING_APP2DEV(this);
		boolean retb = pkg_send(3000, 3);	
		proc_notify_Tx_result(retb);
		
		return retb;
	}
}
