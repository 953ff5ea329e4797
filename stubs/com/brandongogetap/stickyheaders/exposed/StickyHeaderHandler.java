// Stand-in for the StickyHeaders library's data source (library not served by the registry): the
// adapter given to StickyLayoutManager implements it so the layout manager can find the headers.
package com.brandongogetap.stickyheaders.exposed;

import java.util.List;

public interface StickyHeaderHandler {

    /**
     * The adapter's items in adapter order; those implementing {@link StickyHeader} are headers.
     */
    List<?> getAdapterData();
}
