package util

import random.RandomUtils

/** A uniform value in [min, max). */
fun randomFloat(min: Float, max: Float): Float = RandomUtils.randomBetween(min, max)

/** A uniform integer from [min] to [max], both included. */
fun randomInt(min: Int, max: Int): Int = min + (randomFloat(0f, (max - min + 1).toFloat()).toInt()).coerceAtMost(max - min)
