package via.rider.repository;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import via.rider.ViaRiderApplication;
import via.rider.infra.repository.BaseRepository;
import via.rider.model.AddressModel;

/**
 * The rider's favorite places: home, work and any number of others in the order they were
 * saved. One instance per process.
 */
public class FavoritesAddressRepository extends BaseRepository {

    private static final String FAVORITES_PREFS = "via.rider.repository.FAVORITES_PREFS";
    private static final String HOME_FAVORITE = "via.rider.repository.HOME_FAVORITE";
    private static final String WORK_FAVORITE = "via.rider.repository.WORK_FAVORITE";
    private static final String CUSTOM_FAVORITES = "via.rider.repository.CUSTOM_FAVORITES";
    /**
     * Fixed ids for home and work. Other favorites get ids of at least WORK_ID + 1, so the three
     * kinds never share an id.
     */
    private static final int HOME_ID = 1;
    private static final int WORK_ID = 2;

    private static FavoritesAddressRepository sInstance;

    private FavoritesAddressRepository(Context context) {
        super(context, FAVORITES_PREFS);
    }

    public static synchronized FavoritesAddressRepository getInstance() {
        if (sInstance == null) {
            // Built with the application instance, so the process-wide singleton holds no
            // activity.
            sInstance = new FavoritesAddressRepository(ViaRiderApplication.getInstance());
        }
        return sInstance;
    }

    /**
     * Never null: when no home is saved, an entry with an empty name is returned.
     */
    public AddressModel getHomeFavorite() {
        AddressModel home = getObject(HOME_FAVORITE, AddressModel.class);
        // The placeholder is not stored. Its empty name makes getFavoritesList and getFavorite
        // skip it, although it sits at 0,0.
        return home != null ? home : new AddressModel(HOME_ID, AddressModel.TYPE_HOME, "", "", 0, 0);
    }

    /**
     * Never null: when no work place is saved, an entry with an empty name is returned.
     */
    public AddressModel getWorkFavorite() {
        AddressModel work = getObject(WORK_FAVORITE, AddressModel.class);
        return work != null ? work : new AddressModel(WORK_ID, AddressModel.TYPE_WORK, "", "", 0, 0);
    }

    public List<AddressModel> getCustomFavoritesOrdered() {
        AddressModel[] saved = getObject(CUSTOM_FAVORITES, AddressModel[].class);
        return saved == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(saved));
    }

    /**
     * Home, work and the others, only those saved (with a name).
     */
    public List<AddressModel> getFavoritesList() {
        List<AddressModel> all = new ArrayList<>();
        all.add(getHomeFavorite());
        all.add(getWorkFavorite());
        all.addAll(getCustomFavoritesOrdered());
        List<AddressModel> saved = new ArrayList<>();
        for (AddressModel favorite : all) {
            // Drops the home and work placeholders and any entry saved with a null or empty name.
            if (favorite.getName() != null && !favorite.getName().isEmpty()) {
                saved.add(favorite);
            }
        }
        return saved;
    }

    /**
     * The saved favorite at exactly these coordinates, or null.
     */
    public AddressModel getFavorite(double latitude, double longitude) {
        List<AddressModel> all = new ArrayList<>();
        all.add(getHomeFavorite());
        all.add(getWorkFavorite());
        all.addAll(getCustomFavoritesOrdered());
        for (AddressModel favorite : all) {
            // Exact double equality: coordinates that differ in any bit, for example after
            // rounding, do not match.
            if (favorite.getName() != null && !favorite.getName().isEmpty()
                    && favorite.getLatitude() == latitude && favorite.getLongitude() == longitude) {
                return favorite;
            }
        }
        return null;
    }

    /**
     * Saves a place as home or work (by its type) or as another favorite; another favorite with
     * the same id is replaced.
     */
    public void save(String name, String address, double latitude, double longitude, int type, int id) {
        // Any type other than home or work is stored as TYPE_CUSTOM.
        if (type == AddressModel.TYPE_HOME) {
            saveObject(HOME_FAVORITE, new AddressModel(HOME_ID, type, name, address, latitude, longitude));
        } else if (type == AddressModel.TYPE_WORK) {
            saveObject(WORK_FAVORITE, new AddressModel(WORK_ID, type, name, address, latitude, longitude));
        } else {
            List<AddressModel> custom = getCustomFavoritesOrdered();
            // A new id is one above the largest custom id and at least 3; for example, ids 3 and 7
            // give 8.
            int newId = WORK_ID + 1;
            int position = -1;
            for (int i = 0; i < custom.size(); i++) {
                newId = Math.max(newId, custom.get(i).getId() + 1);
                // If several entries share the id, the last one is replaced.
                if (custom.get(i).getId() == id) {
                    position = i;
                }
            }
            // A replacement keeps its list position and the given id. Otherwise the id argument is
            // ignored, and the entry goes at the end with newId.
            if (position >= 0) {
                custom.set(position, new AddressModel(id, AddressModel.TYPE_CUSTOM, name, address, latitude, longitude));
            } else {
                custom.add(new AddressModel(newId, AddressModel.TYPE_CUSTOM, name, address, latitude, longitude));
            }
            saveObject(CUSTOM_FAVORITES, custom.toArray(new AddressModel[0]));
        }
    }
}
