/*
 * Adds, moves and removes reminder events in the device calendar through the CalendarContract
 * content provider. addReminderEvent first resolves the app's own calendar through
 * getOrCreateCalendarId, which queries by account and, if nothing is found, inserts the calendar
 * as a sync adapter and queries again. It then inserts a one-minute event and attaches an alert
 * reminder to it. rescheduleEvents and deleteEventsByTitle find existing events by exact title in
 * any calendar, because neither filters by calendar id. The only shared state is the constant URI
 * and account strings.
 */
package app.reminder

import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Color
import android.net.Uri
import android.provider.CalendarContract
import android.text.TextUtils
import android.text.format.DateUtils
import timber.log.Timber
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.TimeZone

/**
 * 向系统日历中添加事件
 */
object CalendarReminderHelper {
    /**
     * These raw provider paths are parsed on each call and address the same tables as the
     * Calendars, Events and Reminders content URIs of CalendarContract.
     */
    private val calendarsUri = "content://com.android.calendar/calendars"
    private val eventsUri = "content://com.android.calendar/events"
    private val remindersUri = "content://com.android.calendar/reminders"
    private val accountName = "sample"
    /**
     * accountEmail, not accountName, is written as ACCOUNT_NAME. Together with accountType it is
     * the key queryCalendarId searches by, so changing either leaves earlier calendars unfound and
     * a new one gets created.
     */
    private val accountEmail = "SAMPLE@sample.example"
    private val accountType = "com.android.sample"
    private val calendarDisplayName = "SAMPLE账户"
    private val logTag = "CalendarReminderHelper"

