/*
 * Shows queued dialog fragments one at a time, lowest priority number first, each only after the
 * previous one is dismissed. put adds to a priority queue guarded by lock. A worker thread made by
 * start peeks the head, posts it to a main-thread handler, then waits on lock. The handler shows
 * the head once its checker is ready, polls every second until it stops showing, then removes it
 * and notifies the worker to post the next head. destroy stops both sides, and nothing is shown
 * until start has run.
 */
package com.lib.common.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import timber.log.Timber
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicBoolean

class DialogPool {

    private val MSG_SHOW = 0
    private val MSG_CHECK_SHOWN = 1
    /**
     * The worker allowed to keep running; it is only written under lock, inside start.
     */
    private var currentThread: Thread? = null
    private val handler = MessageHandler()
    /**
     * The comparator puts the smaller priority at the head, so with priorities 0 and 5 the 0
     * dialog is shown first.
     */
    private val queue = PriorityQueue<PriorityDialog>(11, Comparator { dialog1, dialog2 -> dialog1.priority - dialog2.priority })
    private val lock = Object()
    private val destroyed = AtomicBoolean(false)


    inner class MessageHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Messages arriving before start, after destroy or for an interrupted worker are
            // logged and dropped.
            if (currentThread != null && !currentThread!!.isInterrupted && !destroyed.get()) {
                Timber.tag("DialogPool").d("msg = ${msg.what}")
                when (msg.what) {
                    MSG_SHOW -> {
                        val dialog = msg.obj as? PriorityDialog ?: return
                        synchronized(lock) {
                            // The head may have changed since the worker posted this dialog; if
                            // so, notify lets the worker post the new head instead.
                            if (queue.peek() == dialog) {
                                if (dialog.checker.isReady()) {
                                    dialog.show()
                                    val newMessage = Message.obtain()
                                    newMessage.obj = dialog
                                    newMessage.what = MSG_CHECK_SHOWN
                                    sendMessageDelayed(newMessage, 1000)
                                } else {
                                    val newMessage = Message.obtain()
                                    newMessage.obj = dialog
                                    newMessage.what = MSG_SHOW
                                    // A dialog that is not ready is retried every 1000 ms while it
                                    // stays at the head.
                                    sendMessageDelayed(newMessage, 1000)
                                }
                            } else {
                                lock.notify()
                            }
                        }
                    }
                    MSG_CHECK_SHOWN -> {
                        val dialog = msg.obj as? PriorityDialog ?: return
                        // A showing dialog keeps its place at the head, so nothing else is posted
                        // until it is dismissed.
                        if (dialog.isShowing()) {
                            val newMessage = Message.obtain()
                            newMessage.obj = dialog
                            newMessage.what = MSG_CHECK_SHOWN
                            sendMessageDelayed(newMessage, 1000)
                        } else {
                            synchronized(lock) {
                                Timber.tag("DialogPool").d("dialog remove  = ${dialog.tag}")
                                queue.remove(dialog)
                                // clearCallback runs on the main thread while lock is held.
                                if (queue.size == 0) {
                                    clearCallback.invoke()
                                }
                                lock.notify()
                            }
                        }
                    }
                }
            } else {
                Timber.tag("DialogPool").d("no handle")
            }
        }
    }

    fun put(dialog: PriorityDialog) {
        if (destroyed.get()) {
            return
        }
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = put")
            // Only the empty-to-non-empty case wakes the worker; otherwise the head is reposted
            // when the current dialog is dismissed or a readiness retry finds a new head.
            val needNotify = queue.isEmpty()
            queue.add(dialog)
            if (needNotify) {
                lock.notify()
            }
        }
    }

    @MainThread
    fun start() {
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = start")
            if (currentThread != null && !destroyed.get()) {
                Timber.tag("DialogPool").d("thread = reStart")
                // A restart tears down the old worker first; woken here, it ends once it sees it is
                // no longer currentThread, while destroyed stays false for the new worker.
                handler.removeCallbacksAndMessages(null)
                queue.clear()
                lock.notify()
            }

            // Worker posts the head of the queue to the main thread, then waits until notified
            val thread = object : Thread() {
                override fun run() {
                    while (!destroyed.get()) {
                        synchronized(lock) {
                            if (currentThread != this) return
                            val dialog = queue.peek()
                            if (dialog != null) {
                                handler.sendMessage(Message.obtain().apply {
                                    this.obj = dialog
                                    this.what = MSG_SHOW
                                })
                            }
                            Timber.tag("DialogPool").d("thread = ${this.name} + size = ${queue.size}")
                            // wait releases lock so put and the handler can enter; each wake-up
                            // reposts whatever is then at the head.
                            lock.wait()
                        }
                    }
                }
            }
            // The new thread blocks on lock until start returns, so it already sees itself as
            // currentThread at its first check.
            thread.start()
            currentThread = thread
        }
    }

    fun destroy() {
        synchronized(lock) {
            Timber.tag("DialogPool").d("thread = destroy")
            // Does nothing if start never ran or destroy already ran.
            if (currentThread == null || destroyed.get()) {
                return@synchronized
            }
            handler.removeCallbacksAndMessages(null)
            queue.clear()
            // With destroyed set, the woken worker leaves its loop and the handler ignores any
            // later message.
            destroyed.set(true)
            lock.notify()
        }
    }

    class PriorityDialog(
        val dialog: DialogFragment,
        val tag: String,
        val manager: FragmentManager,
        val priority: Int = 0,
        val checker: Checkable = DefaultShowChecker()
    ) {
        var dialogShowCallback: () -> Unit = {}

        fun isShowing(): Boolean {
            val fragment = manager.findFragmentByTag(tag)
            // A dialog counts as gone when its tag is missing, it is detached or hidden, or its
            // view is null or not VISIBLE.
            return fragment != null && dialog.isAdded && !dialog.isHidden && (dialog.view?.visibility == View.VISIBLE)
        }

        fun show() {
            try {
                dialog.show(manager.beginTransaction(), tag)
                if (dialogShowCallback != {}) {
                    dialogShowCallback.invoke()
                }
            } catch (ex: Exception) {
                // Fall back to a state-loss tolerant commit
                try {
                    manager.beginTransaction().add(dialog, tag).commitAllowingStateLoss()
                } catch (e: Exception) {
                }
            }
        }

        class DefaultShowChecker : Checkable {

            override fun isReady(): Boolean {
                return true
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every DialogPool and fires whenever any
         * pool's queue empties after a dismissal.
         */
        var clearCallback: () -> Unit = {}

    }
}
