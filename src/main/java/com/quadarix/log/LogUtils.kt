package com.quadarix.log

import java.util.UUID

/**
 * A new random (version 4) UUID in its standard 36-character text form.
 */
fun getUUID(): String = UUID.randomUUID().toString()
