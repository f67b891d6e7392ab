/*
 * Builds a version-8 database file by hand with raw SQLite, then opens it through
 * RepositoryFactory so AppDatabase must migrate it in place. V8_TABLES and one Contact row make up
 * the old file. The assertions check that the row's old columns survive, its newer columns come
 * back null and the file reports version 11. They also check that the CalendarEvent table added
 * later accepts and returns rows. setUp and tearDown drop the shared AppDatabase instance, so the
 * test opens the file afresh.
 */
package com.torvevex.devcomm.data.database

import android.database.sqlite.SQLiteDatabase
import com.torvevex.devcomm.data.database.entity.CalendarEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A database left by app version 8 opens at version 11 through the migrations and keeps its rows. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseMigrationTest {

    /**
     * Read on each use, so it is always the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Drops any instance left from another test. The first repository call below then opens the
     * hand-made file and runs the migrations instead of reusing an open database.
     */
    @Before
    fun setUp() = AppDatabase.destroyInstance()

    @After
    fun tearDown() {
        // Closes the open database before dropping the instance, so no connection to the file
        // outlives the test.
        AppDatabase.getInstance(app)?.close()
        AppDatabase.destroyInstance()
    }

    @Test
    fun version8DatabaseOpensAt11AndKeepsItsRows() {
        val file = app.getDatabasePath("devcomm.db")
        // The databases directory may not exist yet in a fresh Robolectric app, and SQLite does
        // not create missing parent directories.
        file.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            V8_TABLES.forEach { db.execSQL(it) }
            // Fills the NOT NULL columns and the ones checked later. Every other Contact column
            // stays null in the old row.
            db.execSQL(
                "INSERT INTO `Contact` (`id`, `employeeId`, `firstName`, `lastName`, `department`, `starred`, " +
                    "`hasTimeOffRequestAccess`) VALUES (?, ?, ?, ?, ?, ?, ?)",
                arrayOf<Any>(7L, 107L, "Ada", "Lovelace", "Android", 1, 0)
            )
            // Sets SQLite's user_version, which is what Room compares with its own version to
            // decide that migrations must run when it opens the file. The use block closes this
            // connection before Room opens it.
            db.version = 8
        }

        // This first repository call opens the database. The !! fails if row 7 was lost during
        // migration.
        val contact = RepositoryFactory.getContactRepository(app).getContactById(7)!!
        // fullName is expected to join firstName and lastName with one space.
        assertEquals("Ada Lovelace", contact.fullName)
        assertEquals("Android", contact.department)
        assertEquals(1, contact.starred)
        // emergencyName and employeeType are not columns in V8_TABLES. These nulls show the
        // migrations added them without filling existing rows.
        assertNull(contact.emergencyName)
        assertNull(contact.employeeType)
        // Read from the opened SQLite file rather than Room's declared version, so it proves the
        // upgrade was recorded in the file.
        assertEquals(11, AppDatabase.getInstance(app)!!.openHelper.readableDatabase.version)

        // CalendarEvent only exists from version 9 on.
        val events = RepositoryFactory.getCalendarEventRepo(app)
        // A write and read through CalendarEvent shows the migrations created its table in a form
        // the current entity can use. A missing or mismatched table makes these calls throw.
        events.replaceAllCalendarEvents(listOf(CalendarEvent(0, "team", "e1", 1000L, "Standup", 2000L, null)))
        assertEquals(listOf("Standup"), events.getEvents()!!.map { it.summary })
    }

    /**
     * Holds the old schema as plain SQL statements, executed in list order on the new file before
     * its version is set.
     */
    private companion object {
        /** Room's version-11 tables without CalendarEvent, GoogleCalendar and the Contact columns of v10/v11. */
        val V8_TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `TimeCard` (`task_id` INTEGER NOT NULL, `emp_id` INTEGER NOT NULL, `employee_id` INTEGER NOT NULL, `task_user_id` INTEGER NOT NULL, `project_id` INTEGER NOT NULL, `client_id` INTEGER NOT NULL, `emp_name` TEXT NOT NULL, `task_no` TEXT, `task_issue` TEXT NOT NULL, `task_description` TEXT NOT NULL, `task_hours` TEXT NOT NULL, `tracker_task_id` INTEGER NOT NULL, `billable_hours` TEXT, `task_date` TEXT NOT NULL, `bill_comment` TEXT, `client_name` TEXT NOT NULL, `project_name` TEXT NOT NULL, `task_title` TEXT NOT NULL, `task_status` TEXT NOT NULL, PRIMARY KEY(`task_id`))",
            "CREATE TABLE IF NOT EXISTS `notifications` (`_id` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `meetingId` INTEGER NOT NULL, `toUserId` INTEGER NOT NULL, `alertMessage` TEXT, `receiverName` TEXT, `lastMessage` TEXT, `senderName` TEXT, `category` TEXT, `notificationDate` TEXT, `notificationAction` TEXT, PRIMARY KEY(`_id`))",
            "CREATE TABLE IF NOT EXISTS `fcm_notifications` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `message` TEXT NOT NULL, `image` TEXT, `action` TEXT NOT NULL, `extras` TEXT, `nRead` INTEGER NOT NULL, `nDate` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `Contact` (`id` INTEGER NOT NULL, `employeeId` INTEGER NOT NULL, `email` TEXT, `firstName` TEXT, `lastName` TEXT, `address` TEXT, `birthDate` TEXT, `department` TEXT, `empOtherInterest` TEXT, `expert` TEXT, `gmailId` TEXT, `hireDate` TEXT, `image` TEXT, `officeLocation` TEXT, `officeName` TEXT, `phone` TEXT, `roleId` TEXT, `skypeId` TEXT, `speciality` TEXT, `status` TEXT, `type` TEXT, `userRole` TEXT, `whatsappNumber` TEXT, `starred` INTEGER NOT NULL, `bloodGroup` TEXT, `hasTimeOffRequestAccess` INTEGER NOT NULL, `authToken` TEXT, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `projects` (`projectId` INTEGER NOT NULL, `name` TEXT NOT NULL, `projectStatusId` TEXT, PRIMARY KEY(`projectId`))",
            "CREATE TABLE IF NOT EXISTS `dev_tracker_events` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `employeeId` INTEGER NOT NULL, `title` TEXT, `start` INTEGER, `end` INTEGER, `allDay` INTEGER NOT NULL, `backgroundColor` TEXT, `event` TEXT, `officeId` INTEGER, `leaveType` TEXT, `extras` TEXT)",
            "CREATE TABLE IF NOT EXISTS `meeting` (`id` INTEGER NOT NULL, `created_by` INTEGER NOT NULL, `project_id` INTEGER NOT NULL, `project_name` TEXT, `task_id` INTEGER NOT NULL, `task_title` TEXT, `location` TEXT, `purpose` TEXT, `agenda` TEXT, `duration` REAL NOT NULL, `timezone` TEXT, `start_time` TEXT NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `meetings_members` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `meetingId` INTEGER NOT NULL, `memberId` INTEGER NOT NULL, `status` TEXT NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `albums` (`id` INTEGER NOT NULL, `albumCover` TEXT NOT NULL, `albumLink` TEXT NOT NULL, `description` TEXT NOT NULL, `start_date` TEXT NOT NULL, `endTime` TEXT NOT NULL, `title` TEXT NOT NULL, `venueLocation` TEXT NOT NULL, `venueName` TEXT NOT NULL, PRIMARY KEY(`id`))"
        )
    }
}
