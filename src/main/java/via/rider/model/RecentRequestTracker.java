package via.rider.model;

import android.text.format.DateUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers when request strings were last sent, to skip repeats within ten minutes.
 */
public class RecentRequestTracker {
	private Map<String, Long> timestamps = new HashMap<>();

	public void recordRequest(String requestString) {
		timestamps.put(requestString, System.currentTimeMillis());
	}

	/**
	 * Recent means recorded less than 10 minutes ago, i.e. under 600000 ms.
	 */
	public boolean isRecent(String requestString) {
		return timestamps.containsKey(requestString)
				&& (System.currentTimeMillis() - timestamps.get(requestString)) < 10 * DateUtils.MINUTE_IN_MILLIS;
	}

	public void clear() {
		timestamps.clear();
	}
}
