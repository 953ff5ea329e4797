/*
 * Keeps two in-memory records for the life of this object. One maps each request string to the
 * time it was last recorded, so a repeat within ten minutes can be detected. The other is the set
 * of phone numbers that were verified.
 */
package via.rider.model;

import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RecentRequestTracker {
	/**
	 * Recording the same request string again overwrites its time, which restarts its ten-minute
	 * window.
	 */
	private Map<String, Long> timestamps = new HashMap<>();
	private Set<String> verifiedPhoneNumbers = new HashSet<>();

	public void recordRequest(String requestString) {
		timestamps.put(requestString, System.currentTimeMillis());
	}

	/**
	 * A request is recent when less than ten minutes have passed since it was last recorded. For
	 * example, a request recorded at t is still recent at t plus 9 minutes but not at t plus 10
	 * minutes. A request string that was never recorded is not recent.
	 */
	public boolean isRecent(String requestString) {
		return timestamps.containsKey(requestString)
				&& (System.currentTimeMillis() - timestamps.get(requestString)) < 10 * DateUtils.MINUTE_IN_MILLIS;
	}

	/**
	 * Empties only the request times; verified phone numbers are kept.
	 */
	public void clear() {
		timestamps.clear();
	}

	/**
	 * Remembers a phone number (E.164) the rider has verified in this process.
	 */
	public void savePhoneNumber(String e164PhoneNumber) {
		verifiedPhoneNumbers.add(e164PhoneNumber);
	}

	/**
	 * Matches the exact string, so the same number written in another format does not match.
	 */
	public boolean isPhoneVerified(String e164PhoneNumber) {
		return verifiedPhoneNumbers.contains(e164PhoneNumber);
	}
}
