/*
 * Holder of a nullable title, subtitle and checked flag, all mutable.
 */
package com.zennora.king.data

class SelfCheckModel(var title: String?, var subTitle: String?, var isChecked: Boolean?)
