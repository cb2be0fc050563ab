/*
 * Source of the current time, returned as a Long.
 */
package unnamed

interface Clock {
	fun now(): Long
}
