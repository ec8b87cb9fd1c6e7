/*
 * Keeps one DialogPool per string key in a shared map. Pools are created on first request and
 * destroyed when removed by key or by matching pool. Every map access runs under a single
 * ReentrantLock. After a removal, a later getPool with the same key makes a fresh pool.
 */
package com.lib.common.util

import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock

/**
 * DialogPoolManager 类用于管理和维护不同键对应的 DialogPool 对象的对象池。
 * 它确保每个键对应的对话框池是唯一的，并且支持加锁的获取、移除和回收操作。
 */
object DialogPoolManager {
    // Map用于存储不同键对应的DialogPool实例
    private val pools = HashMap<String, DialogPool>()

    // 保护字典操作的锁对象
    private val poolLock = ReentrantLock()

    private fun releasePool(dialogPool: DialogPool) {
        dialogPool.destroy()
    }

    /**
     * Unlocks in finally, so an exception from the block cannot leave the lock held.
     */
    private inline fun <R> withLock(
        lock: Lock,
        block: () -> R,
    ): R {
        lock.lock()

        return try {
            block()
        } finally {
            lock.unlock()
        }
    }

    fun getPool(key: String): DialogPool {
        return withLock(poolLock) {
            // Because this runs under the lock, concurrent first calls for one key get the same
            // new pool.
            pools.getOrPut(key) { DialogPool() }
        }
    }

    /**
     * 移除指定键的对话框池子
     *
     * @param key 待移除的池子对应的键
     */
    fun removePool(key: String) {
        withLock(poolLock) {
            val pool = pools.remove(key)
            if (pool != null) {
                releasePool(pool)
            }
        }
    }

    /**
     * 回收指定的对话框池子
     *
     * 本函数在所有池子中查找给定的池子对象，找到后释放并移除
     *
     * @param dialogPool 需要回收的对话框池子对象
     */
    fun recyclePool(dialogPool: DialogPool) {
        withLock(poolLock) {
            // 遍历所有池子，如果找到匹配的池子，则进行回收
            for ((key, pool) in pools) {
                // Uses equals, so matching follows DialogPool's equality.
                if (pool == dialogPool) {
                    releasePool(dialogPool)
                    // Removing while iterating works only because the loop breaks at once;
                    // continuing could throw ConcurrentModificationException.
                    pools.remove(key)
                    break
                }
            }
        }
    }
}
