/*
 * Plain holder of three mutable strings: combination, could and not.
 */
package com.zennora.king.data

class BloodResultModel(var combination: String,var could: String, var not: String)
