/*
 * Keeps the history as one array under a single key of its preferences file, using
 * BaseRepository's object storage. Each change reads the whole list, edits it and writes it all
 * back. Entries are matched by their description, the address line or the name when there is no
 * address, rather than by coordinates.
 */
package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import via.rider.infra.repository.BaseRepository;
import via.rider.model.HistoryAddress;

/**
 * The addresses the rider chose lately, newest first, at most MAX_HISTORY of them; an address
 * chosen again moves to the front.
 */
public class AddressHistoryRepository extends BaseRepository {

    private static final String ADDRESS_HISTORY_PREFS = "via.rider.repository.ADDRESS_HISTORY_PREFS";
    private static final String ADDRESS_HISTORY = "via.rider.repository.ADDRESS_HISTORY";
    private static final int MAX_HISTORY = 10;

    public AddressHistoryRepository(Context context) {
        super(context, ADDRESS_HISTORY_PREFS);
    }

    public List<HistoryAddress> getHistory() {
        HistoryAddress[] saved = getObject(ADDRESS_HISTORY, HistoryAddress[].class);
        // Copied into an ArrayList because Arrays.asList is fixed-size and the add and remove
        // steps below need a growable list.
        return saved == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved));
    }

    public void add(HistoryAddress address) {
        List<HistoryAddress> history = getHistory();
        // Removing a match first moves a repeated address to the front instead of listing it
        // twice.
        removeByDescription(history, address.getDescription());
        // Stores a plain HistoryAddress built from the four values.
        history.add(0, new HistoryAddress(address.getLatitude(), address.getLongitude(), address.getName(), address.getAddress()));
        // With ten entries saved, the new one makes eleven and the oldest, at the end, is dropped.
        while (history.size() > MAX_HISTORY) {
            history.remove(history.size() - 1);
        }
        save(history);
    }

    public void delete(String description) {
        List<HistoryAddress> history = getHistory();
        removeByDescription(history, description);
        save(history);
    }

    public void clearDB() {
        drop();
    }

    private void save(List<HistoryAddress> history) {
        saveObject(ADDRESS_HISTORY, history.toArray(new HistoryAddress[0]));
    }

    private static void removeByDescription(List<HistoryAddress> history, String description) {
        Iterator<HistoryAddress> iterator = history.iterator();
        while (iterator.hasNext()) {
            String other = iterator.next().getDescription();
            // Null-aware comparison: an entry with a null description matches only a null
            // argument.
            if (other == null ? description == null : other.equals(description)) {
                iterator.remove();
            }
        }
    }
}
