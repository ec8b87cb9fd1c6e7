/*
 * Stand-in for the device's calendar provider (authority com.android.calendar), which Robolectric
 * does not have. Tests and runs register it with Robolectric.setupContentProvider(
 * CalendarProvider::class.java, CalendarContract.AUTHORITY). It keeps the calendars, events and
 * reminders tables in an in-memory SQLite database and serves query, insert, update and delete on
 * them and on single rows (content://com.android.calendar/events/<id>). As on a device, only a
 * sync adapter (caller_is_syncadapter=true) may insert a calendar.
 */
package stubs.calendar

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.CalendarContract
import android.provider.CalendarContract.Calendars
import android.provider.CalendarContract.Events
import android.provider.CalendarContract.Reminders

class CalendarProvider : ContentProvider() {

    private val tables = arrayOf("calendars", "events", "reminders")
    private val matcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        tables.forEachIndexed { i, table ->
            addURI(CalendarContract.AUTHORITY, table, i * 2)
            addURI(CalendarContract.AUTHORITY, "$table/#", i * 2 + 1)
        }
    }
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE calendars (${Calendars._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Calendars.NAME}, " +
                "${Calendars.ACCOUNT_NAME}, ${Calendars.ACCOUNT_TYPE}, ${Calendars.CALENDAR_DISPLAY_NAME}, " +
                "${Calendars.VISIBLE}, ${Calendars.CALENDAR_COLOR}, ${Calendars.CALENDAR_ACCESS_LEVEL}, " +
                "${Calendars.SYNC_EVENTS}, ${Calendars.CALENDAR_TIME_ZONE}, ${Calendars.OWNER_ACCOUNT}, " +
                "${Calendars.CAN_ORGANIZER_RESPOND})"
        )
        db.execSQL(
            "CREATE TABLE events (${Events._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Events.CALENDAR_ID}, " +
                "${Events.TITLE}, ${Events.DESCRIPTION}, ${Events.DTSTART}, ${Events.DTEND}, ${Events.DURATION}, " +
                "${Events.HAS_ALARM}, ${Events.EVENT_TIMEZONE})"
        )
        db.execSQL(
            "CREATE TABLE reminders (${Reminders._ID} INTEGER PRIMARY KEY AUTOINCREMENT, ${Reminders.EVENT_ID}, " +
                "${Reminders.MINUTES}, ${Reminders.METHOD})"
        )
        return true
    }

    private fun table(uri: Uri): String {
        val match = matcher.match(uri)
        require(match >= 0) { "Unknown URI $uri" }
        return tables[match / 2]
    }

    /**
     * For a single-row uri, the row's id is added to the selection as a parameter.
     */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        if (matcher.match(uri) % 2 == 0) return selection to args
        val idWhere = "_id = ?" + if (selection.isNullOrEmpty()) "" else " AND ($selection)"
        return idWhere to arrayOf(ContentUris.parseId(uri).toString()) + (args ?: emptyArray())
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.query(table(uri), projection, w, a, null, null, sortOrder)
    }

    /**
     * Events go in with no check of their columns in this stub, whereas the device's calendar
     * provider refuses an event without a start time or a time zone; only the sync-adapter rule
     * for calendars is kept.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        val table = table(uri)
        if (table == "calendars" && uri.getQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER) != "true") {
            throw UnsupportedOperationException("Only sync adapters may insert calendars")
        }
        val id = db.insert(table, null, values)
        return if (id < 0) null else ContentUris.withAppendedId(Uri.parse("content://${CalendarContract.AUTHORITY}/$table"), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.update(table(uri), values, w, a)
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (w, a) = where(uri, selection, selectionArgs)
        return db.delete(table(uri), w, a)
    }

    override fun getType(uri: Uri): String? = null
}
