/*
 * Tests CalendarReminderHelper against a calendar content provider registered with Robolectric. It
 * covers adding reminder events, moving them with rescheduleEvents, deleting them by title, and
 * which calendar they go to. Each test registers the provider itself, then reads rows back through
 * the content resolver and compares them as strings.
 */
package app.reminder

import android.content.ContentValues
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders
import com.lib.common.BaseApplication
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import stubs.calendar.CalendarProvider
import testing.AppTest
import java.util.Calendar

class CalendarReminderHelperTest : AppTest() {

    private val app get() = BaseApplication.app

    /**
     * Returns every row of the given columns as strings, in cursor order. The sequence ends when
     * moveToNext returns false, so an empty result gives an empty list. use closes the cursor.
     */
    private fun rows(uri: Uri, vararg columns: String, sort: String? = null): List<List<String?>> =
        app.contentResolver.query(uri, arrayOf(*columns), null, null, sort)!!.use { c ->
            generateSequence { if (c.moveToNext()) columns.indices.map { c.getString(it) } else null }.toList()
        }

    @Test
    fun addRescheduleAndDeleteReminders() {
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        // An hour from now, so the first event starts in the future.
        val start = System.currentTimeMillis() + 3_600_000
        CalendarReminderHelper.addReminderEvent(app, "喝水", "记得喝水", start + 86_400_000, 0)
        // Inserted second but starts first, so in _ID order events[1] is the earliest event. The
        // rescheduling check below expects this event on today and the first-inserted one on
        // tomorrow.
        CalendarReminderHelper.addReminderEvent(app, "喝水", "记得喝水", start, 0)
        CalendarReminderHelper.addReminderEvent(app, "打卡", "", start, 0)

        val calendars = rows(Calendars.CONTENT_URI, Calendars._ID, Calendars.ACCOUNT_NAME)
        // Three adds make a single calendar under the helper's account, and all later adds reuse
        // it.
        assertEquals(listOf(listOf("1", "SAMPLE@sample.example")), calendars)
        val events = rows(Events.CONTENT_URI, Events._ID, Events.TITLE, Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.HAS_ALARM, sort = Events._ID)
        // DTEND is DTSTART plus 60 000 ms, so each event lasts one minute, and HAS_ALARM is 1.
        assertEquals(listOf("喝水", "1", "$start", "${start + 60_000}", "1"), events[1].drop(1))
        assertEquals(3, events.size)
        val reminders = rows(Reminders.CONTENT_URI, Reminders.EVENT_ID, Reminders.MINUTES, Reminders.METHOD)
        // Each event gets exactly one reminder: an alert 1 minute ahead, listed in the same order
        // as the events.
        assertEquals(events.map { listOf(it[0], "1", "${Reminders.METHOD_ALERT}") }, reminders)

        // the earliest goes to today at 9:30, the next to tomorrow
        CalendarReminderHelper.rescheduleEvents(app, "喝水", 9)
        val moved = rows(Events.CONTENT_URI, Events.DTSTART, Events.DTEND, sort = Events._ID).take(2).map { it.map { v -> v!!.toLong() } }
        // moved[0], added first and a day later, pairs with 1 day. moved[1], the earliest, pairs
        // with 0 days.
        listOf(1, 0).forEachIndexed { i, days ->
            val at = Calendar.getInstance().apply { timeInMillis = moved[i][0] }
            val expected = Calendar.getInstance().apply { add(Calendar.DATE, days) }
            assertEquals(
                listOf(expected[Calendar.DAY_OF_YEAR], 9, 30, 0),
                listOf(at[Calendar.DAY_OF_YEAR], at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE], at[Calendar.SECOND])
            )
            // Rescheduling keeps the one-minute length.
            assertEquals(moved[i][0] + 60_000, moved[i][1])
        }

        // An empty title deletes nothing: the 打卡 event, whose description is empty, is still there
        // after 喝水 is deleted.
        CalendarReminderHelper.deleteEventsByTitle(app, "")
        CalendarReminderHelper.deleteEventsByTitle(app, "喝水")
        assertEquals(listOf(listOf("打卡")), rows(Events.CONTENT_URI, Events.TITLE))
    }

    @Test
    fun remindersGoToTheAppsCalendarBesideAnother() {
        Robolectric.setupContentProvider(CalendarProvider::class.java, CalendarContract.AUTHORITY)
        // Inserts a calendar as a sync adapter would, so another account's calendar holds _ID 1
        // before the helper runs.
        val asSyncAdapter = Calendars.CONTENT_URI.buildUpon().appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true").build()
        app.contentResolver.insert(asSyncAdapter, ContentValues().apply { put(Calendars.ACCOUNT_NAME, "me@mail.example"); put(Calendars.ACCOUNT_TYPE, "com.google") })
        CalendarReminderHelper.addReminderEvent(app, "喝水", "记得喝水", System.currentTimeMillis() + 3_600_000, 0)

        // The helper adds its own calendar as _ID 2 instead of using the existing one, and the
        // event goes there.
        assertEquals(listOf(listOf("1", "me@mail.example"), listOf("2", "SAMPLE@sample.example")), rows(Calendars.CONTENT_URI, Calendars._ID, Calendars.ACCOUNT_NAME))
        assertEquals(listOf(listOf("2")), rows(Events.CONTENT_URI, Events.CALENDAR_ID))
    }
}
