/*
 * Plain holder pairing a type string with a size string, both mutable.
 */
package com.zennora.king.data

class PaperSizeModel(var type: String, var size: String)
