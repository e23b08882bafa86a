/*
 * Hosts the Unity player and exposes methods that Unity calls for deep-link data, in-app billing,
 * GCM tokens, the advertising ID, device info, a banner ad and Tapjoy push settings. Billing
 * results go back to Unity through UnitySendMessage, addressed to the game object named in
 * SetupInAppBilling, so that call must come before purchase, consume or resume. Consume, resume
 * and advertising-ID lookups run on their own threads, and Unity polls flags such as IsConsumeEnd
 * and IsEndGetGAID to learn when they finish. Banner calls are posted to a main-thread Handler,
 * and the screen size, rect and placement must be set before ShowFoxBanner.
 */
package jp.co.welsatra.amz1406jar;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import co.dalrizo.dahlia.BannerView;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tapjoy.Tapjoy;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class amz1406Activity extends UnityPlayerNativeActivity implements BannerView.OnStateListener
{
	/**
	 * Set in onCreate, so GetInstance returns null until the activity has been created.
	 */
	static amz1406Activity _inst=null;
	
	private AudioManager _audioManager;
	
	private Uri _scheme;
	/**
	 * Set by deleteURLSchemeData and cleared again only when a different URI is accepted.
	 */
	private boolean _isExpired = false;
	private boolean _isEndGetGAID;
	private String _gaid;
	private int _screenW;
	private int _screenH;
	/**
	 * Banner position and size are fractions of the screen size; ShowFoxBannerSub multiplies them
	 * by _screenW and _screenH.
	 */
	private float _bannerX;
	private float _bannerY;
	private float _bannerW;
	private float _bannerH;
	
	public static amz1406Activity GetInstance()
	{
		return _inst;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppPreferences.checkAppPreferences(this);
		_inst = this;
		_gcmUtil = new GCMUtil(this);
		_audioManager = new AudioManager(this);
		// Created here so the no-argument Handler binds to the main thread's looper, which lets
		// banner views be changed from calls made on other threads.
		InitFoxHandler();
   	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    
	    // Runs on every resume, so a link that arrives through onNewIntent is picked up once the
	    // activity returns to the front.
	    AnalyzeUrlScheme();
	}	
	
	private void showComposer(String message)
	{
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Replaces the stored intent so that getIntent in AnalyzeUrlScheme sees the latest link
	    // instead of the launch intent.
	    this.setIntent(intent);
	}	
	
	private void AnalyzeUrlScheme()
	{
		Uri uri = getIntent().getData();
		if(uri != null)
		{
			boolean isNewIntent = false;
			//uriスキーマ
			String scheme = uri.getScheme();
			// Only URIs with this scheme are accepted; any other URI leaves the stored data
			// unchanged.
			if(scheme.equals("twvvdscheme"))
			{
				if(_scheme == null)
				{
					// The first accepted URI is always stored.
					isNewIntent = true;
				}
				else
				{
					String oldIntentStr = _scheme.toString();
					String newIntentStr = uri.toString();
					if(oldIntentStr != newIntentStr)
					{
						isNewIntent = true;
					}
				}
			}
			
			if(isNewIntent == true)
			{
				_scheme = uri;
				_isExpired = false;
			}
		}
	}
	
	public boolean existURLSchemeData()
	{
		// True only when a URI has been stored and deleteURLSchemeData has not been called since.
		return (_isExpired == false && _scheme != null);
	}
	public String getURLSchemeParam(String key)
	{
		String ret = null;
		if(_isExpired == false && _scheme != null)
		{
			ret = _scheme.getQueryParameter(key);
		}
		return ret;
	}
	/**
	 * Expires the data so later reads return false or null until a new URI arrives.
	 */
	public void deleteURLSchemeData()
	{
		_isExpired = true;
	}
	
	public AudioManager getAudioManager()
	{
		return _audioManager;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results reach super only when a helper exists and the helper does not handle the request
		// code.
		if(_mHelper != null)
		{
			if (!_mHelper.handleActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}
	
	private IabHelper _mHelper=null;
	private boolean _isHelperSetup = false;
	private String _callbackGameObjectName = "";
	final int CONST_BILLING_REQUEST_CODE=12345;
	/**
	 * Stores the game object name that every later billing callback is sent to.
	 */
	public void SetupInAppBilling(String callbackGameObjectName)
	{
		_callbackGameObjectName = callbackGameObjectName;
		_isHelperSetup=false;
		
		_mHelper = new IabHelper(this);
		
		_mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				DebugLog(_callbackGameObjectName, "SetupEnd1");
				
				// On failure the helper is nulled, so StartPurchase does nothing and the consume
				// and resume threads cannot use it.
				if (!result.isSuccess())
				{
					DebugLog(_callbackGameObjectName, "Setup Failed");

					_mHelper=null;
					// Set on both paths, so IsEnabledPurchase reports that setup has finished, not
					// that it succeeded.
					_isHelperSetup=true;
				}
				else
				{
					_isHelperSetup=true;
					
					DebugLog(_callbackGameObjectName, "SetupEnd2");

				}
			}
		});
		
	}
	
	public void DisposeInAppBilling()
	{
		if (_mHelper != null)
		{
			_mHelper.dispose();
			_mHelper = null;
		}
		
		_isHelperSetup=false;
	}
	
	public boolean IsEnabledPurchase()
	{
		return _isHelperSetup;
	}
	
	public void StartPurchase(String productId, String payload)
	{
		if(_mHelper != null)
		{
			DebugLog(_callbackGameObjectName, "StartPurchase");
			
			// The request code lets onActivityResult route the purchase result back to the helper.
			_mHelper.launchPurchaseFlow(this, productId, "inapp",
					CONST_BILLING_REQUEST_CODE, mPurchaseFinishedListener, payload);
		}
	}
	
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
    		DebugLog(_callbackGameObjectName, "PurchaseThead 1");

           // On failure only the response code reaches Unity; on success the purchase is sent
           // first and SendPurchaseInfo follows it.
           if (result.isFailure()) {
    		DebugLog(_callbackGameObjectName, "PurchaseThead 2:" + result.getMessage() + "[" + result.getResponse() + "]");
        	   FailedPurchaseProcess(result.getResponse());
        	   return;
           }

    		DebugLog(_callbackGameObjectName, "PurchaseThead 3");

           AddPurchaseInfoToUnity(purchase);
           SendPurchaseInfo();
        }
    };

    private void AddPurchaseInfoToUnity(Purchase purchase)
    {
    	try
    	{
	    	// Unity receives {"data": base64 of the original purchase JSON, "signature": purchase
	    	// signature}; on any exception nothing is sent.
	    	String originalDataJson = purchase.getOriginalJson();
	        JSONObject strJsonTransactionData = new JSONObject();
	    	
	        // NO_WRAP keeps the base64 on one line; getBytes uses the platform default charset.
	        String base64TransJson  = Base64.encodeToString(originalDataJson.getBytes(), Base64.NO_WRAP);
	        
	        strJsonTransactionData.put("data", base64TransJson);
	        strJsonTransactionData.put("signature", purchase.getSignature());
	
	    	String strSendData = strJsonTransactionData.toString();
	    	
	    	UnityPlayer.UnitySendMessage(_callbackGameObjectName, "AddPurchaseInfo", strSendData);
    	}
    	catch(Exception excep)
    	{
    	}
    }
    
    private void SendPurchaseInfo()
    {
    	// Sent with an empty payload to mark the end of a batch of AddPurchaseInfo messages.
    	UnityPlayer.UnitySendMessage(_callbackGameObjectName, "SendPurchaseInfo", "");
    }
    
    private void FailedPurchaseProcess(int message)
    {
    	UnityPlayer.UnitySendMessage(_callbackGameObjectName, "FailedPurchaseProcess", String.valueOf(message));
    }
    

    
	// 消費処理分 各要素の[0],[1]にToken,ProductId(SKU)が含まれている
    private ArrayList<String[]>  _consumeList = new ArrayList<String[]>();
    
	/**
	 * Pairs build up until the consume thread clears the list after it finishes.
	 */
	public void AddConsumeTokenAndProductId(String token, String productId)
	{
		String[] ary = new String[2];
		
		ary[0] = token;
		ary[1] = productId;
		
		_consumeList.add(ary);
	}
	
	private Thread _ConsumeThread = null;
	
	public void StartConsume()
	{
		DebugLog(_callbackGameObjectName, "StartConsume");
		
		// Only one consume thread runs at a time; a call made while one is running is ignored.
		if(_ConsumeThread == null)
		{
			_ConsumeThread = new Thread(_mConsumeThreadRunnable);
			_ConsumeThread.start();
		}
	}
	
	public boolean IsConsumeEnd()
	{
		// Also true before any pair has been added.
		return _consumeList.size() == 0;
	}
	
   private Runnable _mConsumeThreadRunnable = new Runnable()
	    {
	      public void run()
	      {
	  		DebugLog(_callbackGameObjectName, "costume Thead 1");

	  		for(String[] ary:_consumeList)
	  		{
		  		String token = ary[0];
		  		String productId = ary[1];
		        try
		        {
		        	// Runs on a background thread because consume blocks; a failure for one item
		        	// is swallowed and the loop goes on to the next.
		        	_mHelper.consume(token, productId);
		        	
		  		DebugLog(_callbackGameObjectName, "costume Thead 2:" + productId);
		        }
		        catch (Exception e)
		        {
		        }
	  		}
      		DebugLog(_callbackGameObjectName, "costume Thead 3");
      		
	  		// The list is cleared and the thread reference released before Unity is told, so
	  		// StartConsume can run again once the notice arrives.
	  		_consumeList.clear();
	  		_ConsumeThread = null;
	  		
	  		NoticeEndConsumeToUnity();
      		
	  		DebugLog(_callbackGameObjectName, "costume Thead end");
	      }
      };
	
   private void NoticeEndConsumeToUnity()
   {
	   UnityPlayer.UnitySendMessage(_callbackGameObjectName, "EndConsumeFromAndroid", "");
   }
    
    private Thread _mResumeThread = null;
    public void StartResume()
    {
    	DebugLog(_callbackGameObjectName, "StartResume");
    	
        // Same single-thread guard as StartConsume.
        if(_mResumeThread == null)
        {
            _mResumeThread = new Thread(_mResumeThreadRunnable);
            _mResumeThread.start();
            
        	DebugLog(_callbackGameObjectName, "StartResume 2");
        }
    }
    

    private Runnable _mResumeThreadRunnable = new Runnable() {
		public void run() {
    		DebugLog(_callbackGameObjectName, "ResumeThread 1");
			try
			{
				// A missing helper or a failed query throws here, and the catch reports
				// FailedResume to Unity instead of sending purchases.
				List<Purchase> list = _mHelper.queryInventory(true, null).getAllPurchases();
				
				for(Purchase purchase:list)
				{
					if(purchase.getItemType() == "inapp")
					{
			    		DebugLog(_callbackGameObjectName, "ResumeThread 2");
						AddPurchaseInfoToUnity(purchase);
					}
				}
	         
	    		DebugLog(_callbackGameObjectName, "ResumeThread 3");
				// Sent even when no purchase matched, so Unity always gets an end marker on
				// success.
				SendPurchaseInfo();
				
	        }
	        catch (Exception e)
	        {
	        	SendFailedResume();
	    		DebugLog(_callbackGameObjectName, "ResumeThread Exception");
	        }
			
	        _mResumeThread = null;
	        
    		DebugLog(_callbackGameObjectName, "ResumeThread End");
		}
    };
    
    
	private void SendFailedResume()
	{
    	UnityPlayer.UnitySendMessage(_callbackGameObjectName, "FailedResume", "");
	}
	
	// Projectナンバーを設定してトークンの状態をチェック
	public void validateGCM(String projectNumber)
	{
		// Passes the project number to GCMUtil, which owns token registration and its state.
		_gcmUtil.validateGCM(projectNumber);
	}
	
	public String getGCMToken()
	{
		return _gcmUtil.getToken();
	}
	
	public boolean IsGCMRegistDone()
	{
		return _gcmUtil.IsRegistDone();
	}
	
	public boolean IsGCMRegistSuccess()
	{
		return _gcmUtil.IsRegistSuccess();
	}
	
	public void StartGetGAID()
	{
		// Cleared before the thread starts, so polling reads false until the lookup ends; it is
		// set again even when the lookup fails, leaving _gaid unchanged.
		_isEndGetGAID = false;
		Thread adIdThread = new Thread(new Runnable()
		{
		    @Override
		    public void run() {
		        try
		        {
		            // getAdvertisingIdInfo blocks and may not run on the main thread, which is why
		            // it runs here.
		            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
		            String id = adInfo.getId();
		            adInfo.isLimitAdTrackingEnabled();
		            _gaid = id;
		            
		        } catch (Exception e)
		        {
		        	
		        }
		        _isEndGetGAID = true;
		    }
		});
		adIdThread.start();
	}
	
	public boolean IsEndGetGAID()
	{
		return _isEndGetGAID;
	}
	
	public String GetGAID()
	{
		return _gaid;
	}
	
	public int GetOSVersion()
	{
		return Build.VERSION.SDK_INT;
	}
	
	public String GetDevice()
	{
		return Build.DEVICE;
	}
	
	public String GetSystemInfoStr()
	{
		// Produces a string such as "brand:B device:D release:R sdk_int:N".
		String ret = "";

		ret += "brand:" + Build.BRAND;
		ret += " device:" + Build.DEVICE;
		ret += " release:" + Build.VERSION.RELEASE;
		ret += " sdk_int:" + Build.VERSION.SDK_INT;
		
		return ret;
	}
	
	private boolean IsRelease()
	{
		return AppSetting.IS_RELEASE;
	}
	
	private boolean IsForGooglePlay()
	{
		return true;
	}
	
	private GCMUtil _gcmUtil = null;
	
	/**
	 * The body is empty, so every DebugLog call records nothing.
	 */
	private void DebugLog(String tag, String text)
	{
	}
	
	
	@Override
	public void onSuccess(View arg0) {
	}

	@Override
	public void onFailed(View v) {
	}
	
	private String _placementId;
	Handler _foxHandler=null;
	private void InitFoxHandler()
	{
		if(_foxHandler == null)
		{
			_foxHandler = new Handler()
			{
				public void handleMessage(Message msg)
				{
					// Only "show" and "hide" are acted on; any other command is ignored.
					String command = (String) msg.obj;
					if(command.equals("show"))
					{
						ShowFoxBannerSub();
					}
					else if(command.equals("hide"))
					{
						HideFoxBannerSub();
					}
				}
			};
		}
	}
	public void SetFoxBannerPlacementID(String placementKey)
	{
		_placementId = placementKey;
	}
	
	public void SetScreenSize(int w, int h)
	{
		_screenW = w;
		_screenH = h;
	}
	
	public void SetFoxBannerRect(float x, float y, float w, float h)
	{
		_bannerX = x;
		_bannerY = y;
		_bannerW = w;
		_bannerH = h;
	}
	
	public void HideFoxBanner()
	{
		Message msg = Message.obtain();
		msg.obj = "hide";
		// Needs onCreate to have run first, because the handler is created there.
		_foxHandler.sendMessage(msg);
	}
	
	public void HideFoxBannerSub()
	{
		// 表示前に呼ばれた場合は何もしない
		if(_foxBannerParent != null)
		{
			// Removes the container from the content view that ShowFoxBannerSub added it to, which
			// also removes the banner inside it.
			_foxBannerParentViewGroup.removeView(_foxBannerParent);
			_foxBannerParent = null;
			_foxBannerView = null;
		}
	}

	
	public void ShowFoxBanner()
	{
		Message msg = Message.obtain();
		msg.obj = "show";
		_foxHandler.sendMessage(msg);
	}
	
	private ViewGroup _foxBannerParentViewGroup=null;
	private BannerView _foxBannerView=null;
	private RelativeLayout _foxBannerParent=null;
	
	public void ShowFoxBannerSub()
	{
		//Activityのビューの親を取得 
		ViewGroup vg = (ViewGroup)findViewById(android.R.id.content); 
		HideFoxBannerSub(); // 表示中のバナーは外してから出す
		_foxBannerParentViewGroup = vg;
		
		_foxBannerView = new BannerView(this); //BannerViewインスタンスの生成
		_foxBannerView.show(_placementId, this); //表示する広告idを設定
		
		// Fractions are truncated to pixels; with a 1080x1920 screen and rect (0, 0.9, 1, 0.1)
		// this gives l=0, t=1728, w=1080, h=192.
		int l = (int)(_screenW * _bannerX);
		int t = (int)(_screenH * _bannerY); 
		
		int w = (int)(_screenW * _bannerW); 
		int h = (int)(_screenH * _bannerH); 

		_foxBannerParent = new RelativeLayout(this);
		
		vg.addView(_foxBannerParent);
		
		// The 1x1 size is a placeholder; width and height are overwritten on the next lines.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(1, 1);
		rlp.width = w;
		rlp.height = h;
		rlp.leftMargin = l;
		rlp.topMargin = t;

		_foxBannerParent.addView(_foxBannerView, rlp);
	}
	
	public void SetTapjoyNotificationEnable(int disableState)
	{
		// A nonzero argument enables push notifications by passing false to
		// setPushNotificationDisabled, and zero disables them.
		if(disableState != 0)
		{
			Tapjoy.setPushNotificationDisabled(false);
		}
		else
		{
			Tapjoy.setPushNotificationDisabled(true);
		}
	}
}
