/*
 * Mutable record of a named device whose purchase and end dates are split into separate nullable
 * year, month and day strings.
 */
package com.zennora.king.data

class DeviceModel(name: String) {
    var name: String? = name
    var purchaseDateYear: String? = null
    var purchaseDateMonth: String? = null
    var purchaseDateDay: String? = null
    var endYear: String? = null
    var endMonth: String? = null
    var endDay: String? = null
    var notes: String? = null
}
