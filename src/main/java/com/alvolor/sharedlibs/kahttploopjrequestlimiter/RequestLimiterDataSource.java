package com.alvolor.sharedlibs.kahttploopjrequestlimiter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses fill these fields in onConfigUpdate. The limiter reads them through the getters.
 */
public abstract class RequestLimiterDataSource {

	protected CapBehavior currentCapBehavior = CapBehavior.FIXED;
	protected List<DynamicRequest> dynamicRequestList = new ArrayList<>();
	protected int fixedThreadAmount;
	protected boolean isEnabled;
	protected boolean isErrorLogEnabled;

	/**
	 * @return the cap behavior that will be used
	 */
	public CapBehavior getCurrentCapBehavior() {
		return currentCapBehavior;
	}

	/**
	 * @return the list of Dynamic Request Level
	 */
	public List<DynamicRequest> getDynamicRequestList() {
		return dynamicRequestList;
	}

	/**
	 * @return the number of threads used in Fixed capping
	 */
	public int getFixedThreadAmount() {
		return fixedThreadAmount;
	}

	/**
	 * @return true if the Request Limiter is enable
	 */
	public boolean isEnabled() {
		return isEnabled;
	}

	/**
	 * @return true if the error logging is enable
	 */
	public boolean isErrorLogEnabled() {
		return isErrorLogEnabled;
	}

	/**
	 * This Method can be called at anytime to update the config
	 */
	public abstract void onConfigUpdate();

	/**
	 * This Method can be called at anytime with parameters
	 * @param parameters of the config
	 */
	public abstract void onConfigUpdate(JSONObject parameters);

	/**
	 * This enum is representing the 2 possible ways to cap the request limiter
	 */
	public enum CapBehavior {
		FIXED(1),
		DYNAMIC(2);

		private final int value;

		CapBehavior(int value) {
			this.value = value;
		}

		/**
		 * Any value other than 2, including unknown ones, maps to FIXED.
		 */
		public static CapBehavior getBehaviorWithValue(int value) {

			switch (value) {
				case 2:
					return DYNAMIC;
				case 1:
				default:
					return FIXED;
			}

		}

		/**
		 * @return enum value
		 */
		public int getValue() {
			return value;
		}

	}

	/**
	 * This object store config for the Dynamic way to cap the request limiter
	 */
	public final class DynamicRequest {

		private final int ramThreshold;
		private final int threadCount;

		/**
		 * @param ramValue JSON holding the max ram value ("ram") and the number of threads to use ("threads")
		 */
		public DynamicRequest(JSONObject ramValue) {
			// A missing "ram" gives 0, and a missing "threads" gives -1, which the limiter treats
			// as uncapped.
			this.ramThreshold = ramValue.optInt("ram", 0);
			this.threadCount = ramValue.optInt("threads", -1);
		}

		/**
		 * @return the max ram used
		 */
		public long getRamValue() {
			// Scaled by 1000 before comparing with deviceRam, for example "ram": 2048 gives
			// 2,048,000.
			return ramThreshold * 1000L;
		}

		/**
		 * @return the number of thread to use
		 */
		public int getThreads() {
			return threadCount;
		}

	}

}
