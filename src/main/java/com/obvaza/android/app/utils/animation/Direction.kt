package com.obvaza.android.app.utils.animation

/**
 * Edge of the parent a ZeroGravityAnimation starts from or flies to.
 */
enum class Direction {
    /**
     * TOP sits just above the parent (y = -h). BOTTOM sits at the parent's bottom edge.
     */
    TOP, BOTTOM
}
