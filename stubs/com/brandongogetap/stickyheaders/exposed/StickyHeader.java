// Stand-in for the StickyHeaders library's marker interface (library not served by the registry):
// an adapter item that implements it stays pinned at the top while its section scrolls.
package com.brandongogetap.stickyheaders.exposed;

public interface StickyHeader {
}
