/*
 * Connects the game to Facebook through the SDK's active Session and reports each outcome to
 * GameService through static callbacks that carry an opaque caller value. The host activity must
 * call onCreate first, because it sets the activity and the active session that the other methods
 * use. onStart and onStop attach and detach the status callback, and onActivityResult completes
 * the login. A connect ends with a Graph request for "me", whose id is saved with the access token
 * in shared preferences. Sharing posts to the user's feed, and a like check runs two chained Graph
 * reads; every request is started on the game activity's UI thread.
 */
package com.dalbelio.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Request.Callback;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionDefaultAudience;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl {
	private static final String TAG = FacebookImpl.class.getSimpleName();
	/**
	 * Set only by onCreate; it is static, so all instances share it.
	 */
	private static Activity mParentActivity = null;
	/**
	 * True from connect until connectCallback runs; while it is true, each activity result starts
	 * a new user id request.
	 */
	private boolean mIsConnect = false;
	/**
	 * Pending share payload as JSON text; a non-null value means a share is waiting (see
	 * isSharing), and share clears it once parsed.
	 */
	private static String mShareMsg = null;
	private Session.StatusCallback mStatusCallback = null;
	public static final String FACEBOOK_ACCESS_TOKEN = "facebookAccessToken";
	public static final String FACEBOOK_USER_ID = "facebookUserId";
    /**
     * Opaque caller value echoed back in connect and share callbacks; connect, share and getUserId
     * all overwrite it, so a later call replaces the value that an earlier pending request will
     * report.
     */
    private static long mOpaque;
    /**
     * Kept separate for like checks, so they do not overwrite mOpaque.
     */
    private static long mOpaqueLike;
    private static GameService mGameService = null;
    /**
     * Exposed through getShareRequestCode so callers can route share results.
     */
    private static int REQUEST_CODE_SHARE = 1027296;

	public FacebookImpl(GameService service) {
		mGameService = service;
	}

	public void onCreate(Activity parentActivity, Bundle savedInstanceState) {
		mParentActivity = parentActivity;
		
		// The callback does nothing; it only serves as the listener passed to open requests and
		// added in onStart.
		mStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
			}
		};
		

	    // Adds access tokens to the SDK's logging output.
	    Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

	    // A session is built only when none is active: one saved in the bundle is restored,
	    // otherwise a new one is made for this activity.
	    Session session = Session.getActiveSession();
	    if (session == null) {
	        if (savedInstanceState != null) {
	            session = Session.restoreSession(mParentActivity, null, null, savedInstanceState);
	        }
	        if (session == null) {
	            session = new Session(mParentActivity);
	        }
	        Session.setActiveSession(session);
	        // CREATED_TOKEN_LOADED means a cached token was found, so the session is opened for
	        // read at once to reuse it.
	        if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
	            session.openForRead(new Session.OpenRequest(mParentActivity).setCallback(mStatusCallback));
	        }
	    }
	}

	public void onStart() {
		// Requires the active session that onCreate set up.
		Session.getActiveSession().addCallback(mStatusCallback);
	}

	
	public void onStop() {
		Session.getActiveSession().removeCallback(mStatusCallback);
	}
	
	/**
	 * The SDK's login activity request code, which lets the host activity recognise results to
	 * forward to onActivityResult.
	 */
	public static int getIdFacebookActivity() {
		return Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE;
	}

	public static int getShareRequestCode() {
		return REQUEST_CODE_SHARE;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the session, which completes a pending login; the id lookup follows
		// only after connect has set mIsConnect.
		Session.getActiveSession().onActivityResult(mParentActivity, requestCode, resultCode, data);
		if(mIsConnect) {
			getUserId(mOpaque);
		}
	}
	
	public String getAccessToken() {
		return Session.getActiveSession().getAccessToken();
	}
	
	public static long getOpaque() {
		return mOpaque;
	}

 	public static String getShareMsg() {
 		return mShareMsg;
 	}
 	
 	public static void setShareMsg(String msg) {
 		mShareMsg = msg;
 	}
	
	public boolean isSharing() {
		if(mShareMsg != null) {
			return true;
		}
		return false;
	}

	/**
	 * Lets onCreate restore the session from the same bundle when the activity is recreated.
	 */
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    Session session = Session.getActiveSession();
	    Session.saveSession(session, savedInstanceState);
	}

	public void connectCallback(String userId) {
		// Cleared first so that later activity results do not repeat the lookup.
		mIsConnect = false;
		String accessToken = Session.getActiveSession().getAccessToken();

		// An empty token or id (getUserId passes "" on any error) reports failure with empty
		// strings and leaves the stored preferences untouched.
		if(accessToken.equals("") || userId.equals("")) {
			GameService.connectFacebookSendCallback(mOpaque, false, "", "");
		} else {
			mGameService.setSharedPreferences(FACEBOOK_ACCESS_TOKEN, accessToken);
			mGameService.setSharedPreferences(FACEBOOK_USER_ID, userId);
			GameService.connectFacebookSendCallback(mOpaque, true, userId, accessToken);
		}

	}
	
	public void connect_old(long opaque) {
		mOpaque = opaque;
		Session.openActiveSession(mParentActivity, true, null);
	}

	public void connect(long opaque) {
		mOpaque = opaque;
		mIsConnect = true;
	    Session session = Session.getActiveSession();
	    // A session still in its created state is opened in place; one that is already open or
	    // closed is replaced through openActiveSession with login UI allowed.
	    if (!session.isOpened() && !session.isClosed()) {
	        session.openForRead(new Session.OpenRequest(mParentActivity).setCallback(mStatusCallback));
		} else {
			Session.openActiveSession(mParentActivity, true, mStatusCallback);
		}
	}

	/**
	 * Unlike connect, this opens without a status callback and does not set mIsConnect, so no user
	 * id lookup follows the login.
	 */
	public void connect_(long opaque) {
		mOpaque = opaque;
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
	        Session.OpenRequest openRequest = new Session.OpenRequest(mParentActivity);
	        openRequest.setDefaultAudience(SessionDefaultAudience.FRIENDS);
	        openRequest.setPermissions(Arrays.asList("publish_stream", "publish_checkins"));
	        session.openForRead(openRequest);
		} else {
			Session.openActiveSession(mParentActivity, true, null);
		}
	}

	/**
	 * Clears the stored token and id, then closes the session and wipes its cached token; a
	 * session that is already closed is left as it is.
	 */
	public void disconnect() {
		mGameService.setSharedPreferences(FACEBOOK_ACCESS_TOKEN, null);
		mGameService.setSharedPreferences(FACEBOOK_USER_ID, null);
	    Session session = Session.getActiveSession();
	    if (!session.isClosed()) {
	        session.closeAndClearTokenInformation();
	    }
	}

	/**
	 * The lock covers only storing the message and the opaque value; posting runs later on the UI
	 * thread and reads the message back through getShareMsg.
	 */
	public synchronized void share(String signature, long opaque) {
		// signature is a JSON object with "message", "picture" and "link"
		mShareMsg = signature;
		mOpaque = opaque;
		
		
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				String message = null;
			    String picture = null;
			    String link = null;
				 
				 // getString throws on a missing key, so any absent field leaves a null and ends
				 // the share as failed.
				 try {
					JSONObject jsonMsg = new JSONObject(getShareMsg());
					
					message = jsonMsg.getString("message");
					picture = jsonMsg.getString("picture");
					link = jsonMsg.getString("link");
					

				 } catch (JSONException e) {

				 }
				 // Cleared before the check so that a malformed payload does not stay pending.
				 setShareMsg(null);
				 if(message == null || picture == null || link == null) {
					 errorShare();
					 return;
				 }
				
				
				 Bundle params = new Bundle();
				 params.putString("message", message);
				 params.putString("picture", picture);
				 params.putString("link", link);
			
				 // Any Graph error fails the share, otherwise it succeeds; either result is
				 // reported with the current mOpaque.
				 Callback callback = new Callback() {
					public void onCompleted(Response response) {
						 FacebookRequestError error =  response.getError();
						 if(error == null) {
							successfulShare();
						 } else {
							errorShare();
						 }
					 }
				 };
				 
			 Request postToWall = new Request(
					   Session.getActiveSession(),
					   "me/feed",
					   params, 
					   HttpMethod.POST, 
					   callback
					   );
			// RequestAsyncTask is an AsyncTask, so it is created and executed here on the UI
			// thread.
			RequestAsyncTask task = new RequestAsyncTask(postToWall);

			task.execute();
				
			}
		});

	}

	public void connectAndShare(long opaque, String signature) {
		// connect itself does not read the message: the connect's end shares it while isSharing().
		mShareMsg = signature;
		connect(opaque);
	}


	/**
	 * Reads mOpaque at report time, so it reports whatever value the latest connect, share or
	 * getUserId stored.
	 */
	public static void errorShare() {	
		GameService.shareFacebookSendCallback(getOpaque(), false);
	}

	public static void successfulShare() {
		GameService.shareFacebookSendCallback(getOpaque(), true);
	}

	/**
	 * Second step of checkLike: a non-empty data array from me/likes/<id> means the user likes
	 * that object, so one entry gives successfulLike and an empty array gives errorLike with an
	 * empty message.
	 */
	private void checkLikeAuth(final String userId) {
		
		
		
		GameActivity.getInstance().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				Bundle params = new Bundle();
				// The token is sent explicitly as a request parameter as well as through the
				// session.
				params.putString("access_token", Session.getActiveSession().getAccessToken() );
				Callback callback = new Callback() {
					public void onCompleted(Response response) {
						
						FacebookRequestError error =  response.getError();
						if(error == null) {
							GraphObject graphObject = response.getGraphObject();
					         JSONObject innerJSONObject = graphObject.getInnerJSONObject();
					         try
					         {
					        	 JSONArray data = innerJSONObject.getJSONArray("data");
					        	 if(data.length() != 0) {
					        		 successfulLike();
					        	 } else {
					        		 errorLike("");
					        	 }
					         } catch ( Exception e ) {
					        	 errorLike("");
					         }
							
						} else {
							errorLike("");
						}
					}
				};
				
				Request getLike = new Request(Session.getActiveSession(), "me/likes/" + userId, params, HttpMethod.GET, callback);
				
			RequestAsyncTask task = new RequestAsyncTask(getLike);

			task.execute();
		}
		});
	}

	/**
	 * Resolves the link as a Graph path to its object id, then passes that id to checkLikeAuth; a
	 * request error or a missing id reports "invalid link".
	 */
	public void checkLike(long opaque, final String link) {
		mOpaqueLike = opaque;
	    
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				Bundle params = new Bundle();
				
				Callback callback = new Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError error =  response.getError();
						if(error == null) {
					         GraphObject graphObject = response.getGraphObject();
					         JSONObject innerJSONObject = graphObject.getInnerJSONObject();
					         try
					         {
					        	 String id = innerJSONObject.getString("id");
					        	 checkLikeAuth(id);
					         } catch ( Exception e ) {
					        	 errorLike("invalid link");
					         }

						} else {
							errorLike("invalid link");
						}
					}
				};

				
				Request postToWall = new Request(
						   Session.getActiveSession(),
						   link,
						   params, 
						   HttpMethod.GET, 
						   callback
						   );
				
				RequestAsyncTask task = new RequestAsyncTask(postToWall);

				task.execute();
			}
		});

	}

	private void errorLike(String message) {
		GameService.checkLikeFacebookSendCallback(mOpaqueLike, false, message);
	}

	private void successfulLike() {
		GameService.checkLikeFacebookSendCallback(mOpaqueLike, true, "");
	}
	
	/**
	 * Fetches the "me" object and passes its id to connectCallback; any error or missing id passes
	 * an empty string, so connectCallback reports failure.
	 */
	public void getUserId(long opaque){
		mOpaque = opaque;
		
		
		GameActivity.getInstance().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
		
				Bundle params = new Bundle();
		
				Callback callback = new Callback() {
					public void onCompleted(Response response) {
						FacebookRequestError error =  response.getError();
						if(error == null) {
					         GraphObject graphObject = response.getGraphObject();
					         JSONObject innerJSONObject = graphObject.getInnerJSONObject();
					         try
					         {
					        	 String id = innerJSONObject.getString("id");
					        	 connectCallback(id);
					         } catch ( Exception e ) {
					        	 connectCallback("");
					         }

						} else {
							connectCallback("");
						}
					}
				};

		
				Request getUserId = new Request(
						   Session.getActiveSession(),
						   "me",
						   params, 
						   HttpMethod.GET, 
						   callback
						   );
				
				RequestAsyncTask task = new RequestAsyncTask(getUserId);

				task.execute();
			}
		});
	}
}
