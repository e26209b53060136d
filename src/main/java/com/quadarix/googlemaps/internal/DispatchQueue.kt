/*
 * A serial coroutine queue: blocks are buffered in an unbounded channel, and one coroutine on the
 * dispatcher takes them out and awaits each in turn.
 */
package com.quadarix.googlemaps.internal

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Runs the blocks it is given one after another, in the order given, on the dispatcher. A block
 * starts only after the one before it has finished, suspensions included.
 */
internal class DispatchQueue(dispatcher: CoroutineDispatcher) {

    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    /**
     * Unlimited capacity, so trySend never waits or drops a block while the channel is open.
     */
    private val blocks = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        scope.launch {
            for (block in blocks) {
                block()
            }
        }
    }

    fun add(block: suspend () -> Unit) {
        // Fire and forget: once stop() has closed the channel, trySend fails and the block is
        // dropped without an error.
        blocks.trySend(block)
    }

    /**
     * Drops the blocks not yet run and stops the one running; later blocks are ignored.
     */
    fun stop() {
        blocks.close()
        scope.cancel()
    }
}
