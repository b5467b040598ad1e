/*
 * Drives Twitter's OAuth login, posting, follow checks and disconnect for the game through
 * twitter4j. connect fetches a request token off the main thread and shows the login web dialog on
 * GameActivity's UI thread. The dialog's redirect then exchanges the verifier for an access token,
 * which is stored. Later calls build a fresh client from the stored tokens. Results never return
 * directly: each one is passed to a static GameService send method.
 */
package com.dalbelio.twitter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbelio.doodleeverything.GameActivity;
import com.dalbelio.doodleeverything.GameService;

import java.util.HashMap;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Twitter for the game. Connecting is Twitter's OAuth in a web dialog over the game; the access
 * token is kept in GameService's preferences. Network work runs on its own thread, and every
 * result goes back through GameService's send callbacks under the caller's opaque value.
 */
public class TwitterImpl {
	private static final String TAG = TwitterImpl.class.getSimpleName();
	public static final String TOKEN = "tokenTwitter";
	public static final String TOKEN_SECRET = "tokenSecretTwitter";
	/**
	 * Twitter redirects here after login; the web dialog catches loads that start with this URL
	 * instead of opening them.
	 */
	private static final String CALLBACK_URL = "oauth://twitter";
	/** The message to share once a connect started by connectAndShare completes. */
	private static String mSharedMessage = null;
	private final GameService mService;
	private final String mConsumerKey;
	private final String mConsumerSecret;

	public TwitterImpl(Context context, String consumerKey, String consumerSecret) {
		// The context must be a GameService, or this cast throws ClassCastException.
		mService = (GameService) context;
		mConsumerKey = consumerKey;
		mConsumerSecret = consumerSecret;
	}

	/** A client with the stored access token, if there is one. */
	private Twitter twitter() {
		// A new client is built on every call; without both stored tokens it carries only the
		// consumer key and secret.
		Twitter twitter = new TwitterFactory(new ConfigurationBuilder()
				.setOAuthConsumerKey(mConsumerKey).setOAuthConsumerSecret(mConsumerSecret).build()).getInstance();
		String token = mService.getSharedPreferences(TOKEN);
		String tokenSecret = mService.getSharedPreferences(TOKEN_SECRET);
		if (token != null && tokenSecret != null) {
			twitter.setOAuthAccessToken(new AccessToken(token, tokenSecret));
		}
		return twitter;
	}

	public void connect(final long opaque) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Twitter twitter = twitter();
					// This network call stays on the worker thread; the dialog is then built on
					// the UI thread.
					final RequestToken requestToken = twitter.getOAuthRequestToken(CALLBACK_URL);
					GameActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showLogin(twitter, requestToken, opaque);
						}
					});
				} catch (Exception e) {
					Log.e(TAG, "Can't start connecting", e);
					connected(opaque, false, null);
				}
			}
		}).start();
	}

	/**
	 * Twitter's login page; Twitter answers by opening the callback URL with the verifier, and
	 * backing out of the dialog is a failed connect.
	 */
	private void showLogin(final Twitter twitter, final RequestToken requestToken, final long opaque) {
		final Dialog dialog = new Dialog(GameActivity.getInstance());
		WebView web = new WebView(dialog.getContext());
		web.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// All other pages, Twitter's own login pages included, load in the web view as
				// usual.
				if (!url.startsWith(CALLBACK_URL)) {
					return false;
				}
				// dismiss, unlike backing out, does not fire the cancel listener, so this path
				// sends no cancel failure.
				dialog.dismiss();
				final String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							AccessToken token = twitter.getOAuthAccessToken(requestToken, verifier);
							mService.setSharedPreferences(TOKEN, token.getToken());
							mService.setSharedPreferences(TOKEN_SECRET, token.getTokenSecret());
							// The user id goes back as a string under "id".
							connected(opaque, true, String.valueOf(token.getUserId()));
						} catch (Exception e) {
							Log.e(TAG, "Can't connect", e);
							connected(opaque, false, null);
						}
					}
				}).start();
				return true;
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				connected(opaque, false, null);
			}
		});
		dialog.setContentView(web);
		dialog.show();
		web.loadUrl(requestToken.getAuthenticationURL());
	}

	/**
	 * id is null on every failure path.
	 */
	private static void connected(long opaque, boolean isConnect, String id) {
		HashMap<String, Object> args = new HashMap<String, Object>();
		args.put("opaque", opaque);
		args.put("isConnect", isConnect);
		args.put("id", id);
		GameService.connectTwitterSendCallback(args);
	}

	public void disconnect() {
		mService.setSharedPreferences(TOKEN, null);
		mService.setSharedPreferences(TOKEN_SECRET, null);
	}

	/**
	 * True from connectAndShare until the next share call, whatever the connect's outcome.
	 */
	public boolean isSharing() {
		return mSharedMessage != null;
	}

	public static String getSharedMessage() {
		return mSharedMessage;
	}

	public void share(final String msg, final long opaque) {
		// The pending message is cleared before posting, so a share waiting from connectAndShare
		// is dropped even if this post fails.
		mSharedMessage = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean shared = false;
				try {
					twitter().updateStatus(msg);
					shared = true;
				} catch (Exception e) {
					Log.e(TAG, "Can't share", e);
				}
				HashMap<String, Object> args = new HashMap<String, Object>();
				args.put("isSharing", shared);
				args.put("opaque", opaque);
				GameService.shareTwitterSendCallback(args);
			}
		}).start();
	}

	public void connectAndShare(long opaque, String msg) {
		mSharedMessage = msg;
		connect(opaque);
	}

	public void checkFollow(final long opaque, final String idFollow) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean follows = false;
				String message = "";
				try {
					Twitter twitter = twitter();
					// Asks whether the logged-in account, named by its screen name, follows
					// idFollow; both calls need a stored token.
					follows = twitter.showFriendship(twitter.getScreenName(), idFollow).isSourceFollowingTarget();
				} catch (Exception e) {
					Log.e(TAG, "Can't check follow", e);
					// Empty on success; on failure it holds the exception's message, or "null"
					// when the exception has no message.
					message = String.valueOf(e.getMessage());
				}
				GameService.checkFollowTwitterSendCallback(opaque, follows, message);
			}
		}).start();
	}
}
