/*
 * Ties router services to ARouter's IProvider interface and adds no members of its own.
 */
package com.lib.common.router

import com.alibaba.android.arouter.facade.template.IProvider

interface KueRouterService : IProvider
