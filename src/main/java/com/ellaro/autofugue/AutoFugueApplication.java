/*
 * Sets up app-wide state when the process starts and exposes it through static getters. The static
 * block installs the logger provider. onCreate then stores the context, debug flag and
 * connectivity service, builds the billing manager, and initializes content, analytics, ads,
 * recording and track storage. Every getter reads a field filled in onCreate, so the getters
 * return null or fail if they are called earlier. Ad code reads billing through getAppComponent,
 * so the billing manager is assigned before the ad manager starts.
 */
package com.ellaro.autofugue;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.ellaro.autofugue.ads.AdManager;
import com.ellaro.autofugue.ads.AdNetworkProvider;
import com.ellaro.autofugue.engine.MP3Wrapper;
import com.ellaro.autofugue.util.Logger;
import com.ellaro.autofugue.util.LoggerFactory;

import unnamed.Analytics;
import unnamed.AppLogger;
import unnamed.BillingHelper;
import unnamed.BillingManager;
import unnamed.ContentManager;
import unnamed.DrawableResolver;
import unnamed.PurchaseStore;
import unnamed.Recorder;
import unnamed.SharedPrefsTrackStorage;
import unnamed.StorageFactory;
import unnamed.StringResolver;
import unnamed.TrackRepository;

public class AutoFugueApplication extends Application {
	private static final Logger logger;
	
	static {
		// The provider must be set before the first getLogger call, including the one just below.
		LoggerFactory.setProvider(new AppLoggerProvider());
		logger = LoggerFactory.getLogger(AutoFugueApplication.class);
	}


	// A reference to the app context
	private static Context appContext;
	
	/**
	 * @return A reference to the application context
	 */
	public static Context getAppContext() {
		return appContext;
	}

	private static boolean debuggable;

	/**
	 * @return Whether or not the app is running in debug mode
	 */
	public static boolean isDebuggable() {
		return debuggable;
	}

	private static ConnectivityManager connectivityManager;

	/**
	 * @return Whether or not a network connection is active
	 */
	public static boolean isNetworkConnected() {
		// Relies on connectivityManager having been set in onCreate; a null active network counts
		// as not connected.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		
		return info != null && info.isConnected();
	}

	
	/**
	 * Applies a "tint" effect to any ImageView when pressed.
	 */
	public static void applyPressTint(ImageView view) {
		view.setOnTouchListener(new TintTouchListener(view));			
	}
	
	
	/**
	 * A resources object that can be responsible for this app context
	 * @return A resources object for the app context
	 */
	public static Resources getAppResources() {
		return appContext.getResources();
	}
	
	
	private static BillingManager appComponent;
	
	
	/**
	 * @return The BillingManager instance for this app
	 */
	public static BillingManager getAppComponent() {
		return appComponent;
	}

	
	private static String versionName;
	
	/**
	 * @return The current app version
	 */
	public static synchronized String getVersionName() {
		// Looked up once and then cached; synchronized so that concurrent first calls do not both
		// run the lookup.
		if (versionName == null) {
			try {
				PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
				// For example, versionName 1.4 with versionCode 12 gives 1.4.12.
				versionName = info.versionName + "." + info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				logger.errorWithThrowable("Failed to find version information", e);
				// Falls back to the version string resource when the package lookup fails.
				versionName = appContext.getResources().getString(R.string.version);
			}
		}

		return versionName;
	}

	
	@Override
	public void onCreate() {
		super.onCreate();

		// Set first because the getters and the initializers below read it.
		appContext = this;
		debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		connectivityManager = (ConnectivityManager) appContext.getSystemService(CONNECTIVITY_SERVICE);
		
		AppLogger.setDebuggable(debuggable);
				
		BillingHelper helper = new BillingHelper(appContext, BillingManager.getPublicKey());

		PurchaseStore purchaseStore;
		
		// Debug builds keep purchase data in external storage, release builds in internal storage.
		if (isDebuggable()) {
			purchaseStore = new PurchaseStore(StorageFactory.INSTANCE.externalStorage());
		} else {
			purchaseStore = new PurchaseStore(StorageFactory.INSTANCE.internalStorage());
		}
		
		BillingManager manager = new BillingManager(this, helper, purchaseStore);
		
		// Stored before start and before the ad setup below, since AdNetworkProvider.isPurchased
		// reads it through getAppComponent.
		appComponent = manager;
		
		manager.start();
		
		ContentManager.instance.init(StorageFactory.INSTANCE.assetStorage(), new StringResolver(), new DrawableResolver());
		Analytics.INSTANCE.init();
		// Creating AdNetworkProvider loads its class, whose static block starts a background
		// signature check.
		AdManager.INSTANCE.initialize(new AdNetworkProvider());
		Recorder.INSTANCE.initialize(StorageFactory.INSTANCE, new MP3Wrapper());
		TrackRepository.INSTANCE.initialize(new SharedPrefsTrackStorage());
	}
	
	
}
