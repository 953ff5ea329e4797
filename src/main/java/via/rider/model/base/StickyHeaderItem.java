/*
 * BaseItem that is always enabled with a null location, marked as a sticky header for the
 * stickyheaders library.
 */
package via.rider.model.base;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;

public class StickyHeaderItem extends BaseItem implements StickyHeader {
    public StickyHeaderItem() {
        super(true, null);
    }
}
