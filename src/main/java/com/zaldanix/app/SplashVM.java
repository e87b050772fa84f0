/*
 * Drives the splash screen. After a delay it raises a loading flag and asks the server for config,
 * then branches on the status code. A 403, or a newer version at index 0, posts a dialog Action
 * and stops. Otherwise it may clear cached prefs and fetch trackers, then gets server settings
 * either from the local cache or from the server, using the stored keys. Results reach MainVM only
 * as EventBus Actions, with CONNECTION_INFO always posted before NAVIGATION. shouldShowLoading is
 * the bindable flag exposed to data binding.
 */
package com.zaldanix.app;

import android.util.Base64;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.zaldanix.app.Client.Client;
import com.zaldanix.app.Models.Action;
import com.zaldanix.app.Models.ClientKey;
import com.zaldanix.app.Models.Config;
import com.zaldanix.app.Models.ConnectionInfo;
import com.zaldanix.app.Models.ConnectionPackage;
import com.zaldanix.app.Models.Server;
import com.zaldanix.app.Models.Trackers;
import com.zaldanix.app.Views.ConnectionFragment;
import com.zaldanix.app.Views.SplashFragment;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashVM extends BaseObservable {
	public SplashFragment view;
	public Boolean shouldShowLoading = false;
	public Timer timer = new Timer();
	
	public SplashVM(SplashFragment _view) {
		this.view = _view;
		// Runs on a Timer thread 2500 ms later, so getConfig and the property change happen off
		// the main thread; the timer ends after its one run, or when the screen goes first.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				timer.cancel();
				setShouldShowLoading(true);
				getConfig();
			}
		}, 2500);
	}
	
	@Bindable
	public Boolean getShouldShowLoading() {
		return shouldShowLoading;
	}
	
	public void setShouldShowLoading(Boolean shouldShowLoading) {
		this.shouldShowLoading = shouldShowLoading;
		// BR.shouldShowLoading is the generated id for the @Bindable getter above, so bound views
		// re-read that getter.
		notifyPropertyChanged(BR.shouldShowLoading);
	}
	
	private void getConfig() {
		// Sends the stored MD5 entry, or an empty string when none is saved, together with the
		// shared header map.
		Client.getService().getConfig(Client.getHeaderMap(),
				PrefsUtils.getFromPrefs(view.getActivity(), PrefsUtils.MD5, ""))
				.enqueue(new Callback<Config>() {
					
					@Override
					public void onResponse(Call<Config> call, Response<Config> response) {
						// Only 403 and 200 are handled. Any other code leaves loading shown and
						// posts nothing.
						if (response.code() == 403) {
							EventBus.getDefault().post(new Action(Action.DIALOG_FORBIDDEN, ""));
							setShouldShowLoading(false);
							return;
						} else if (response.code() == 200) {
							int clientVersionCode = 5;
							// Index 0 of the update info triggers the forced dialog and index 1
							// the optional one. For example, with versions 4 and 7: 5 < 4 is
							// false, then 5 < 7 posts the optional dialog and startup goes on.
							if (clientVersionCode < response.body().getUpdateInfo()
									.get(0).getVersion()) {
								EventBus.getDefault().post(new Action(Action.DIALOG_FORCE, ""));
								setShouldShowLoading(false);
								return;
							}
							if (clientVersionCode < response.body().getUpdateInfo()
									.get(1).getVersion()) {
								EventBus.getDefault().post(new Action(Action.DIALOG_OPTIONAL, ""));
							}
							
							// Clearing stores empty strings rather than removing the keys, and the
							// code shown here treats an empty string as absent.
							if (response.body().shouldClearCache()) {
								PrefsUtils.saveToPrefs(view.getActivity(), PrefsUtils.CACHED_CONFIG, "");
								PrefsUtils.saveToPrefs(view.getActivity(), PrefsUtils.AES_KEYCHAIN, "");
								PrefsUtils.saveToPrefs(view.getActivity(), PrefsUtils.TRACKERS, "");
							}
							
							// Trackers are requested without waiting, and getServer starts right
							// after. The two responses can therefore arrive in either order.
							if (response.body().isTrackerInfo()) {
								getTrackers();
							}
							getServer(response.body().getConnectionInfo());
						}
					}
					
					@Override
					public void onFailure(Call<Config> call, Throwable t) {
						// Each failure clones the request and re-sends it with this same callback.
						// A failed request keeps being re-sent until a response arrives.
						call.clone().enqueue(this);
						Log.d("TALA", "onFailure: " + t.getMessage());
					}
				});
	}
	
	private void getTrackers() {
		Client.getService().getTrackers(Client.getHeaderMap())
				.enqueue(new Callback<Trackers>() {
					@Override
					public void onResponse(Call<Trackers> call, Response<Trackers> response) {
						if (response.code() == 200) {
							// The tracker body is saved through its own save method, and its text
							// is also posted for MainVM to store under TRACKERS.
							response.body().save(view.getActivity());
							EventBus.getDefault().post(new Action(Action.TRACKER_FILE,
									response.body().getTrackerString()));
						}
					}
					
					@Override
					public void onFailure(Call<Trackers> call, Throwable t) {
					
					}
				});
	}
	
	private void getServer(ConnectionInfo info) {
		
		final byte[] privateKey;
		final byte[] publicKey;
		// Both keys come from the entries MainVM wrote when it was constructed.
		publicKey = Base64.decode(PrefsUtils.getFromPrefs(view.getActivity(),
				PrefsUtils.PUBLIC, ""), Base64.DEFAULT);
		privateKey = Base64.decode(PrefsUtils.getFromPrefs(view.getActivity(),
				PrefsUtils.PRIVATE, ""), Base64.DEFAULT);
		// Re-encoding gives the same text the key was saved with, since both sides use DEFAULT.
		final String pubkey = new String(Base64.encode(publicKey, Base64.DEFAULT));
		final String privkey = new String(Base64.encode(privateKey, Base64.DEFAULT));
		
		// A cached server entry skips the network. Its config is decrypted with the stored private
		// key and paired with the connection info from the config response.
		if (Server.isCachedAvailable(view.getActivity())) {
			String config = Server.getCachedInstance(view.getActivity(), info).decryptMessage(privateKey);
			ConnectionPackage cp = new ConnectionPackage(info, config);
			EventBus.getDefault().post(new Action(Action.CONNECTION_INFO, cp));
			EventBus.getDefault().post(new Action(Action.NAVIGATION,
					new ConnectionFragment()));
		} else {
			// Sends the stored public key text with the client UUID. The config in the reply is
			// then decrypted with the matching private key.
			Client.getService().getServer(Client.getHeaderMap(), new ClientKey(Client.UUID, pubkey))
					.enqueue(new Callback<Server>() {
						@Override
						public void onResponse(Call<Server> call, Response<Server> response) {
							if (response.code() == 200) {
								String config = response.body().decryptMessage(privateKey);
								ConnectionInfo connectionInfo = response.body().getConnectionInfo();
								ConnectionPackage cp = new ConnectionPackage(connectionInfo, config);
								// The response is saved after decryption and before the two
								// Actions are posted.
								response.body().saveConfig(view.getActivity());
								EventBus.getDefault().post(new Action(Action.CONNECTION_INFO, cp));
								EventBus.getDefault().post(new Action(Action.NAVIGATION,
										new ConnectionFragment()));
							}
						}
						
						@Override
						public void onFailure(Call<Server> call, Throwable t) {
						
						}
					});
		}
		
	}
}