    /**
     * 添加系统日历账户
     *
     * @return 日历账户ID， 返回－1表示创建账户失败
     */
    private fun createCalendar(context: Context): Long {
        val timeZone = TimeZone.getDefault()
        val calendarValues = ContentValues()
        calendarValues.put(CalendarContract.Calendars.NAME, accountName)
        calendarValues.put(CalendarContract.Calendars.ACCOUNT_NAME, accountEmail)
        calendarValues.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
        calendarValues.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName)
        calendarValues.put(CalendarContract.Calendars.VISIBLE, 1)
        calendarValues.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE)
        calendarValues.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
        calendarValues.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
        calendarValues.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.id)
        calendarValues.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountEmail)
        calendarValues.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0)

        var calendarUri = Uri.parse(calendarsUri)
        // The provider lets only a sync adapter insert calendars, so the CALLER_IS_SYNCADAPTER
        // flag and the matching account name and type are sent as query parameters.
        calendarUri = calendarUri.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountEmail)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountType)
            .build()

        val result = context.contentResolver.insert(calendarUri, calendarValues)
        // parseId reads the trailing id of the returned row URI, so ".../calendars/7" gives 7. A
        // null insert result gives -1.
        return if (result == null) -1 else ContentUris.parseId(result)

    }

    /**
     * 检查是否已经添加了日历账户，如果没有添加先添加一个日历账户再查询
     *
     * @return 获取查询日历账户ID(id < 0 代表添加日历账户失败)
     */
    private fun getOrCreateCalendarId(context: Context): Int {
        // A second query runs after creation instead of using the insert id; it finds the calendar
        // just created by its account.
        var identity = queryCalendarId(context)
        return if (identity >= 0) {
            identity
        } else {
            val newCalendarId = createCalendar(context)
            if (newCalendarId >= 0) {
                // If the second query still finds no row, it returns -1 here as well.
                identity = queryCalendarId(context)
                identity
            } else {
                -1
            }

        }
    }

    /**
     * 根据uri查询出日历账户 _id
     *
     * @return id
     */
    private fun queryCalendarId(context: Context): Int {
        // Only the calendar of the app's own account, as createCalendar makes it, is read; a null
        // cursor or zero rows gives -1.
        val selection = CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?"
        // A null cursor skips the block and falls through to -1.
        context.contentResolver.query(Uri.parse(calendarsUri), null, selection, arrayOf(accountEmail, accountType), null)?.let {
            it.use { cursor ->
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    var identity = -1
                    // The loop breaks after the first row, so only the _ID of the first matching
                    // calendar in provider order is returned.
                    while (!cursor.isAfterLast) {
                        identity = cursor.getInt(cursor.getColumnIndex(CalendarContract.Calendars._ID))
                        break
                    }
                    return identity
                }
            }
        }

        return -1

    }

    /**
     * Moves each event with this exact title onto consecutive days starting today, at hour:30.
     * Rows come sorted by DTSTART, so with hour 9 and three matches the earliest goes to today
     * 09:30, the next to tomorrow 09:30 and the third to the day after at 09:30.
     */
    fun rescheduleEvents(context: Context?, title: String, hour: Int) {
        if (context == null) return
        val projection = arrayOf(CalendarContract.Events._ID, CalendarContract.Events.TITLE,
                CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND)
        val selection = CalendarContract.Events.TITLE + " = ?"
        val selectionArgs = arrayOf(title)
        val sortOrder = CalendarContract.Events.DTSTART
        context.contentResolver.query(Uri.parse(eventsUri), projection, selection, selectionArgs, sortOrder)?.let {
            it.use { cursor ->
                if (cursor.count > 0) {
                    var calendar: Calendar
                    var index = 0
                    // moveToNext from the initial before-first position visits every row,
                    // including the first.
                    while (cursor.moveToNext()) {
                        val eventID = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID))
                        Timber.tag(logTag).d(eventID.toString() + "")
                        val event = ContentUris.withAppendedId(Uri.parse(eventsUri), eventID.toLong())
                        calendar = GregorianCalendar()
                        calendar.time = Date()
                        // index counts rows already handled and becomes the day offset from today.
                        calendar.add(Calendar.DATE, index)
                        calendar.set(Calendar.HOUR_OF_DAY, hour)
                        calendar.set(Calendar.MINUTE, 30)
                        calendar.set(Calendar.SECOND, 0)

                        val startCalendar = Calendar.getInstance()
                        startCalendar.timeInMillis = calendar.time.time //这里用时间戳的方式精确到毫秒，双保险
                        val dtstart = startCalendar.time.time
                        // The end time is the start plus 60 000 ms, giving a one-minute event.
                        startCalendar.timeInMillis = startCalendar.time.time + DateUtils.MINUTE_IN_MILLIS // 设置结束时间
                        val dtend = startCalendar.time.time

                        val eventsValues = ContentValues()
                        eventsValues.put(CalendarContract.Events.DTSTART, dtstart)
                        eventsValues.put(CalendarContract.Events.DTEND, dtend)
                        // Clearing DURATION leaves DTEND as the only end time on the row, which is
                        // the form the provider uses for a non-recurring event.
                        eventsValues.put(CalendarContract.Events.DURATION, null as Long?)
                        // The update targets the single event by its id URI, and the returned row
                        // count is only logged.
                        val count = context.contentResolver.update(event, eventsValues, null, null)
                        Timber.tag(logTag).d("events updated: $count")

                        index += 1
                    }
                }
            }
        }

    }


    /**
     * 添加日历事件
     *
     * @param title       日历事件的标题
     * @param description 日历事件的描述
     * @param reminderTime   首次提醒的开始时间
     */
    fun addReminderEvent(context: Context?, title: String, description: String, reminderTime: Long, previousDate: Int) {
        if (context == null) return
        // 获取日历账户ID
        val calId = getOrCreateCalendarId(context)
        // If no calendar could be found or created, no event is written and the caller gets no
        // signal.
        if (calId < 0) {
            return
        }

        try { // 添加日历事件
            val calendar = Calendar.getInstance()

            calendar.timeInMillis = reminderTime
            val dtstart = calendar.time.time

            // The event runs from reminderTime to one minute later. For example, a reminderTime of
            // 1 000 000 gives a dtend of 1 060 000.
            calendar.timeInMillis = calendar.time.time + DateUtils.MINUTE_IN_MILLIS

            val dtend = calendar.time.time

            val event = ContentValues()
            event.put(CalendarContract.Events.TITLE, title)
            // 事件描述
            event.put(CalendarContract.Events.DESCRIPTION, description)
            // 添加日历账户
            event.put(CalendarContract.Events.CALENDAR_ID, calId)
            event.put(CalendarContract.Events.DTSTART, dtstart)
            event.put(CalendarContract.Events.DTEND, dtend)
            // HAS_ALARM marks the event as having reminders; the matching reminder row is inserted
            // below once the event id is known.
            event.put(CalendarContract.Events.HAS_ALARM, 1)
            // 事件发生的时区
            val tz = TimeZone.getDefault()
            // The provider requires EVENT_TIMEZONE when an event is inserted.
            event.put(CalendarContract.Events.EVENT_TIMEZONE, tz.id)
            val newEvent = context.contentResolver.insert(Uri.parse(eventsUri), event)
            if (newEvent != null) {
                // 事件提醒的时间
                val values = ContentValues()
                // The reminder is tied to the new event through the id parsed from the event's row
                // URI.
                values.put(CalendarContract.Reminders.EVENT_ID, ContentUris.parseId(newEvent))
                // 提前1分钟提醒
                values.put(CalendarContract.Reminders.MINUTES, 1)
                // METHOD_ALERT makes the reminder appear as an on-device alert at MINUTES before
                // DTSTART.
                values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
                val uri = context.contentResolver.insert(Uri.parse(remindersUri), values)

                uri ?: return
            }

        } catch (e: Exception) {
            // Any exception, such as a SecurityException when calendar permission is missing, is
            // printed and swallowed here.
            e.printStackTrace()
        }

    }

    /**
     * Queries every event without a selection and compares titles in code. An empty title
     * therefore deletes nothing, and a match in any calendar is deleted.
     */
    fun deleteEventsByTitle(context: Context?,title: String) {
        if (context == null) return
        context.contentResolver.query(Uri.parse(eventsUri), null, null, null, null)?.let {
            it.use {cursor ->
                if (cursor.count > 0) {
                    cursor.moveToFirst()
                    while (!cursor.isAfterLast) {
                        // A null title from the row never equals the non-empty title, so that row
                        // is skipped.
                        val eventTitle = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE))
                        if (!TextUtils.isEmpty(title) && title == eventTitle) {
                            val id = cursor.getInt(cursor.getColumnIndex(CalendarContract.Events._ID))
                            val deleteUri = ContentUris.withAppendedId(Uri.parse(eventsUri), id.toLong())
                            val count = context.contentResolver.delete(deleteUri, null, null)
                            // A count of -1 ends the scan, while any other count, including 0,
                            // moves on to the next row.
                            if (count == -1) {
                                return
                            }
                        }
                        cursor.moveToNext()
                    }
                }
            }
        }



    }


}
