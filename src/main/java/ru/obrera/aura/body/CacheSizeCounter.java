/*
 * Adds up the cache size of every installed package by asking about one package at a time. It
 * calls getPackageSizeInfo through reflection. start() queues a callback and, if no pass is
 * running, resets the list, index and total, then requests the first package. Each stats result
 * adds to the total, moves the index forward and requests the next package. When the list runs out
 * or a request throws, every queued callback receives the total.
 */
package ru.obrera.aura.body;

import android.content.Context;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class CacheSizeCounter {
	private PackageManager pm;
	private List<PackageInfo> installedPackages;
	private int evaluatingPackageIndex; 
	private long cacheSize; 
	/**
	 * The callback queue is static, so it is shared by all instances.
	 */
	private static volatile Queue<CacheSizeCallback> callbacks = new ConcurrentLinkedQueue<CacheSizeCallback>();
	private volatile boolean isRunning;
	private Method getPackageSizeInfoMethod;
	
	public CacheSizeCounter (Context context) {
		pm = context.getPackageManager();
		try {
			getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	public synchronized void start(CacheSizeCallback callback) {
		if (getPackageSizeInfoMethod == null) {
			// When the method could not be found, the callback is answered at once with -15 and
			// nothing is queued.
			callback.cacheSizeTotal(-15);
		}
		else {
			callbacks.add(callback);
			
			// On the same instance, a callback added while a pass is running is not given a new
			// pass. It gets that pass's final total.
			if (!isRunning && callbacks.contains(callback)) {
				prepareCacheCounting();
				evaluateNextPackage();
			}
		}
	}

	private void prepareCacheCounting() {
		// The list also includes disabled packages and packages that are uninstalled but still
		// retained.
		int flags = PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_UNINSTALLED_PACKAGES;
		installedPackages = pm.getInstalledPackages(flags);
		evaluatingPackageIndex = 0;
		isRunning = true;
		cacheSize = 0;
	}
	
	IPackageStatsObserver.Stub statsReceiver = new IPackageStatsObserver.Stub() {
		@Override
		public void onGetStatsCompleted(PackageStats stats, boolean result) {
			// The next request is made only after the previous result arrives, so the index and
			// total are updated one package at a time.
			cacheSize += stats.cacheSize;
			++evaluatingPackageIndex;
			evaluateNextPackage();
		}
	};

	private void evaluateNextPackage () {
		if (evaluatingPackageIndex >= installedPackages.size()) {
			onEvaluationFinished();
		}
		else {
			try {
				PackageInfo pInfo = installedPackages.get(evaluatingPackageIndex);
				getPackageSizeInfoMethod.invoke(pm, pInfo.packageName, statsReceiver);
			} catch (Exception e) {
				e.printStackTrace();
				// A failed request ends the pass early, and the callbacks receive the total
				// counted so far.
				onEvaluationFinished();
			}
		}
	}

	private void onEvaluationFinished() {
		Queue<CacheSizeCallback> callbacks = this.callbacks;
		// The queue is swapped and isRunning is cleared before the callbacks are notified. A
		// callback that calls start() again therefore begins a fresh pass with a new queue.
		this.callbacks = new ConcurrentLinkedQueue<CacheSizeCallback>();
		isRunning = false;
		for (CacheSizeCallback callback : callbacks) {
			callback.cacheSizeTotal (cacheSize);
		}
	}
	
	public interface CacheSizeCallback {
		public void cacheSizeTotal (long cacheSize);
	}
}
