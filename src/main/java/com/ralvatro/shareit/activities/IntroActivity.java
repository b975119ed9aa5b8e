/*
 * Splash screen that sets the title in an asset font, animates a blinking cat background from a
 * worker thread and starts the install thread. Both background threads report to the UI thread
 * through handlers, each reading one int from the message bundle. When the install handler
 * receives the finished status, it closes the progress dialog, raises the shared stop flag that
 * ends the blink loop, and opens the main screen in a fresh task. Any exception during setup skips
 * straight to the main screen.
 */
package com.ralvatro.shareit.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvatro.shareit.R;
import com.ralvatro.shareit.bussiness.ThreadInstall;
import com.ralvatro.shareit.utils.Constants;

public class IntroActivity extends Activity {

	public SharedPreferences mPrefs;
	/**
	 * The blink thread checks this only at the top of each cycle; it is set true on install
	 * completion or setup failure.
	 */
	public Boolean STOP_THREAD_CAT_GUINYA = false;
	LinearLayout linearLayoutGato;
	ProgressDialog progDialog;

	@Override
	protected Dialog onCreateDialog(int id) {
		try {
			// Dismisses any earlier dialog before building a new non-cancelable spinner; null is
			// returned if construction throws.
			if (progDialog != null)
				progDialog.dismiss();

			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("----");
			progDialog.setCancelable(false);
			return progDialog;
		} catch (Exception e) {
			return null;
		}
	}

	final Handler handlerCat = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads the frame under the key "gatito"; values matching neither constant leave the
			// background unchanged.
			int functionCat = msg.getData().getInt("gatito");
			switch (functionCat) {
			case Constants.HANDLE_CIERRA:
				linearLayoutGato.setBackgroundResource(R.drawable.cat_black_guinya);
				break;
			case Constants.HANDLE_ABRE:
				linearLayoutGato.setBackgroundResource(R.drawable.cat_black);
				break;
			}
		}
	};

	final Handler handlerInstall = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int installStatus = msg.getData().getInt("install");
			switch (installStatus) {
			case Constants.HANDLE_SHOW_PROGRESS_INSTALL:
				// Each show request builds a new dialog and keeps it in progDialog so the finished
				// case can cancel it.
				progDialog = new ProgressDialog(IntroActivity.this);
				progDialog.setTitle(getResources().getString(R.string.install));
				progDialog.setMessage(getResources().getString(
						R.string.install_components));
				progDialog.setCancelable(false);
				progDialog.show();
				break;
			case Constants.HANDLE_FINALIZED:
				if (progDialog != null) {
					progDialog.cancel();
				}
				// The blink thread may still send up to four more frames, because the flag is read
				// only between cycles.
				STOP_THREAD_CAT_GUINYA = true;
				Intent intent = new Intent(IntroActivity.this,
						MainActivity.class);
				// The clear-task flag removes this splash from the back stack.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.splash);
			mPrefs = getSharedPreferences("AShareIt", 0);
			STOP_THREAD_CAT_GUINYA = false;
			TextView textViewTitleSplash = findViewById(R.id.textViewTitleSplash);
			Typeface TfTitulo;
			TfTitulo = Typeface.createFromAsset(getAssets(),
					"fonts/mr_robot.ttf");
			textViewTitleSplash.setTypeface(TfTitulo);

			linearLayoutGato = findViewById(R.id.linearLayoutGato);
			gatitoGuinya();
			new ThreadInstall(this, handlerInstall).start();
		} catch (Exception e) {
			// The fallback start uses no task flags, so finish() alone removes the splash.
			Intent intent = new Intent(IntroActivity.this,
					MainActivity.class);
			STOP_THREAD_CAT_GUINYA = true;
			startActivity(intent);
			finish();
		}
	}

	public void gatitoGuinya() {
		(new Thread() {
			@Override
			public void run() {
				try {
					// One cycle shows closed, open, closed, open with 200 ms gaps, then pauses
					// 2000 ms, so 200+200+200+2000 = 2600 ms per double blink.
					while (!STOP_THREAD_CAT_GUINYA) {
						Log.d("Aparted", "Thread cat continues playing");
						Message msgABlack = handlerCat.obtainMessage();
						Bundle bundleBlack = new Bundle();
						bundleBlack.putInt("gatito", Constants.HANDLE_CIERRA);
						msgABlack.setData(bundleBlack);
						handlerCat.sendMessage(msgABlack);
						sleep(200);

						msgABlack = handlerCat.obtainMessage();
						bundleBlack = new Bundle();
						bundleBlack.putInt("gatito", Constants.HANDLE_ABRE);
						msgABlack.setData(bundleBlack);
						handlerCat.sendMessage(msgABlack);
						sleep(200);

						msgABlack = handlerCat.obtainMessage();
						bundleBlack = new Bundle();
						bundleBlack.putInt("gatito", Constants.HANDLE_CIERRA);
						msgABlack.setData(bundleBlack);
						handlerCat.sendMessage(msgABlack);
						sleep(200);

						msgABlack = handlerCat.obtainMessage();
						bundleBlack = new Bundle();
						bundleBlack.putInt("gatito", Constants.HANDLE_ABRE);
						msgABlack.setData(bundleBlack);
						handlerCat.sendMessage(msgABlack);
						sleep(2000);
					}
				} catch (Exception e) {
					Log.d("AShare", "Exception in gatitoGuinya:"
							+ e.getMessage());
				}
			}
		}).start();
	}

}
