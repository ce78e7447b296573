/*
 * Chooses picture and preview sizes for the legacy android.hardware.Camera API and writes them
 * into a Camera.Parameters object. The initial* methods read a resource string array whose entries
 * have the form "WIDTHxHEIGHT". They pass the entries in order to a matching set* method and stop
 * at the first one the camera supports; if none matches, the parameters are left unchanged.
 * Still-camera preview matching also bounds sizes by the screen dimensions, which are copied from
 * DisplayParams into static fields. initialVideoPreview picks a size by aspect ratio instead, and
 * checkCamerFlash reports whether the system lists the flash feature.
 */
package com.valvatro.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.util.Log;

import com.valvatro.youyou.R;
import com.valvatro.youyou.tools.DisplayParams;

import java.util.List;

public class CameraSettings {
	private static final String TAG ="CameraSettings";
	
    /**
     * String.indexOf returns this value when the 'x' separator is absent, and such an entry is
     * rejected rather than parsed.
     */
    private static final int NOT_FOUND = -1;

    /**
     * The screen size is cached here by the preview setters, which overwrite both fields for every
     * candidate they check, so all callers share one copy.
     */
    private static int screenwidth;
    private static int screenHeight;

    private final Context mContext;
    private final Parameters mParameters;
    private final CameraInfo[] mCameraInfo;

    public CameraSettings(Activity context, Parameters parameters,
            CameraInfo[] cameraInfo) {
        mContext = context;
        mParameters = parameters;
        mCameraInfo = cameraInfo;
    }
    
    
    /**
     * 主要用于选取图片
     * @param mContext
     * @param params
     */
    public static void initialCameraPictureSize(Context mContext,
            Parameters params) {
        // Get the preferred size from resources.
        
        List<Size> supported = params.getSupportedPictureSizes();
        
        // When the camera reports no list, params is left untouched and the current picture size
        // stays in effect.
        if (supported == null)
            return;

        String preferred[] = mContext.getResources().getStringArray(
                R.array.pref_camera_picturesize_entryvalues);

        // Entries are tried in array order, so an earlier resource entry takes priority over a
        // later one whenever both are supported.
        for (String size : preferred) {
            if (setCameraPictureSize(size, supported, params)) {
                return;
            }
        }
    }

    /**
     * Parses the text before and after the first 'x', so "1600x1200" gives width 1600 and height
     * 1200. That size is set only if an identical one is in the supported list, and the method
     * returns whether it did. A non-numeric part makes Integer.parseInt throw
     * NumberFormatException, which is not caught here.
     */
    public static boolean setCameraPictureSize(String candidate,
            List<Size> supported, Parameters params) {
        int index = candidate.indexOf('x');
        if (index == NOT_FOUND)
            return false;
        int width = Integer.parseInt(candidate.substring(0, index));
        int height = Integer.parseInt(candidate.substring(index + 1));
        for (Size size : supported) {
            if (size.width == width && size.height == height) {
                params.setPictureSize(width, height);
                return true;
            }
        }
        return false;
    }

