/*
 * Rounds each sensor angle to the nearest right angle, adds the display's own rotation, and only
 * when that sum changes rotates every bound RotateImageView and adjusts the camera screen. Photo
 * mode resizes the preview area and recolours the setting bars; video mode, chosen by isTakeVideo,
 * only shows or hides a warning text. Callers must supply the views before events arrive:
 * bindData, plus setOtherView for photo mode or setWarnView for video mode. The context must be an
 * Activity, because the display rotation is read through it.
 */
package com.valvatro.orientation;

import android.app.Activity;
import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvatro.camera.CameraCallback;
import com.valvatro.customView.PreFrameLayoutPortrait;
import com.valvatro.customView.RotateImageView;
import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.ArrayList;

/**
 * 屏幕方向监听，根据方向角旋转相关View并调整拍照界面布局
 */
public class MyOrientationEventListener extends OrientationEventListener
{

	private Context mContext;
	/**
	 * Last rounded sensor angle: 0, 90, 180, 270 or 360.
	 */
	private int mOrientation;
	// 方向值加上屏幕旋转角度后的补偿值
	private int mOrientationCompensation = 0;
	/**
	 * Starts empty; bindData only ever replaces it with a non-empty list.
	 */
	private ArrayList<RotateImageView> rArrayList = new ArrayList<RotateImageView>();
	/**
	 * Read once at construction; used to size the preview rect.
	 */
	private int screenWidth;

	public void setCallBack(CameraCallback mCallback)
	{
	}

	public MyOrientationEventListener(Context context)
	{
		super(context);
		this.mContext = context;
		screenWidth = DisplayParams.getInstance(mContext).screenWidth;
	}

	public int getmOrientation()
	{
		return mOrientation;
	}

	public int getmOrientationCompensation()
	{
		return mOrientationCompensation;
	}

	public void bindData(ArrayList<RotateImageView> rArrayList)
	{
		// A null or empty list is ignored, so the previously bound list stays.
		if (rArrayList != null && !rArrayList.isEmpty())
			this.rArrayList = rArrayList;
	}

	/**
	 * 将角度四舍五入到最接近的90的倍数
	 */
	public static int roundOrientation(int orientation)
	{
		// Integer division truncates, so adding 45 rounds: 44 gives 89/90=0 → 0, 46 gives 91/90=1
		// → 90, 350 gives 395/90=4 → 360.
		return ((orientation + 45) / 90 * 90);
	}

	@Override
	public void onOrientationChanged(int orientation)
	{
		// Reported when the device lies flat; the last state is kept.
		if (orientation == ORIENTATION_UNKNOWN)
			return;
		// 方向 值
		mOrientation = roundOrientation(orientation);
		// 方向值加上屏幕旋转角度
		int compensation = mOrientation + getDisplayRotation((Activity) mContext);
		// The sum can exceed 360, e.g. sensor 90 plus display 270 gives 360. The value is stored
		// even when no views are bound, so a later event with the same sum does no work.
		if (mOrientationCompensation != compensation)
		{
			mOrientationCompensation = compensation;
			if (rArrayList == null || rArrayList.isEmpty())
			{
				return;
			}
			// 针对需要处理的不同情景进行View旋转
			setOrientationIndicator(mOrientationCompensation);
			// isTakeCamera stays true unless isTakeVideo was called.
			if (isTakeCamera)
				setNewView(mOrientationCompensation);
			else
				setVideoWarnView(mOrientationCompensation);
		}
	}

	private void setVideoWarnView(int orientationCompensation)
	{
		// A sum that matches neither branch, such as 450, leaves the visibility unchanged.
		if (orientationCompensation == 180 || orientationCompensation == 0 || orientationCompensation == 360)
		{
			textWarn.setVisibility(View.VISIBLE);
		}
		if (orientationCompensation == 90 || orientationCompensation == 270)
		{
			textWarn.setVisibility(View.INVISIBLE);
		}
	}

	private void setNewView(int orientationCompensation)
	{
		if (orientationCompensation == 180 || orientationCompensation == 0 || orientationCompensation == 360)
		{
			tvWarn.setVisibility(View.VISIBLE);
			// Upright, the rect is 4:3, e.g. width 1080 gives height 810; sideways it becomes a
			// square.
			rect.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, (int) (screenWidth * 0.75)));
			liCameraSetting.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
			rlCameraTakpic.setBackgroundColor(mContext.getResources().getColor(R.color.color_black));
		}
		if (orientationCompensation == 90 || orientationCompensation == 270)
		{
			tvWarn.setVisibility(View.INVISIBLE);
			rect.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
			liCameraSetting.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparency));
			rlCameraTakpic.setBackgroundColor(mContext.getResources().getColor(R.color.color_transparency));
		}

	}

	private void setOrientationIndicator(int degree)
	{
		if (rArrayList != null && rArrayList.size() > 0)
		{
			for (RotateImageView rv : rArrayList)
			{
				rv.setDegree(degree);
			}
		}
	}

	/**
	 * 获取屏幕当前的旋转角度
	 */
	public static int getDisplayRotation(Activity activity)
	{
		// Maps the Surface constant to degrees; any other value falls through to 0.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation)
		{
		case Surface.ROTATION_0:
			return 0;
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		}
		return 0;
	}

	private PreFrameLayoutPortrait frameLayout;
	private LinearLayout liCameraSetting;
	private LinearLayout rect;
	private RelativeLayout rlCameraTakpic;
	private TextView tvWarn;

	public void setOtherView(PreFrameLayoutPortrait frameLayout, TextView tvWarn, LinearLayout liCameraSetting, RelativeLayout rlCameraTakpic,
			LinearLayout liCameraPlace, LinearLayout rect)
	{
		// A null frameLayout keeps the one stored earlier, while the other views are always
		// overwritten.
		if (frameLayout != null)
			this.frameLayout = frameLayout;
		this.tvWarn = tvWarn;
		this.liCameraSetting = liCameraSetting;
		this.rlCameraTakpic = rlCameraTakpic;
		this.rect = rect;
	}

	private TextView textWarn;
	private boolean isTakeCamera = true;

	public void setWarnView(TextView textWarn)
	{
		this.textWarn = textWarn;
	}

	/**
	 * One-way switch to video mode; nothing sets it back.
	 */
	public void isTakeVideo()
	{
		isTakeCamera = false;
	}
}
