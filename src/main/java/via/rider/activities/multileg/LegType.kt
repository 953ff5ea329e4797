/*
 * Pairs each transit leg type with the string key that leg data carries in its type field and the
 * drawable shown for that leg in route rows.
 */
package via.rider.activities.multileg

import dc.micro_transit.R

/**
 * Route leg type of transit.
 */
enum class LegType(val key: String, val iconRes: Int) {
    BUS("bus", R.drawable.ic_bus_journey),
    TRAIN("train", R.drawable.ic_train_journey),
    TRAM("tram", R.drawable.ic_tram_journey),
    SUBWAY("subway", R.drawable.ic_subway_journey),
    WALKING("walking", R.drawable.ic_walking_journey);

    companion object
}
