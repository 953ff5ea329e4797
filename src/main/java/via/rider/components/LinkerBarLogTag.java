package via.rider.components;

/**
 * Tag class naming the log of {@link CustomLinkerBar}.
 */
final class LinkerBarLogTag {

    /**
     * The private constructor means the class only serves as a tag and is never created.
     */
    private LinkerBarLogTag() {
    }
}
