/*
 * Hosts the libGDX game in a full-screen Android activity and stacks a banner ad view on top of
 * the game view in one RelativeLayout. The game receives two helpers, one for a device-derived ID
 * and one for screen sleep, and the activity also serves as its ad control handler. Ad and sleep
 * requests are not applied where they are made; each is posted as a message code to the handler,
 * and handleMessage applies it on the handler's thread. The bAdsEnabled and bAdsTestMode flags are
 * shared between those message cases. The ad view starts hidden and is paused, resumed and
 * destroyed along with the activity.
 */
package com.zallaria.app;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zallaria.app.supersiegesurvival.AppConsts;
import com.zallaria.app.supersiegesurvival.MainApplication;
import com.zallaria.ke.AdsControlRequestHandlerInterface;
import com.zallaria.ke.ScreenSleepSettingInterface;
import com.zallaria.ke.UUIDGetterInterface;

import java.lang.ref.WeakReference;
import java.util.UUID;

public class ApplicationActivity extends AndroidApplication implements AdsControlRequestHandlerInterface{
	private static final String TAG = ApplicationActivity.class.getName();
	
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * the activity, so every ad and window change queued here runs on that thread.
	 */
	protected Handler handler = new KumiHandler(this);

	////////////////////////////
	/// App defaults
	////////////////////////////
	protected boolean bAdsEnabled = false;
	protected boolean bAdsTestMode = true;
	protected AdView adView = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
	    UUIDGetterInterface UUIDGetter = new UUIDGetterAndroid();
	    ScreenSleepSettingInterface screenSleepSetting = new ScreenSleepSettingAndroid();
		RelativeLayout layout = new RelativeLayout(this);
		
	    // requestWindowFeature has to run before setContentView below, or Android throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		// Passing this activity to the game lets the game call updateAds.
		View gameView = initializeForView(new MainApplication(this, UUIDGetter, screenSleepSetting), true);
		
		// Both flags are reset on every create, so ads stay hidden until the game asks for them.
		bAdsEnabled = false;
		bAdsTestMode = true;
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AppConsts.AD_UNIT_ID);
		
		// The game view is added first so the ad view, added after it, draws over its bottom-left
		// corner at its own wrapped size.
		layout.addView(gameView);
		RelativeLayout.LayoutParams adParams = 
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		layout.addView(adView, adParams);
		setContentView(layout); 
		
		// GONE rather than INVISIBLE, so the banner takes no layout space until SHOW_ADS arrives.
		adView.setVisibility(View.GONE);
	}

	@Override
	public void onDestroy()
	{
		// Setting the field to null after destroy makes the null checks in the other lifecycle
		// methods skip the ad view from then on.
		if(adView != null) adView.destroy();
		adView = null;

		super.onDestroy();
	}
	
	@Override
	public void onResume()
	{
		super.onResume(); 
		if(adView != null) adView.resume();
	}
	
	@Override
	public void onPause()
	{
		// The ad is paused before the activity pauses, and resumed only after the activity has
		// resumed.
		if(adView != null) adView.pause();
		super.onPause();
	}
	
	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a finished
	 * activity alive; a message that arrives after the activity was collected is dropped.
	 */
	static class KumiHandler extends Handler
	{
	   private final WeakReference<ApplicationActivity> mActivity;

	   /*package*/ KumiHandler(ApplicationActivity activity)
	   {
	      mActivity = new WeakReference<ApplicationActivity>(activity);
	   }

	   @Override
	   public void handleMessage(Message msg)
	   {
		   ApplicationActivity activity = mActivity.get();
		   
	      if (activity != null) {
	         activity.handleMessage(msg);
	      }
	   }
	};

	/**
	 * The codes come in pairs (ads 0/1, test mode 10/11, sleep 20/21), and each poster picks one
	 * code of a pair from a boolean.
	 */
	private static final int HIDE_ADS = 0;
	private static final int SHOW_ADS = 1;
	private static final int DISABLE_TEST_MODE_ADS = 10;
	private static final int ENABLE_TEST_MODE_ADS = 11;
	private static final int DISABLE_SLEEPING = 20;
	private static final int ENABLE_SLEEPING = 21;
	
	
	public void handleMessage(Message msg)
	{
		AdRequest _adRequest;
		// Codes outside the six listed cases are ignored.
		switch(msg.what) {
		    case HIDE_ADS:
		    	bAdsEnabled = false;
				adView.setVisibility(View.INVISIBLE);
		    	break;
		    case SHOW_ADS:
		    	bAdsEnabled = true;
		       	_adRequest = new AdRequest.Builder()
		    	.build();

		       	if(_adRequest != null)
		       	{
			       	// In test mode the plain request is replaced by one that registers the
			       	// emulator and the two listed device IDs as test devices.
			       	if(bAdsTestMode || !bAdsEnabled)
				       	_adRequest = new AdRequest.Builder()
					    	.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					    	.addTestDevice("76A85AD5C059067BA6A845832A147B12")
					    	.addTestDevice("AD4EF87478F7C2862758BBC404765EB5")
					    	.build();
			    	adView.loadAd(_adRequest);
		       	}
				adView.setVisibility(View.VISIBLE);
		    	break;
		    case DISABLE_TEST_MODE_ADS:
		    	bAdsTestMode = false;
		    	break;
		    case ENABLE_TEST_MODE_ADS:
		    	bAdsTestMode = true;
		    	break;
		    case DISABLE_SLEEPING:
		    	// FLAG_KEEP_SCREEN_ON keeps the display awake while this window is shown, and
		    	// clearing it lets the system sleep the screen again.
		    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    	break;
		    case ENABLE_SLEEPING:
		    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    	break;
		}
	}

	protected void showAds(boolean bShow)
	{
		// Posting a message instead of touching the view lets this be called from the game's
		// thread.
		this.handler.sendEmptyMessage(bShow?SHOW_ADS:HIDE_ADS);
	}
	
	protected void enableTestMode(boolean bEnable)
	{
		this.handler.sendEmptyMessage(bEnable?ENABLE_TEST_MODE_ADS:DISABLE_TEST_MODE_ADS);
	}
	
	@Override
	public void updateAds(boolean bShow, boolean bEnableTestMode)
	{
		// The test-mode message is queued before the show or hide message, so SHOW_ADS sees the
		// new flag; updateAds(true, false) queues 10 then 1, which clears bAdsTestMode and then
		// loads a plain request.
		enableTestMode(bEnableTestMode);
		this.showAds(bShow);
	}
	
	public class UUIDGetterAndroid implements UUIDGetterInterface
	{
		@Override
		public String getUUID()
		{
			final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
	    	
			// Concatenating with an empty string turns a null ID into the text "null", so hashCode
			// never fails here.
			String tmDevice = "" + tm.getDeviceId();
	    	String tmSerial = "" + "KukUrYkU";
	    	String androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

	    	// The high 64 bits are the Android ID hash, and the low 64 bits hold the device ID
	    	// hash shifted left by 32 and ORed with the hash of the fixed string.
	    	UUID usrUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
			return usrUuid.toString();
		}
	}
	
	public class ScreenSleepSettingAndroid implements ScreenSleepSettingInterface{
		@Override
		public void setScreenSleepSetting(boolean bEnableSleeping)
		{
			// Routed through the outer activity's handler, so the window flag changes on the
			// handler's thread.
			handler.sendEmptyMessage(bEnableSleeping?ENABLE_SLEEPING:DISABLE_SLEEPING);
		}
	}
}
