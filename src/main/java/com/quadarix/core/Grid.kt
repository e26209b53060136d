/*
 * Maps coordinates onto a Web Mercator tile grid and back. getCell projects a point to tile
 * indices, cellToLatLng inverts that for a tile's north-west corner, and cellToBounds pairs that
 * corner with the next diagonal tile's corner to form the tile's box.
 */
package com.quadarix.core

import com.quadarix.core.models.MPLatLng
import com.quadarix.core.models.MPLatLngBounds
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

internal class Grid(zoomLevel: Int = 16) {
    /**
     * Tiles per axis: zoom 16 gives 65536.
     */
    private val tileCount = 2.0.pow(zoomLevel).toInt()

    fun getCell(coordinates: MPLatLng): Cell {
        val lat = coordinates.lat
        val lng = coordinates.lng
        // At zoom 1, longitude 0 gives floor(180 / 360 * 2) = 1.
        val x: Int = floor((lng + 180) / 360 * tileCount).toInt()
        val y: Int =
            floor((1 - ln(tan(lat * (PI / 180)) + 1 / cos(lat * (PI / 180))) / PI) * tileCount / 2).toInt()
        return Cell(x, y)
    }

    fun getCellBounds(coordinates: MPLatLng): MPLatLngBounds {
        return cellToBounds(getCell(coordinates))
    }

    fun getIntersectingCells(boundingBox: MPLatLngBounds): List<MPLatLngBounds> {
        val nw = MPLatLng(boundingBox.northEast.lat, boundingBox.southWest.lng)
        val se = MPLatLng(boundingBox.southWest.lat, boundingBox.northEast.lng)

        val nwCell: Cell = getCell(nw)
        val seCell: Cell = getCell(se)

        val list = mutableListOf<MPLatLngBounds>()

        // y grows southward, so the north-west tile has the smaller y. A box whose west longitude
        // exceeds its east longitude gives an empty x range.
        for (x in nwCell.x..seCell.x) {
            for (y in nwCell.y..seCell.y) {
                list.add(cellToBounds(Cell(x, y)))
            }
        }

        return list
    }

    private fun cellToBounds(cell: Cell): MPLatLngBounds {
        val (x, y) = cell
        val (westLng, northLat) = cellToLatLng(cell)
        val (eastLng, southLat) = cellToLatLng(Cell(x + 1, y + 1))
        return MPLatLngBounds(MPLatLng(southLat, westLng), MPLatLng(northLat, eastLng))
    }

    private fun cellToLatLng(cell: Cell): Pair<Double, Double> {
        // Inverse Mercator: y = 0 gives about 85.05 degrees, the projection's northern edge.
        val lat: Double = atan(sinh((1 - cell.y * 2.0 / tileCount) * PI)) * (180 / PI)
        val lng: Double = cell.x / tileCount.toDouble() * 360.0 - 180.0
        return Pair(lng, lat)
    }
}
