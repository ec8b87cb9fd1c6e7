/*
 * Marker interface adding nothing beyond KueRouterService, so its implementers are ARouter
 * providers.
 */
package com.lib.common.router

interface IService : KueRouterService
