/*
 * Holder of an Int icon with name and date strings, all mutable.
 */
package com.zennora.king.data

class SolarTermsModel(var icon: Int, var name: String, var date: String)
