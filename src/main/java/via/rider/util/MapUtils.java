package via.rider.util;

import androidx.annotation.NonNull;

import java.util.Map;

public class MapUtils {

    public static <K, V> V getOrDefault(@NonNull Map<K, V> map, K key, V defaultValue) {
        // A key present with a null value also gives the default.
        V answer = map.containsKey(key) ? map.get(key) : defaultValue;

        if (answer != null) {
            return answer;
        } else {
            return defaultValue;
        }
    }

}
