/*
 * Routes GET and POST calls to KaHttpRequestLoopJ, either directly on the calling thread or
 * through a fixed thread pool sized from a RequestLimiterDataSource. init stores the config and
 * device RAM, computes threadLimit, builds the pool, and only then sets isInit. Until init runs,
 * while the config is disabled, or when the limit is uncapped, getActiveExecutor returns null and
 * requests run directly. Config updates recompute the limit and install a new pool in
 * KaHttpRequestLoopJ before shutting down the old one. Each request's params are copied before
 * being handed off, and any error while submitting falls back to a direct call.
 */
package com.alvolor.sharedlibs.kahttploopjrequestlimiter;

import com.alvolor.sharedlibs.kaErrorLog.KaErrorLog;
import com.alvolor.sharedlibs.oldNetworking.KaHttpRequestLoopJ;
import com.alvolor.sharedlibs.utils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import org.json.JSONObject;

public class KaHttpLoopJRequestLimiter {

	public static final int UNCAPPED = -1;

	protected static volatile KaHttpLoopJRequestLimiter requestLimiterInstance = null;

	protected @Nullable
	RequestLimiterDataSource config = null;
	protected ExecutorService executor;

	protected long deviceRam = -1;
	protected int threadLimit;
	protected boolean isInit = false;

	/**
	 * Double-checked locking on the volatile field, so every caller gets the same instance.
	 */
	public static KaHttpLoopJRequestLimiter getInstance() {
		// Double-checked locking on the volatile instance.
		if (requestLimiterInstance == null) {
			synchronized (KaHttpLoopJRequestLimiter.class) {
				if (requestLimiterInstance == null) {
					requestLimiterInstance = new KaHttpLoopJRequestLimiter();
				}
			}
		}
		return requestLimiterInstance;
	}

	public void get(String url, boolean waitForResult, HashMap params, KaHttpRequestLoopJ.KaHttpRequestResponseHandler handler) {
		get(url, waitForResult, params, null, handler);
	}

	public void get(String url, boolean waitForResult, HashMap params, @Nullable Object tag, KaHttpRequestLoopJ.KaHttpRequestResponseHandler handler) {

		HashMap paramsCopy = null;

		try {

			// The copy keeps later changes by the caller out of a queued request; locking on the
			// map excludes only writers that lock the same map.
			if (params != null) {
				synchronized (params) {
					paramsCopy = new HashMap(params);
				}
			} else {
				paramsCopy = new HashMap();
			}

			Executor activeExecutor = getActiveExecutor();

			// A null executor means the limiter is inactive, so the request runs without queuing.
			if (activeExecutor == null) {
				KaHttpRequestLoopJ.get(url, waitForResult, paramsCopy, tag, handler);
				return;
			}

			final HashMap finalParamsCopy = paramsCopy;

			activeExecutor.execute(new Runnable() {
				@Override
				public void run() {
					KaHttpRequestLoopJ.get(url, waitForResult, finalParamsCopy, tag, handler);
				}
			});

		} catch (Exception e) {

			Log.e("RequestLimiter", Log.getStackTraceString(e));

			if (config != null && config.isErrorLogEnabled()) {
				KaErrorLog.getSharedInstance().logExceptionStack("KaErrorLog", "get()", e);
			}

			if (paramsCopy != null) {
				KaHttpRequestLoopJ.get(url, waitForResult, paramsCopy, tag, handler);
			} else {
				KaHttpRequestLoopJ.get(url, waitForResult, params, tag, handler);
			}

		}

	}

	/**
	 * Returns null before init, without config, when disabled, when uncapped (-1), or when the
	 * pool is missing or shut down.
	 */
	@Nullable
	protected synchronized ExecutorService getActiveExecutor() {

		if (!isInit || config == null) {
			return null;
		} else if (!config.isEnabled()) {
			return null;
		} else if (threadLimit == -1) {
			return null;
		} else if (executor == null || executor.isShutdown()) {
			return null;
		}

		return executor;

	}

