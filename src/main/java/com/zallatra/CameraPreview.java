package com.zallatra;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private Camera camera;
    private int orientation;

    public CameraPreview(Context context) {
        super(context);
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder = getHolder();
        holder.addCallback(this);
        // Push-buffer surfaces are what camera previews need on older Android versions; newer
        // versions ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // preview rotation in degrees
        if (MainActivity.isPortrait)
        {
        	// MainActivity.isPortrait is read only once, here, so a later change does not rotate
        	// an existing preview.
        	orientation = 90;
        }
        else
        {
        	orientation = 0;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, acquire the camera and tell it where
        // to draw.
        camera = LauncherHelper.openCamera();
        // If no camera was opened, the call below throws, and the error is only logged.
        try {
            camera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Log.d("CameraView", "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Surface will be destroyed when we return, so release the camera.
        if (camera != null) {
            camera.release();
        }
        Log.i("CameraView", "CameraView destroyed");
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // Make sure to stop the preview before resizing or reformatting it.

        if (this.holder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        try {
            // The preview is stopped first so the display and orientation can be set again each
            // time the surface changes size or format.
            camera.stopPreview();
        }
        catch (Exception e) {
            // ignore: tried to stop a non-existent preview
        }

        // start preview with new settings
        try {
            camera.setPreviewDisplay(this.holder);
            camera.setDisplayOrientation(orientation);
            camera.startPreview();
        } catch (Exception e) {
            Log.i("CameraView", "CameraView: eror starting camera preview: " + e.getMessage());
        }
    }
    
    //release the camera and hide the preview
    public void releaseCamera(boolean turnOff){
		// Nothing happens when turnOff is false or no camera is held; the view is hidden only
		// after a release.
		try
		{
	        if (turnOff){
	            if (camera != null){
	            	camera.release();
	            	setVisibility(GONE);
	            }
	        }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    } 
}