    /** This Util function can check if the device has camera flash or not */
    public static boolean checkCamerFlash(Context mContext){

        PackageManager pM  = mContext.getPackageManager();
        FeatureInfo[] mInfo = pM.getSystemAvailableFeatures();
        boolean flag =false;
        for (FeatureInfo featureInfo : mInfo) {
            if (PackageManager.FEATURE_CAMERA_FLASH.equals(featureInfo.name)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Uses the same preference-ordered search as the picture size, but over the supported preview
     * sizes and a separate resource array. Each candidate must also fit the screen.
     */
    public static void initialCameraPreviewSize(Context mContext, Parameters params) {
        // Get the preferred size from resources.

        List<Size> supported = params.getSupportedPreviewSizes();

        if (supported == null)
            return;

        String preferred[] = mContext.getResources().getStringArray(
                R.array.pref_camera_PreviewSize_entryvalues);

        for (String size : preferred) {
            if (setCameraPreviewSize(size, supported, params, mContext)) {
                return;
            }
        }
    }

    /**
     * 设置相机尺寸
     * @param candidate
     * @param supported
     * @param params
     * @param mContext 
     * @return
     */
    private static boolean setCameraPreviewSize(String candidate,
            List<Size> supported, Parameters params, Context mContext) {

        screenwidth = DisplayParams.getInstance(mContext).screenWidth;
        screenHeight = DisplayParams.getInstance(mContext).screenHeight;

        int index = candidate.indexOf('x');
        if (index == NOT_FOUND)
            return false;
        int width = Integer.parseInt(candidate.substring(0, index));
        int height = Integer.parseInt(candidate.substring(index + 1));
        for (Size size : supported) {
            // Width is compared with the screen height and height with the screen width, so the
            // size must fit the screen turned sideways. For example, on a 1080x1920 screen,
            // 1280x720 passes (1280 <= 1920 and 720 <= 1080), while 1920x1440 fails because 1440 >
            // 1080.
            if (size.width == width && size.height == height &&
                    (size.width <= screenHeight) && (size.height <= screenwidth)) {
                params.setPreviewSize(width, height);
                return true;
            }
        }
        return false;
    }
    
    
    
    /**
     * 设置视频预览尺寸
     * @param mContext
     * @param params
     */
    public static void initialVideoPreviewSize(Context mContext, Parameters params) {
        // Get the preferred size from resources.

        List<Size> supported = params.getSupportedPreviewSizes();

        if (supported == null)
            return;

        String preferred[] = mContext.getResources().getStringArray(
                R.array.pref_video_PreviewSize_entryvalues);

        // Uses the video resource array and setVideoPreviewSize, which accepts any exact supported
        // match without the screen bound.
        for (String size : preferred) {
            if (setVideoPreviewSize(size, supported, params, mContext)) {
                return;
            }
        }
    }

    /**
     * Picks the supported preview size nearest to 4:3 and applies it. Returns false if the camera
     * gives no list or no size could be chosen.
     */
    public static boolean  initialVideoPreview(Context mContext, Parameters params){
        List<Size> supported = params.getSupportedPreviewSizes();
        boolean flag = false;
        if (supported==null){
            return flag;
        }

        Size size = getOptimalPreviewSize(supported,(double)4/3,mContext);
        if(size!=null){
            flag = true;

            params.setPreviewSize(size.width, size.height);
        }
        return flag;
    }


    /**
     * Works in two passes. The first takes the first size in list order whose width/height ratio
     * lies within 0.05 of the target, because minDiff is still MAX_VALUE when that size is
     * compared. The second pass runs only when none qualifies and takes the size with the smallest
     * ratio difference; ties keep the earlier size. Returns null only for a null or empty list.
     */
    private static Size getOptimalPreviewSize(List<Size> sizes, double targetRatio,Context mContext) {
        if (sizes==null) return null;

        Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        double ASPECT_TOLERANCE = 0.05;

        // Try to find an size match aspect ratio and size
        for (Size size : sizes) {
            // With a 4/3 target (about 1.333), 1280x720 gives 1.778, which is off by 0.444 and is
            // skipped, while 640x480 gives 1.333 and is taken.
            double ratio = (double)size.width/size.height;
            if(Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE){
                continue;
            }
            if (Math.abs(ratio - targetRatio) < minDiff) {
                optimalSize = size;
                break;
            }
        }

        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            Log.v(TAG, "No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                double ratio = (double)size.width/size.height;
                if(Math.abs(ratio-targetRatio)<minDiff){
                    optimalSize = size;
                    minDiff = Math.abs(ratio-targetRatio);
                }
            }
        }
        return optimalSize;
    }


    /**
     * 如果是视频预览
     * @param candidate
     * @param supported
     * @param params
     * @param mContext
     * @return
     */
    private static boolean setVideoPreviewSize(String candidate,
            List<Size> supported, Parameters params, Context mContext) {

        // The screen size is refreshed here just as in setCameraPreviewSize, but the match below
        // compares sizes only against the candidate.
        screenwidth = DisplayParams.getInstance(mContext).screenWidth;
        screenHeight = DisplayParams.getInstance(mContext).screenHeight;

        int index = candidate.indexOf('x');
        if (index == NOT_FOUND)
            return false;
        int width = Integer.parseInt(candidate.substring(0, index));
        int height = Integer.parseInt(candidate.substring(index + 1));
        for (Size size : supported) {
            if (size.width == width && size.height == height) {
                params.setPreviewSize(width, height);
                return true;
            }
        }
        return false;
    }

    
}
