/*
 * Groups one BigDataDevice with a list of BigDataEntity records in one immutable value.
 */
package data

data class BigDataBody(
    val device: BigDataDevice,
    val data: List<BigDataEntity>
)
