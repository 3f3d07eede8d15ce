/*
 * Provides a screen for sending a typed URL to Kodi and for remote player controls, and holds the
 * background tasks that do the sending. Each button builds a SendCommandTask subclass with the
 * default shared preferences. The task posts one JSON-RPC request to the host and port stored
 * there and shows a toast if it fails. Subclasses differ only in getJsonObject, which fills the
 * task's json field. The share activities reuse the static task classes, while PlayCommand is tied
 * to a fragment instance so it can show progress and clear the URL field.
 */
package com.cylalor.playitkodi;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public class URLPlayerFragment extends Fragment {

	/**
	 * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached;
	 * onButtonPressed checks for that.
	 */
	private OnFragmentInteractionListener mListener;

	static final String MAGNET_FORMAT = "plugin://plugin.video.pulsar/play?uri=%s";
	
	/**
	 * JSON-RPC method name that PlaySharedCommand uses to start playback of an item.
	 */
	static final String METHOD = "Player.Open";


	
	/**
	 * Use this factory method to create a new instance of this fragment.
	 * The parameters are ignored.
	 * 
	 * @return A new instance of fragment URLPlayerFragment.
	 */
	public static URLPlayerFragment newInstance(String param1, String param2) {
		return new URLPlayerFragment();
	}

	
	private EditText urlTextView;
	private View mProgressView;
	private View mLoginFormView;

	
	public URLPlayerFragment() {
		// Required empty public constructor
	}

	private Button playBtn;
	private Button queueBtn;
	/**
	 * Loaded in onCreate, which runs before onCreateView, so every click handler sees it set.
	 */
	private SharedPreferences sharedPref;
	private Button pauseBtn;
	private Button stopBtn;
	private Button nextBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_urlplayer, container,
				false);

		AdView mAdView = (AdView) view.findViewById(R.id.adView);
		// Create an ad request. Check logcat output for the hashed device ID to
		// get test ads on a physical device. e.g.
		// "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("EC0AABD38E6F903D3AAEBC8BF19B6B66").build();

		// Start loading the ad in the background.
		mAdView.loadAd(adRequest);

		mLoginFormView = view.findViewById(R.id.login_form);
		mProgressView = view.findViewById(R.id.login_progress);

		// Each of these ids must exist in fragment_urlplayer. Otherwise findViewById returns null
		// and the setOnClickListener calls below throw.
		playBtn = (Button) view.findViewById(R.id.send_button);
		queueBtn = (Button) view.findViewById(R.id.add_button);
		pauseBtn = (Button) view.findViewById(R.id.pause_button);
		stopBtn = (Button) view.findViewById(R.id.stop_button);
		nextBtn = (Button) view.findViewById(R.id.next_button);
		urlTextView = (EditText) view.findViewById(R.id.url);

		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The text is trimmed, so input made only of spaces counts as empty and shows the
				// required-field error instead of being sent.
				String urlText = urlTextView.getText().toString().trim();
				if (TextUtils.isEmpty(urlText)) {
					urlTextView.setError(getString(R.string.error_field_required));
					urlTextView.requestFocus();
				} else {

					// A found id is replaced by the YouTube plugin URL; anything else is sent as
					// typed. PlayCommand is used, rather than PlaySharedCommand, so progress shows
					// and the field clears on success.
					String ytbVid = URLResolver.parseYouTubeVideo(urlText);
					if (ytbVid == null) {
						new PlayCommand(sharedPref)
								.execute(urlText);
					} else {
						playYoutubeVid(ytbVid);
					}
				}
			}
		});
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The command ignores its file argument, but doInBackground reads params[0], so
				// one empty string is passed; being empty, it also skips command tracking.
				new PlayPauseCommand(getActivity(), sharedPref)
				.execute(new String[] {""});
				
			}
		});
		
		stopBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new StopCommand(getActivity(), sharedPref)
				.execute(new String[] {""});
			}
		});
		
		queueBtn.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View view) {

				String urlText = urlTextView.getText().toString().trim();
				if (TextUtils.isEmpty(urlText)) {
					urlTextView.setError(getString(R.string.error_field_required));
					urlTextView.requestFocus();
				} else {

					String ytbVid = URLResolver.parseYouTubeVideo(urlText);
					if (ytbVid == null) {
						// Unlike play, queueing shows no progress and leaves a non-YouTube URL in
						// the field.
						new QueueCommand(getActivity(), sharedPref).execute(urlText);
					} else {
						queueYoutubeVid(ytbVid);
					}

				}

			}

		});
		
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new NextCommand(getActivity(), sharedPref)
				.execute(new String[] {""});
				
			}
		});

		return view;
	}

	/**
	 * Clears the field as soon as the task starts, without waiting to learn whether Kodi got the
	 * command.
	 */
	private void queueYoutubeVid(String ytbVid) {
		new QueueCommand(getActivity(), sharedPref)
				.execute(String.format(
						HandleShareActivity.YOUTUBE_FORMAT,
						ytbVid));
		
		urlTextView.setText("");
	}

		
		/**
		 * Shows the progress UI and hides the login form.
		 */
		@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
		public void showProgress(final boolean show) {
			// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
			// for very easy animations. If available, use these APIs to fade-in
			// the progress spinner.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				int shortAnimTime = getResources().getInteger(
						android.R.integer.config_shortAnimTime);

				// Visibility is set both now and when the animation ends, so the form and the
				// progress view always finish in opposite states, one visible and one gone.
				mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
				mLoginFormView.animate().setDuration(shortAnimTime)
						.alpha(show ? 0 : 1)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mLoginFormView.setVisibility(show ? View.GONE
										: View.VISIBLE);
							}
						});

				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				mProgressView.animate().setDuration(shortAnimTime)
						.alpha(show ? 1 : 0)
						.setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								mProgressView.setVisibility(show ? View.VISIBLE
										: View.GONE);
							}
						});
			} else {
				// The ViewPropertyAnimator APIs are not available, so simply show
				// and hide the relevant UI components.
				mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
				mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		}
		
		@Override
		public void onResume() {
			super.onResume();
		}
	public void onButtonPressed(Uri uri) {
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	private void playYoutubeVid(String videoId) {
		new PlayCommand(sharedPref)
				.execute(String.format(
						HandleShareActivity.YOUTUBE_FORMAT,
						videoId));
	}


	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// An activity that does not implement the listener fails here, with a message naming
			// it, rather than later when the listener is used.
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * Tells player 1 to go to its next item, with the body
	 * {"jsonrpc":"2.0","method":"Player.GoTo","params":{"to":"next","playerid":1},"id":1}; the
	 * file argument is not used.
	 */
	public static class NextCommand extends SendCommandTask {
		
		protected NextCommand(Context context, SharedPreferences sharedPreferences) {
			super(context, sharedPreferences);
		}
		
		@Override
		protected JSONObject getJsonObject(String file) throws JSONException {
			json.put("jsonrpc", "2.0")
			.put("method", "Player.GoTo")
			.put(
					"params",
					new JSONObject().put(
							"to",
							"next")
							.put("playerid", 1)

							)
					.put("id", 1);
			return json;
		}
		
	}public static class PlayPauseCommand extends SendCommandTask {
		
		protected PlayPauseCommand(Context context, SharedPreferences sharedPreferences) {
			super(context, sharedPreferences);
		}
		
		@Override
		protected JSONObject getJsonObject(String file) throws JSONException {
			// Toggles pause on player 1; the file argument is not used.
			json.put("jsonrpc", "2.0")
			.put("method", "Player.PlayPause")
			.put(
					"params",
					new JSONObject().put("playerid",1))
					.put("id", 1);
			return json;
		}
		
	}
	
	public static class StopCommand extends SendCommandTask {
		
		protected StopCommand(Context context, SharedPreferences sharedPreferences) {
			super(context, sharedPreferences);
		}
		@Override
		protected JSONObject getJsonObject(String file) throws JSONException {
			// Same shape as PlayPauseCommand but with the method Player.Stop.
			json.put("jsonrpc", "2.0")
			.put("method", "Player.Stop")
			.put(
					"params",
					new JSONObject().put("playerid",1))
					.put("id", 1);
			return json;
		}
		
	}
	public static class QueueCommand extends SendCommandTask {
		
		protected QueueCommand(Context context, SharedPreferences sharedPreferences) {
			super(context, sharedPreferences);
		}
		@Override
		protected JSONObject getJsonObject(String file) throws JSONException {
			// Appends to playlist 1; e.g. file "x" gives params
			// {"item":{"file":"x"},"playlistid":1}.
			json.put("jsonrpc", "2.0")
			.put("method", "Playlist.Add")
			.put(
					"params",
					new JSONObject().put(
							"item",
							new JSONObject().put(
									"file",
									file)).put("playlistid",1))
					.put("id", 1);
			return json;
		}
		
	}

	public static class PlaySharedCommand extends SendCommandTask {
		protected PlaySharedCommand(Context context, SharedPreferences sharedPreferences) {
			super(context, sharedPreferences);
		}

		@Override
		protected JSONObject getJsonObject(String file) throws JSONException {
			// Unlike QueueCommand, the params carry only the item, with no player or playlist id.
			json.put("jsonrpc", "2.0")
			.put("method", METHOD)
			.put(
					"params",
					new JSONObject().put(
							"item",
							new JSONObject().put(
									"file",
									file)))
					.put("id", 1);
			return json;
		}

	}

	/**
	 * A non-static inner class, so it can reach this fragment's views to show progress and clear
	 * the URL field once the command has reached Kodi.
	 */
	public class PlayCommand extends PlaySharedCommand {
		protected PlayCommand(SharedPreferences sharedPreferences) {
			// getActivity is read when the task is built, so the fragment must be attached then;
			// the failure toast in onPostExecute uses this activity.
			super(getActivity(), sharedPreferences);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Runs on the UI thread before doInBackground, so the spinner is up while the request
			// is sent.
			showProgress(true);
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// failed is set in doInBackground, so a failed send keeps the typed URL for another
			// try.
			if (!failed) {
				urlTextView.setText("");
			}
			showProgress(false);
		}
	}
	
	abstract static class SendCommandTask extends AsyncTask<String, Void, Void> {
		/**
		 * Filled by getJsonObject in doInBackground, with each subclass adding its keys to this
		 * one object. A task instance therefore serves a single execution, which AsyncTask already
		 * enforces.
		 */
		JSONObject json = new JSONObject();
		private Context context;
		private SharedPreferences sharedPreferences;
		/**
		 * Written on the background thread and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		boolean failed;

		protected SendCommandTask(Context context, SharedPreferences sharedPreferences) {
			this.context = context;
			this.sharedPreferences = sharedPreferences;

		}

		@Override
		protected Void doInBackground(String... params) {

			HttpClient httpClient = new DefaultHttpClient();
			// Limits only the time to make the connection, to 10 seconds; no limit on reading the
			// reply is set here.
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), 10000);
			HttpResponse response;

			try {

				String url = String.format("http://%s:%s/jsonrpc", sharedPreferences.getString("kodi_ip_preference", "192.168.1.47"), sharedPreferences.getString("kodi_port_preference", "80"));
				Log.d("Host Kodi", url);
				HttpPost httpPost = new HttpPost(url);


				

				// Only the first argument is used. A null argument throws here, is caught below
				// and marks the command failed.
				final String file = params[0].trim();
				json = getJsonObject(file);
				Log.d("Command", json.toString());
				// Empty arguments come from the control buttons, so only sends that carry a file
				// are tracked.
				if (!TextUtils.isEmpty(file)) {
					MainActivity.trackCommand("send_res","play_file",file);
				}
				StringEntity se;


				se = new StringEntity(json.toString());




				se.setContentType(new BasicHeader("Content-Type",
						"application/json"));
				httpPost.setEntity(se);

				response = httpClient.execute(httpPost);
				if (response != null) {
					// The response is fetched but never read or checked. An exception above marks
					// the command failed, and onPostExecute tells the user.
					response.getEntity().getContent();
				}

			} catch (Exception e) {
				// Any exception, whether from building the JSON, the network or tracking, ends up
				// here, so the task never throws to its caller.
				Log.e("Command", "Kodi did not get the command", e);
				failed = true;
			} finally {
				// Runs on both success and failure, freeing the connections of the client that was
				// made just for this command.
				httpClient.getConnectionManager().shutdown();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// Runs on the UI thread, which Toast needs; the context is the one passed to the
			// constructor.
			if (failed) {
				Toast.makeText(context, R.string.error_send, Toast.LENGTH_LONG).show();
			}
		}

		protected abstract JSONObject getJsonObject(String file) throws JSONException ;
	}
	/**
	 * The hosting activity must implement this, and onAttach checks that it does.
	 */
	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
