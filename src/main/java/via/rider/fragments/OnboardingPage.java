package via.rider.fragments;

/**
 * The welcome pages, in pager order.
 */
enum OnboardingPage {
    /**
     * The number of constants sets the number of pager pages; their order is the page order.
     */
    PAGE_ONE,
    PAGE_TWO,
    PAGE_THREE,
    PAGE_FOUR
}
