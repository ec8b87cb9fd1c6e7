/*
 * Callback with a single method that takes no arguments and returns nothing.
 */
package service

interface VoidCallback {

    fun invoke()

}
