/*
 * Shows a full-screen welcome image without a title bar and opens the device scan screen when
 * tapped.
 */
package com.lorratix.comboray;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.lorratix.comboray.BLE.DeviceScanActivity;

public class WelcomeActivity extends Activity 
{
	private View mContentView;
    private ImageView  imageView_welcome   ;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		
		setContentView(R.layout.activity_welcome);

		mContentView = findViewById(R.id.fullscreen_content);
		
		imageView_welcome = (ImageView) findViewById(R.id.imageView_welcome);
		imageView_welcome.setImageResource(R.drawable.page_welcome);
		
		// A tap anywhere opens the device scan screen.
		mContentView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// This screen isn't finished, so it stays on the back stack behind the scan
				// screen.
				Intent scan_intent = new Intent(WelcomeActivity.this, DeviceScanActivity.class);
				startActivity(scan_intent);
			}
		});
	}
}
