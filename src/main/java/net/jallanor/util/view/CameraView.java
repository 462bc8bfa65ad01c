/*
 * Shows a live camera preview on a SurfaceView and passes each preview frame to an
 * OnCameraListener, turning it into an upright Bitmap when the listener asks. The SurfaceHolder
 * callbacks own the camera: surfaceCreated opens the camera chosen by setCameraID, surfaceChanged
 * applies the display orientation, and surfaceDestroyed stops and releases it. startPreview and
 * startAutoFocus have an effect only once the camera is open. Autofocus runs through a
 * Handler-posted runnable every autoFocusInterval milliseconds, and each focus callback starts
 * another focus.
 */
package net.jallanor.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
	
	/**
	 * Uses the looper of the thread that builds the view, so autoFocusRunnable runs on that
	 * thread.
	 */
	Handler handler = new Handler();
	int autoFocusInterval = 3000;
	Runnable autoFocusRunnable = new Runnable() {
		@Override
		public void run() {
			// The runnable reposts itself only while a camera is open; once surfaceDestroyed
			// clears mCamera, the loop ends.
			if (mCamera != null) {
				mCamera.autoFocus(CameraView.this);
				handler.postDelayed(autoFocusRunnable, autoFocusInterval);
			}
		}
	};
	
	private Camera mCamera;
	private SurfaceHolder holder;
	
	public CameraView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Parts of the region outside bmp stay transparent; right must exceed left and bottom must
	 * exceed top, or createBitmap throws.
	 */
	public Bitmap cutBitmap(Bitmap bmp, int left, int top, int right, int bottom){
		// The new bitmap is (right-left) x (bottom-top) in size; shifting by
		// -left,-top moves the wanted region to the origin.
		Bitmap b = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.drawBitmap(bmp, -left, -top, null);
		return b;
	}
	
	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		onInit();
	}

	public Bitmap getBitmapImageFromYUV(byte[] data, int width, int height)  
	{  
	   // data must be an NV21 frame of exactly width x height, as the preview callback delivers;
	   // the null strides select the default row layout.
	   YuvImage yuvimage = new YuvImage(  
	   data,  
	   ImageFormat.NV21,  
	   width,  
	   height,  
	   null);  
	  
	   ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	   yuvimage.compressToJpeg(new Rect(0, 0, width, height), 80, baos);// 80--JPG图片的质量[0-100],100最高      
	   byte[] rawImage = baos.toByteArray();
	   BitmapFactory.Options options = new BitmapFactory.Options();  
	   // Decoding to RGB_565 drops alpha and needs two bytes per pixel instead of four.
	   options.inPreferredConfig = Bitmap.Config.RGB_565;  
	   Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length, options);  
	   return bitmap;  
	} 
	
	public Camera getCamera() {
		return mCamera;
	}

	public int getCameraRotation() {
		return getCameraRotation(mCameraID, mCamera);
    }

	/**
	 * Example: a back camera mounted at 90 on a display at ROTATION_0 gives (90-0+360)%360 = 90; a
	 * front camera at 270 gives (270+0)%360 = 270, then (360-270)%360 = 90.
	 */
	public int getCameraRotation(int cameraId, Camera camera) {
        Camera.CameraInfo info =
                new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        
        WindowManager windowSvr = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowSvr.getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }

        int cameraRotation;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            cameraRotation = (info.orientation + degrees) % 360;
            cameraRotation = (360 - cameraRotation) % 360;  // compensate the mirror
        } else {  // back-facing
        	cameraRotation = (info.orientation - degrees + 360) % 360;
        }
        
        return cameraRotation;
	}
	
	public SurfaceHolder getSurfaceHolder() {
		return holder;
	}
	
	public void onInit() {
    	this.holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	/**
	 * Each focus that the runnable starts is followed by another one, through autoFocusCallback.
	 */
	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (camera!=null){
			camera.autoFocus(autoFocusCallback);
		}
	}
	
	/**
	 * Rotating about the origin, with the source drawn at -width, lands the result in a height x
	 * width bitmap; a 640x480 frame becomes 480x640.
	 */
	public Bitmap rotateBitmap270(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap b = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.rotate(270, 0, 0);
		canvas.drawBitmap(bmp, -width, 0, null);
		return b;
	}
	
	public Bitmap rotateBitmap90(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		Bitmap b = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		canvas.rotate(90, 0, 0);
		// Shifting by -height puts the 90-degree-rotated image back into the positive quadrant.
		canvas.drawBitmap(bmp, 0, -height, null);
		return b;
	}
	
	private int mCameraID = 0;
	public void setCameraDisplayOrientation(int cameraId, android.hardware.Camera camera) {
	     camera.setDisplayOrientation(getCameraRotation(cameraId, camera));
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The orientation is applied again on every size or format change, so rotation stays in
		// step with the display.
		if (mCamera!=null){
			setCameraDisplayOrientation(mCameraID, mCamera);
			mCamera.setPreviewCallback(previewCallback);
		}
		// The listener is told even when no camera could be opened.
		if (listener!=null){
			listener.onSurfaceChanged();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
            // Any failure is only logged; mCamera may stay null, and startPreview and stopPreview
            // then do nothing.
            mCamera = Camera.open(mCameraID); // attempt to get a Camera instance
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
        } catch (Exception e){
    		e.printStackTrace();
        }
		
		if (listener!=null){
			listener.onSurfaceCreated();
		}
	}
	
	/**
	 * Read when the surface is created and in frame handling; changing it while a camera is open
	 * does not reopen the camera.
	 */
	public void setCameraID(int cameraID) {
		this.mCameraID = cameraID;
	}
	
	public void setOnCameraListener(OnCameraListener listener) {
		this.listener = listener;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera!=null){
			// Pending autofocus posts and the frame callback are removed before release, so
			// neither reaches the released camera.
			handler.removeCallbacks(autoFocusRunnable);
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		
		if (listener!=null){
			listener.onSurfaceDestroyed();
		}
	}

	public void startAutoFocus() {
		handler.postDelayed(autoFocusRunnable, autoFocusInterval);
	}

	public void startPreview(){
		if (mCamera != null) {
			mCamera.startPreview();
		}
	}
	
	public void stopPreview(){
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// A listener returning true has consumed the raw frame and skips conversion; returning
			// false asks for the rotated Bitmap via onPreviewFrameBitmap.
			if (listener!=null && !listener.onPreviewFrame(data, camera)){
		        int w = camera.getParameters().getPreviewSize().width;
				int h = camera.getParameters().getPreviewSize().height;

				Bitmap bmp = getBitmapImageFromYUV(data, w, h);

				int rotation = getCameraRotation();
				// Camera id 0 is turned 90 degrees, and any other id 270.
				if (mCameraID == 0){
					bmp = rotateBitmap90(bmp);
				}else {
					bmp = rotateBitmap270(bmp);
				}
				listener.onPreviewFrameBitmap(bmp, camera);
				
			}
		}
	};

	private Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Starts a new focus after every completion, whether it succeeded or not.
			camera.autoFocus(autoFocusCallback);
		}
	};
	
	OnCameraListener listener;
	public interface OnCameraListener {
		boolean onPreviewFrame(byte[] data, Camera camera);
		void onPreviewFrameBitmap(Bitmap bmp, Camera camera);
		void onSurfaceChanged();
		void onSurfaceCreated();
		void onSurfaceDestroyed();
	}
}
