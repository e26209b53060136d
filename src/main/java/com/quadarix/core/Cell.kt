/*
 * Pairs a grid tile's x and y index with its MPLocation list.
 */
package com.quadarix.core

internal data class Cell(
    val x: Int,
    val y: Int,
    val viewModels: List<MPLocation> = emptyList(),
)
