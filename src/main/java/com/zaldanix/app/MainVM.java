/*
 * Runs the activity's startup logic. On construction it creates and stores a key pair, but only
 * when no public key is saved yet, and it reports any failure to the server log endpoint.
 * eventManager then turns the Action objects posted by the splash and connection screens into one
 * of several results: navigation, stored connection state, saved tracker text, or one of three
 * dialogs. Each dialog is built the same way on the activity, and the two update dialogs open the
 * store listing through gotoPlay.
 */
package com.zaldanix.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.fragment.app.Fragment;

import com.zaldanix.app.Client.Client;
import com.zaldanix.app.Models.Action;
import com.zaldanix.app.Models.ClientLog;
import com.zaldanix.app.Models.ConnectionPackage;
import com.zaldanix.app.Models.GenerateKeys;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainVM extends BaseObservable {
	MainActivity activity;
	
	MainVM(MainActivity activity) {
		this.activity = activity;
		// An empty saved public key counts as missing. So keys are generated on the first run, and
		// again whenever that entry is blank.
		if (PrefsUtils.getFromPrefs(activity, PrefsUtils.PUBLIC, "").equals("")) {
			try {
				generateKeyChain();
			} catch (NoSuchProviderException | NoSuchAlgorithmException e) {
				// Key generation errors go to the server log, and both callbacks do nothing. A
				// failed report is dropped, PUBLIC stays empty, and the next construction tries
				// again.
				Client.getService().log(Client.getHeaderMap(),
						new ClientLog(e.getMessage(), activity)).enqueue(new Callback<Void>() {
					@Override
					public void onResponse(Call<Void> call, Response<Void> response) {
					}

					@Override
					public void onFailure(Call<Void> call, Throwable t) {
					}
				});
			}
		}
	}
	
	/**
	 * Handles the Action codes posted by SplashVM and ConnectionVM; any other code is ignored
	 * without error.
	 */
	void eventManager(Action action) {
		Log.d("TALA", String.valueOf(action.action));
		switch (action.action) {
			case Action.NAVIGATION:
				// The posted object must be a Fragment; any other type throws ClassCastException
				// at this cast.
				activity.gotoFragment((Fragment) action.object);
				break;

			case Action.CONNECTION_INFO:
				// CONNECTION_INFO must come before navigation so the activity already holds the
				// connection info and config when the next fragment reads them.
				ConnectionPackage object = (ConnectionPackage) action.object;
				activity.connectionInfo = object.getConnectionInfo();
				activity.config = object.getConfig();
				break;
			case Action.DIALOG_FORCE:
				showForceUpdateDialog();
				break;
			case Action.DIALOG_OPTIONAL:
				showOptionalUpdateDialog();
				break;
			case Action.DIALOG_FORBIDDEN:
				showForbiddenMessage();
				break;
			case Action.TRACKER_FILE:
				// The tracker text overwrites whatever is stored under TRACKERS. SplashVM also
				// blanks this key when the config asks for the cache to be cleared.
				PrefsUtils.saveToPrefs(activity, PrefsUtils.TRACKERS, (String) action.object);
				break;
		}
	}
	
	/**
	 * Back presses and outside taps can't dismiss this dialog. The only ways out are opening the
	 * store or finishing the activity.
	 */
	void showForceUpdateDialog() {
		//make dialog from builder
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		//set dialog attributes
		dialog.setTitle(R.string.new_version_available);
		dialog.setMessage(activity.getResources().getString(R.string.force_update_message));
		//add buttons
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", (di, i) -> MainVM.gotoPlay(activity));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Close", (di, i) -> activity.finish());
		//Show it
		dialog.show();
	}
	
	/**
	 * Uses the same title and message as the forced dialog, but it can be dismissed. Skip only
	 * closes it, and the startup requests SplashVM already started keep running.
	 */
	void showOptionalUpdateDialog() {
		//make dialog from builder
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		//set dialog attributes
		dialog.setTitle(R.string.new_version_available);
		dialog.setMessage(activity.getResources().getString(R.string.force_update_message));
		//add buttons
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Update", (di, i) -> MainVM.gotoPlay(activity));
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Skip", (di, i) -> di.dismiss());
		//Show it
		dialog.show();
	}
	
	/**
	 * Like the forced dialog, this one can't be cancelled. Its single neutral button finishes the
	 * activity.
	 */
	void showForbiddenMessage() {
		//make dialog from builder
		AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		//set dialog attributes
		dialog.setTitle(R.string.forbidden);
		dialog.setMessage(activity.getResources().getString(R.string.forbidden_message));
		//add buttons
		dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Close", (di, i) -> activity.finish());
		
		//Show it
		dialog.show();
	}
	
	static void gotoPlay(Activity activity) {
		
		try {
			// Tries the market scheme first. If no installed app handles it, the same listing
			// opens as a web page instead.
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=com.zaldanix.app")));
		} catch (android.content.ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=com.zaldanix.app")));
		}
		
	}

	/**
	 * Keys are stored Base64 encoded with DEFAULT flags, which adds line breaks; SplashVM
	 * decodes them with the same flag.
	 */
	private void generateKeyChain() throws NoSuchProviderException, NoSuchAlgorithmException {
		// GenerateKeys gets 2048 as its size argument. The encoded public and private halves are
		// saved under PUBLIC and PRIVATE, and the constructor checks the PUBLIC entry.
		GenerateKeys generateKeys = new GenerateKeys(2048);
		generateKeys.createKeys();
		byte[] publicKeyBytes = generateKeys.getPublicKey().getEncoded();
		byte[] privateKeyByes = generateKeys.getPrivateKey().getEncoded();
		String pubkey = new String(Base64.encode(publicKeyBytes, Base64.DEFAULT));
		String privkey = new String(Base64.encode(privateKeyByes, Base64.DEFAULT));
		// apply updates the in-memory prefs at once, so SplashVM can read both keys later in the
		// same process.
		PrefsUtils.saveToPrefs(activity, PrefsUtils.PUBLIC, pubkey);
		PrefsUtils.saveToPrefs(activity, PrefsUtils.PRIVATE, privkey);
	}

}
