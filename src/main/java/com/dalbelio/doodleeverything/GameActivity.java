/*
 * Hosts the game's openFrameworks view with a full-screen splash ImageView layered on top, both in
 * a root FrameLayout. Each lifecycle event, saved state and activity result is sent to GameService
 * as an Intent command through startService, using the extra keys and command codes defined in
 * Game. Back presses and single-pointer touches go to OFAndroidApp. The splash methods post their
 * work to a Handler created in onCreate, so each change runs on the main thread, in call order.
 * showWaitScreen must run before showSplashLine, because only showWaitScreen's runnable fills
 * mSplashInfo.
 */
package com.dalbelio.doodleeverything;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dalbelio.openframeworks.OFAndroidApp;
import com.dalbelio.openframeworks.OFAndroidView;
import com.tendcloud.tenddata.TalkingDataGA;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameActivity extends FragmentActivity implements View.OnTouchListener {
	private final static boolean DEBUG = false;
	private final static boolean VERBOSE = false;
	private static final String TAG = GameActivity.class.getSimpleName();
	
	/**
	 * Static handle returned by getInstance; set in onCreate and cleared in onDestroy, so it is
	 * null before creation and after destruction.
	 */
	private static GameActivity instance = null;
	private OFAndroidView glView;
	private ImageView splashView;
	private FrameLayout rootView;	
	private Handler handler;
    /**
     * Landscape unless the "orientation" resource equals "portrait"; showWaitScreen only crops the
     * splash in landscape.
     */
    private int mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    
	class SplashInfo {
		public int mWidth;
		public int mHeight;
		public float mPercent;
		
		public SplashInfo(int w, int h, float p) {
			mWidth = w;
			mHeight = h;
			mPercent = p;
		}
	}
	/**
	 * Stays null until the runnable posted by showWaitScreen runs; showSplashLine reads mPercent
	 * from it.
	 */
	private SplashInfo mSplashInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Logging(Log.ERROR, "onCreate");
		
		instance = this;
		handler = new Handler();
				
		/* Get application global resources */
    	GameResource gameRes = new GameResource(this);
		try {			
			// Any exception while reading the setting is printed and leaves the landscape default
			// in place.
			if (gameRes.getString("orientation").equals("portrait")) {  
				mOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		catch(Exception e){  
			e.printStackTrace();
		}  
		

		setRequestedOrientation(mOrientation);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// Android requires window features to be requested before setContentView, so this must
		// stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		rootView = new FrameLayout(this);
		setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
		
		/* Set up open frameworks view */
		glView = new OFAndroidView(this);
		glView.setOnTouchListener(this);
		
		rootView.addView(glView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

		/* Set up waiter screen */
		splashView = new ImageView(this);
		splashView.setScaleType(ImageView.ScaleType.MATRIX);
		
		// Added after glView, so the FrameLayout draws the splash over the GL view.
		rootView.addView(splashView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
						
		// Start the application service
    	Intent serviceIntent = new Intent(this, GameService.class);
    	serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_CREATE); 
    	// savedInstanceState is null on a first launch, and it is passed on unchanged.
    	serviceIntent.putExtra(Game.EXTRA_CREATE_ACTIVITY, savedInstanceState);
    	
		startService(serviceIntent);		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
    	Logging(Log.VERBOSE, "onStart");
		sendServiceCommand(Game.CMD_ACTIVITY_START);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
    	Logging(Log.ERROR, "onRestart");

    	/* Mark that game resources need to be reloaded */
    	Game.GAME_UNLOCK_RECEIVER.IS_NEED_RELOAD = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		TalkingDataGA.onResume(instance);
		
		Logging(Log.ERROR, "onResume");
		glView.onResume();
		sendServiceCommand(Game.CMD_ACTIVITY_RESUME);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		TalkingDataGA.onPause(instance);
		
		Logging(Log.ERROR, "onPause");
		// The service is told about the pause before the GL view and native app are paused.
		sendServiceCommand(Game.CMD_ACTIVITY_PAUSE);
		glView.onPause();
		OFAndroidApp.pause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		Logging(Log.ERROR, "onStop");
		sendServiceCommand(Game.CMD_ACTIVITY_STOP);
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Pass the saved instance state to the service
		Intent serviceIntent = new Intent(this, GameService.class);
    	serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_SAVE_INSTANCE_STATE); 
    	serviceIntent.putExtra(Game.EXTRA_INSTANCE_STATE, savedInstanceState);
		startService(serviceIntent);	
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		Logging(Log.ERROR, "onDestroy");
								
		/* Clear all objects */
		glView = null;
		instance = null;
		// instance is already null when the service receives the destroy command.
		sendServiceCommand(Game.CMD_ACTIVITY_DESTROY);
	}

	/*
	 * Send a command to service
	 */
	private void sendServiceCommand(int command) {
    	// Each command is a fresh Intent with only the command extra, delivered through
    	// startService.
    	Intent serviceIntent = new Intent(this, GameService.class);
    	serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, command);
		startService(serviceIntent);		
	}
	
	/* 
	 * Return activity instance
	 */
	public static GameActivity getInstance() {
		return instance;
	}
	
    /*
     * Forward back key to the game
     */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// Returning true without calling super keeps the default back action (finishing the
    		// activity) from running, so the game decides what back means.
    		OFAndroidApp.backPressed();
    		result = true;
    	} else {
    		result = super.onKeyDown(keyCode, event);
    	}
    	return result;
    }

	
	@Override
	@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
		
		// We can't handle multiple touches but accept a touch with one finger down
	    if(event.getPointerCount()<=1)
	    {
	        switch (event.getAction() & MotionEvent.ACTION_MASK) 
	        {
	            case MotionEvent.ACTION_DOWN:
	            case MotionEvent.ACTION_POINTER_DOWN:
	            {
	                // The pointer index comes from the action bits; for a plain ACTION_DOWN or
	                // ACTION_UP these bits are zero, so index 0 is used.
	                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                final int pointerId = event.getPointerId(pointerIndex);
	                OFAndroidApp.touchDown(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
	            }
	            break;
	    
	            case MotionEvent.ACTION_UP:
	            case MotionEvent.ACTION_POINTER_UP:
	            {
	                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                final int pointerId = event.getPointerId(pointerIndex);
	                OFAndroidApp.touchUp(pointerId, event.getX(pointerIndex), event.getY(pointerIndex));
	            }
	            break;
	    
	            case MotionEvent.ACTION_MOVE: 
	            {
	                // Sending the position of all fingers on the screen
	                for(int i = 0 ; i < event.getPointerCount() ; i++)
	                {
	                    final int pointerId = event.getPointerId(i);
	                    OFAndroidApp.touchMoved(pointerId, event.getX(i), event.getY(i));
	                }
	            }
	            break;
	        }
	    }
	    return true;
	}
	
	/**
	 * Show full screen background screen
	 */
    public void showWaitScreen(final Bitmap bm) {
    	Logging(Log.ERROR, "showWaitScreen start");
    	
    	// Both static lock flags are cleared at once, before the splash is built.
    	GameUnlockReceiver.IS_LOCK = false;
		GameUnlockReceiver.IS_UNLOCK = false;    	
    	handler.post(new Runnable() {
			@Override
			public void run() {
				/* Set splash screen */
				Logging(Log.ERROR, "showWaitScreen thread");
				try (InputStream is = getApplicationContext().getAssets().open("splash/splash_layout.xml")) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(is);
					NodeList nList = doc.getElementsByTagName("splash");
					// A missing file, a missing splash element or a non-numeric attribute all
					// throw here and fall back to 1366x768 at 0.9.
					Node node = nList.item(0);
					// With a missing splash element, item(0) returns null and this call throws, so
					// the catch below supplies the default.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element el = (Element) node;
						int width = Integer.valueOf(el.getAttribute("width"));
						int height = Integer.valueOf(el.getAttribute("height"));
						float percent = Float.valueOf(el.getAttribute("position_percent"));
						mSplashInfo = new SplashInfo(width, height, percent);
					}
				} catch(Exception e) {
					mSplashInfo = new SplashInfo(1366, 768, 0.9f);		
				}

				// In portrait, no cropped background is set; the view is only made visible.
				if (mOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					/* Use landscape display size: width is the longer side */
					Display display = getWindowManager().getDefaultDisplay();
					int displayHeight = display.getHeight();
					int displayWidth = display.getWidth();
					// Swapping makes displayWidth the longer side, even if the display reports
					// portrait dimensions.
					if (displayHeight > displayWidth) {
						displayWidth = display.getHeight();
						displayHeight = display.getWidth();
					}
					Logging(Log.ERROR, "h: " + displayHeight + " w: " + displayWidth);
					/* Crop the bitmap to the display aspect ratio, centered vertically */
					int x = 0;
					// Example: bitmap height 1000, mWidth 1366, display 1920x1080 gives
					// 1366*1080/1920 = 768 with integer division, so y = (1000-768)/2 = 116 and
					// the crop starts at (0,116).
					int y = bm.getHeight()-mSplashInfo.mWidth * displayHeight / displayWidth;
					y = y / 2;
					// The crop always uses mWidth by mHeight from the splash info, starting at x
					// 0; createBitmap throws if that region goes past the bitmap's edges.
					Bitmap bmtmp = Bitmap.createBitmap(bm, x, y, mSplashInfo.mWidth, mSplashInfo.mHeight);
					Drawable imgDrawable = new BitmapDrawable(getResources(), bmtmp);
					splashView.setBackgroundDrawable(imgDrawable);
				} else {
					Logging(Log.ERROR, "YES! It's bug");
				}
				splashView.setVisibility(View.VISIBLE);
			}
    	});
	}
    
    /**
     * Show preload thread info on screen
     * @param bm bitmap showing info
     */
    public void showSplashLine(final Bitmap bm)
    {
    	handler.post(new Runnable() {
			@Override
			public void run() {
				Matrix matrix = new Matrix();
				
				// These are the view's current layout sizes, so they are zero if the view has not
				// been laid out yet.
				int w1 = splashView.getWidth();
				int h1 = splashView.getHeight();
				
				int x = (int)((w1 - bm.getWidth())/2.0);
				// Example: view 1280x720, bitmap 200x40, percent 0.9 gives x = (1280-200)/2 = 540
				// and y = 680*0.9 = 612, then 652 after adding the bitmap height.
				int y = (int) ((h1 - bm.getHeight()) * mSplashInfo.mPercent);
				y += bm.getHeight();
				matrix.setTranslate(x, y);
				
				// The line bitmap is drawn as the image, over the background set by
				// showWaitScreen, and placed by the MATRIX scale type set in onCreate.
				splashView.setImageBitmap(bm);
				splashView.setImageMatrix(matrix);
			}
    	});
    }

	/**
	 * Hide full screen background when preload resources complete
	 */
    public void hideWaitScreen() {
    	handler.post(new Runnable() {
			@Override
			public void run() {
				// Clearing the background drops this view's reference to the cropped splash
				// bitmap.
				splashView.setBackgroundDrawable(null);
				splashView.setVisibility(View.INVISIBLE);
			}
    	});
	}
	
	/**
	 * Forward activity result to the game service
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent serviceIntent = new Intent(this, GameService.class);
        serviceIntent.putExtra(Game.EXTRA_SERVICE_COMMAND, Game.CMD_ACTIVITY_RESULT);
        serviceIntent.putExtra(Game.EXTRA_REQUEST_CODE, requestCode);
        serviceIntent.putExtra(Game.EXTRA_RESULT_CODE, resultCode);
        // data is passed unchanged and can be null when the started activity returned no Intent.
        serviceIntent.putExtra(Game.EXTRA_RESULT_DATA, data);
        startService(serviceIntent);
	}
    
    /**
     * Kill game process
     */
    public void exitGame() {
    	Logging(Log.ERROR, "exit game");
    	int procId = android.os.Process.myPid();
    	// Killing its own process ends it at once, so onPause, onStop and onDestroy do not run and
    	// the service gets no further commands from this activity.
    	android.os.Process.killProcess(procId);
    }
        
	private static void Logging(int type, String s, Throwable tr) {
	}

	private static void Logging(int type, String s) {
	}
}
