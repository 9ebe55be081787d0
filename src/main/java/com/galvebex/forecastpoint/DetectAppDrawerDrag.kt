/*
 * Reorders drawer entries by long-press drag. The live order, the dragged index and the leftover
 * pixel offset are kept in state the caller owns. Drag start records the index and a snapshot of
 * the order. Each drag step moves the entry once the offset reaches a whole row.
 */
package com.galvebex.forecastpoint

import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Long-press drag that moves the drawer entry [id] within [order], one row per
 * [rowHeightPx] of vertical drag. The new order is reported on drag end; a
 * cancelled drag restores the order captured at drag start.
 */
internal suspend fun PointerInputScope.detectAppDrawerDrag(
    id: String,
    order: MutableState<List<String>>,
    draggingIndex: MutableIntState,
    dragOffsetY: MutableFloatState,
    dragStartOrder: MutableState<List<String>>,
    onNavOrderChange: (List<String>) -> Unit,
    rowHeightPx: Float
) {
    detectDragGesturesAfterLongPress(
        onDragStart = {
            val idx = order.value.indexOf(id)
            if (idx >= 0) {
                // If the id is not in the order, draggingIndex keeps its earlier value, normally
                // -1, so onDrag ignores the gesture.
                draggingIndex.intValue = idx
                dragOffsetY.floatValue = 0f
                dragStartOrder.value = order.value
            }
        },
        onDragEnd = {
            draggingIndex.intValue = -1
            dragOffsetY.floatValue = 0f
            onNavOrderChange(order.value)
        },
        onDragCancel = {
            order.value = dragStartOrder.value
            draggingIndex.intValue = -1
            dragOffsetY.floatValue = 0f
        },
        onDrag = { change, drag ->
            change.consume()
            val from = draggingIndex.intValue
            if (from >= 0) {
                dragOffsetY.floatValue = dragOffsetY.floatValue + drag.y
                // toInt truncates toward zero. With rowHeightPx 40, an offset of 95 gives delta 2
                // and -39 gives 0, so each move needs a full row.
                val delta = (dragOffsetY.floatValue / rowHeightPx).toInt()
                if (delta != 0) {
                    // Clamping keeps the target inside the list. Past either end, to equals from,
                    // so the offset keeps accumulating.
                    val to = (from + delta).coerceIn(0, order.value.lastIndex)
                    if (to != from) {
                        val next = order.value.toMutableList()
                        next.add(to, next.removeAt(from))
                        order.value = next
                        // The next line then removes delta rows from the offset (95 becomes 15),
                        // so the next swap needs another full row from here.
                        draggingIndex.intValue = to
                        dragOffsetY.floatValue = dragOffsetY.floatValue - delta * rowHeightPx
                    }
                }
            }
        }
    )
}
