/*
 * Scales coordinates from a fixed 580 by 940 design page to the real screen, and writes pixel
 * positions and sizes into views placed in an AbsoluteLayout. getDisplayArea must run first: it
 * reads the screen size and status bar height and sets ratioX and ratioY, which every translate
 * method multiplies by; before that both ratios are 0 and every result lands at 0. The reLayout
 * methods take already-scaled values and only copy them into the view's layout params.
 */
package com.lorratix.comboray;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

public class ScrScale 
{
	/**
	 * Design page size, width then height; the height maps to the screen minus the status bar.
	 */
	private int[] PosPage = { 580, 940 };

	public Rect rectDisplay;
	public int status_bar_height;
	public double ratioX;
	public double ratioY;

	private Activity mActivity;

	public ScrScale(Activity activity)
	{
		mActivity = activity;
	}

	public void getDisplayArea() 
	{
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		
		int resourceId = mActivity.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		
		// If the platform has no such resource, status_bar_height keeps its earlier value, 0 on
		// first use.
		if (resourceId > 0) 	status_bar_height = mActivity.getResources()
				.getDimensionPixelSize(resourceId); // 状态栏高度
		rectDisplay = new Rect(0, 0, width, height);
		// Example: a 1080 by 1920 screen with a 63 px status bar gives ratioX 1080/580 ≈ 1.862 and
		// ratioY 1857/940 ≈ 1.976.
		ratioX = (float) (width) / PosPage[0];
		ratioY = (float) (height - status_bar_height) / PosPage[1];
	}

	/**
	 * Writes into the caller's array; each coordinate is truncated toward zero, so with the ratios
	 * above (100, 200) becomes (186, 395).
	 */
	public void translatePoint(int[] pos_src, int[] pos_dst) 
	{
    	pos_dst[0] = (int) (pos_src[0] * ratioX);
    	pos_dst[1] = (int) (pos_src[1] * ratioY);
	}
	
	public Point translatePoint(Point src)
	{
		Point dst = new Point((int) (src.x * ratioX),(int) (src.y * ratioY));	
		return dst;
	}

	public Point translatePoint(int[] pos_src) 
	{
		Point dst= new Point((int) (pos_src[0] * ratioX),(int) (pos_src[1] * ratioY));
		return dst;
	}

	/**
	 * Builds a rect from pos_src to pos_src plus the size, scaling each edge on its own; with
	 * ratioX 1.862, x 100 and width 50 give left 186 and right 279.
	 */
	public Rect translatePoint(int[] pos_src, int width, int height)
	{
		Rect rect_dst = new Rect(   (int) ((pos_src[0]) * ratioX),
	      							(int) ((pos_src[1]) * ratioY),
	      							(int) ((pos_src[0] + width) * ratioX), 
	      							(int) ((pos_src[1] + height) * ratioY) );
		
		return rect_dst;
	}

	/**
	 * pos_src holds left, top, right and bottom in that order.
	 */
	public Rect translateRect(int[] pos_src)
	{
		Rect rect_dst = new Rect(   (int) (pos_src[0] * ratioX),
				                    (int) (pos_src[1] * ratioY),
				                    (int) (pos_src[2] * ratioX), 
				                    (int) (pos_src[3] * ratioY) );
    	return rect_dst;
	}
	
	public Rect translateRect(int left, int top, int right, int bottom)
	{
		Rect rect_dst = new Rect(	(int) (left * ratioX),
									(int) (top * ratioY),
									(int) (right * ratioX), 
									(int) (bottom * ratioY) );
		return rect_dst;
	}

  /**
   * The view must sit in an AbsoluteLayout, or the cast of its layout params throws
   * ClassCastException.
   */
  public void  reLayout(ImageButton btn, int x, int y)
  {
    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) btn.getLayoutParams();
    params.x = x;
    params.y = y;
    btn.setLayoutParams(params);
 }

  
  public void  reLayout(ImageButton btn, int[] pos)
  {
    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) btn.getLayoutParams();
    params.x = pos[0];
    params.y = pos[1];
    btn.setLayoutParams(params);
 }
 
  public void  reLayout(ImageButton btn, Rect rect)
  {
	    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) btn.getLayoutParams();
	    params.x = rect.left;
	    params.y = rect.top;
	    params.width =rect.width();
	    params.height =rect.height();
	    btn.setLayoutParams(params);
  }
  public void  reLayout(TextView txt_view, int x, int y)
  {
	    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) txt_view.getLayoutParams();
	    params.x = x;
	    params.y = y;
	    txt_view.setLayoutParams(params);
  }

  public void  reLayout(TextView txt_view, Rect rect)
  {
	    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) txt_view.getLayoutParams();
	    params.x = rect.left;
	    params.y = rect.top;
	    params.width =rect.width();
	    params.height =rect.height();
	    txt_view.setLayoutParams(params);
	    
	}
  
  /**
   * Also sets equal left and right padding on the seek bar, with top and bottom at 0.
   */
  public void  reLayout(SeekBar seek_bar, Rect rect, int padding_distance)
  {
    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) seek_bar.getLayoutParams();
    params.x = rect.left;
    params.y = rect.top;
    params.width =rect.width();
    params.height =rect.height();
    seek_bar.setPadding(padding_distance,0,padding_distance,0);
    seek_bar.setLayoutParams(params);
  }
  
  public void  reLayout(Spinner spinner, Rect rect)
  {
    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) spinner.getLayoutParams();
    params.x = rect.left;
    params.y = rect.top;
    params.width =rect.width();
    params.height =rect.height();
    spinner.setLayoutParams(params);
  }
   
  public void  reLayout(AbsoluteLayout absLayout, Rect rect)
  {
    AbsoluteLayout.LayoutParams params = ( AbsoluteLayout.LayoutParams ) absLayout.getLayoutParams();
    params.x = rect.left;
    params.y = rect.top;
    params.width =rect.width();
    params.height =rect.height();
    absLayout.setLayoutParams(params);
  }
}
