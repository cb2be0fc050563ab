package com.zenvaria.tv.ui.screens.player

/** What occupies the next-episode panel's Autoplay button. */
enum class PlayerAutoplayAvailability {
    /** Episode sources are still arriving. */
    SEARCHING,

    /** Sources answered and at least one can be scored. */
    READY,

    /** Sources answered, but none of them can be ranked. */
    NO_MATCH,

    /** The search came back empty. Distinct from [NO_MATCH], which has
     *  candidates that could not be ranked. */
    NO_SOURCES,

    /** The user has intervened; the candidate list is a readout. */
    SELECTED,
}