	/**
	 * Returns -1 (uncapped) when there is no config or it is disabled.
	 */
	protected int getThreadLimit() {

		int threads = -1;

		if (config == null || !config.isEnabled()) {
			return threads;
		}

		switch (config.getCurrentCapBehavior()) {
			case FIXED: {
				threads = config.getFixedThreadAmount();
				break;
			}
			case DYNAMIC: {

				// getRamValue is "ram" times 1000. For entries ram 2000 with 2 threads and ram
				// 4000 with 4 threads, a deviceRam of 3,000,000 picks the second entry, giving 4.
				// A deviceRam of 5,000,000 matches none and also ends on the last entry, giving 4.
				// An empty list leaves -1.
				List<RequestLimiterDataSource.DynamicRequest> dynamicRequestList = config.getDynamicRequestList();
				RequestLimiterDataSource.DynamicRequest currentRequest = null;

				for (RequestLimiterDataSource.DynamicRequest request : dynamicRequestList) {
					currentRequest = request;
					if (deviceRam <= request.getRamValue()) {
						threads = request.getThreads();
						break;
					}
				}

				if (currentRequest != null) {
					threads = currentRequest.getThreads();
				}

				break;
			}
			default:
				break;
		}

		return threads;
	}

	/**
	 * isInit is set last, so requests bypass the pool until the executor exists.
	 */
	public void init(RequestLimiterDataSource config, long deviceRam) {
		this.config = config;
		this.deviceRam = deviceRam;
		updateThreadLimit();
		setupExecutor();
		isInit = true;
	}

	private synchronized void updateThreadLimit() {
		threadLimit = getThreadLimit();
	}

	/**
	 * Ignored before init, because config is still null.
	 */
	public synchronized void onConfigUpdate(JSONObject configJSON) {
		if (config != null && configJSON != null) {
			config.onConfigUpdate(configJSON);
			updateThreadLimit();
			setupExecutor();
		}
	}

	protected synchronized void onConfigUpdate() {
		if (config == null) {
			return;
		}
		config.onConfigUpdate();
		updateThreadLimit();
		setupExecutor();
	}

	public void post(String url, boolean waitForResult, HashMap params, KaHttpRequestLoopJ.KaHttpRequestResponseHandler handler) {
		post(url, waitForResult, params, null, handler);
	}

	public void post(String url, boolean waitForResult, HashMap params, @Nullable Object tag, KaHttpRequestLoopJ.KaHttpRequestResponseHandler handler) {

		HashMap paramsCopy = null;

		try {

			if (params != null) {
				synchronized (params) {
					paramsCopy = new HashMap(params);
				}
			} else {
				paramsCopy = new HashMap();
			}

			Executor activeExecutor = getActiveExecutor();

			if (activeExecutor == null) {
				KaHttpRequestLoopJ.post(url, waitForResult, paramsCopy, tag, handler);
				return;
			}

			final HashMap finalParamsCopy = paramsCopy;

			activeExecutor.execute(new Runnable() {
				@Override
				public void run() {
					KaHttpRequestLoopJ.post(url, waitForResult, finalParamsCopy, tag, handler);
				}
			});

		} catch (Exception e) {

			Log.e("RequestLimiter", Log.getStackTraceString(e));

			if (config != null && config.isErrorLogEnabled()) {
				KaErrorLog.getSharedInstance().logExceptionStack("KaErrorLog", "post()", e);
			}

			if (paramsCopy != null) {
				KaHttpRequestLoopJ.post(url, waitForResult, paramsCopy, tag, handler);
			} else {
				KaHttpRequestLoopJ.post(url, waitForResult, params, tag, handler);
			}

		}

	}

	protected synchronized void setupExecutor() {
		ExecutorService oldExecutor = executor;
		// Any limit other than UNCAPPED must be at least 1, because newFixedThreadPool throws
		// IllegalArgumentException otherwise.
		if (threadLimit == UNCAPPED) {
			executor = null;
			shutdownExecutor(oldExecutor);
			KaHttpRequestLoopJ.setExecutor(null);
		} else {
			executor = Executors.newFixedThreadPool(threadLimit);
			KaHttpRequestLoopJ.setExecutor(executor);
			// The old pool is shut down only after its replacement is installed; shutdown lets
			// tasks already queued there finish.
			shutdownExecutor(oldExecutor);
		}
	}

	protected void shutdownExecutor(ExecutorService oldExecutor) {
		if (oldExecutor != null && !oldExecutor.isShutdown()) {
			oldExecutor.shutdown();
		}
	}

}
