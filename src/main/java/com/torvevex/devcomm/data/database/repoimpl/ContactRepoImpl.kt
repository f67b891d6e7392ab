/*
 * Serves contact data from the app database's contact DAO. Most calls pass straight through; the
 * rest add light logic: SQL LIKE patterns built from search text or today's date, a wrap-around
 * page fetch, a rotation offset, and filtering by the signed-in user's id read from ProfileHelper.
 * Each method returns the DAO result directly, so every call blocks until its query finishes.
 */
package com.torvevex.devcomm.data.database.repoimpl

import android.content.Context
import com.torvevex.devcomm.data.database.AppDatabase
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.repo.ContactRepo
import com.torvevex.devcomm.data.preferences.ProfileHelper
import com.torvevex.devcomm.utils.calendar.CalendarUtils
import com.orhanobut.logger.Logger

class ContactRepoImpl(val context: Context) : ContactRepo {
    /**
     * getInstance is force-unwrapped, so construction throws a NullPointerException if it returns
     * null; every method shares this one DAO.
     */
    val contactDao = AppDatabase.getInstance(context)!!.contactDao()

    override fun insert(model: Contact) {
        contactDao.insert(model)
    }

    override fun getContactById(id: Long): Contact? {
        return contactDao.getContactById(id)
    }

    override fun getContacts(): List<Contact> {
        return contactDao.getContacts()
    }

    override fun getContactCount(): Int {
        return contactDao.getContactCount()
    }

    override fun getContactsMap(): Map<Long?, Contact?> {
        // Keys are contact ids, which may be null; if two contacts share an id, the later one in
        // query order wins.
        return getContacts().associateBy { it.id }.toMutableMap()
    }

    override fun getContactsNames(): List<String> {
        return contactDao.getContactsNames()
    }

    override fun replaceAllContacts(models: List<Contact>) {
        // Clearing first leaves the table holding exactly the given models.
        contactDao.clearAll()
        contactDao.insertAll(models)
    }

    override fun getContactByIds(ids: List<Long>): List<Contact> {
        return contactDao.getContactByIds(ids)
    }

    override fun getContactsByDept(deptName: String): List<Contact> {
        return contactDao.getContactsByDept(deptName)
    }

    override fun getContactsForEOMNominations(): List<Contact> {
        val userId = ProfileHelper.getUserId(context)

        // Removes the signed-in user from the DAO's list, so the user never appears among their
        // own nomination candidates.
        return contactDao.getContactExceptManager()
            .filterNot { it.id == userId }
    }

    override fun getAllDepartmentsWithCount(): List<String> {
        return contactDao.getAllDepartmentsWithCount()
    }


    override fun getAllDepartments(withCount: Boolean): List<String> {
        if (withCount) {
            return getAllDepartmentsWithCount()
        }
        return contactDao.getAllDepartments()
    }

    override fun getAllDepartmentsCount(): Map<String, Int> {
        // Each row becomes one entry keyed by department; a repeated department name keeps the
        // count from its last row.
        val deptWithCount = contactDao.getDepartmentsWithCount()
        val countList = HashMap<String, Int>()

        deptWithCount.forEach {
            countList[it.department] = it.count
        }

        return countList
    }

    override fun getAllOffices(): List<String> {
        return contactDao.getAllOffices()
    }

    override fun getEmployeeByOffice(officeLocation: String): List<Contact> {
        return contactDao.getEmployeeByOffice(officeLocation)
    }

    override fun getManagersByOffice(officeLocation: String): List<Contact> {
        return contactDao.getManagersByOffice(officeLocation)
    }

    override fun getManagersByOfficeCount(officeLocation: String): Int {
        return contactDao.getManagersByOfficeCount(officeLocation)
    }

    override fun isManager(id: Long): Boolean {
        // The DAO yields an integer, and any non-zero value counts as a manager.
        return contactDao.isManager(id) != 0
    }

    override fun getBirthdayContactsByToday(): List<Contact> {
        val mmdd = CalendarUtils.format(CalendarUtils.MMdd)
        // The pattern is "%-" plus today's formatted month-day text, so LIKE accepts any stored
        // date whose text ends in a hyphen followed by that text, whatever comes before it.
        return contactDao.getBirthdayContactsByDate("%-$mmdd")
    }

    override fun getWorkAnniversaryContactsByToday(): List<Contact> {
        val mmdd = CalendarUtils.format(CalendarUtils.MMdd)
        val formattedDate = "%-${mmdd}"
        return contactDao.getWorkAnniversaryByDate(formattedDate)
    }

    override fun isMyBirthdayToday(): Boolean {
        val myContact = ProfileHelper.getMyContact(context)

        // With no stored profile contact or no birth date, this returns false without querying;
        // otherwise the DAO result must be exactly 1.
        myContact?.birthDate?.let {
            val mmdd = "%-" + CalendarUtils.format(CalendarUtils.MMdd)
            return contactDao.isMyBirthdayToday(myContact.id, mmdd) == 1
        }

        return false
    }

    override fun getContactBySkills(query: String): List<Contact> {
        // Spaces become wildcards, so "android dev" gives "%android%dev%", matching those words in
        // that order with anything between.
        val encodedQuery = "%${query.replace(" ", "%")}%"
        Logger.d("New Query: $encodedQuery")
        return contactDao.getContactBySkills(encodedQuery)
    }

    override fun searchContactByName(contactName1: String, contactName2: String): List<Contact> {
        // Each name is wrapped in % wildcards, so each can match anywhere inside the stored text.
        return contactDao.searchContactByName("%$contactName1%", "%$contactName2%")
    }

    override fun searchContactByFirstOrLastName(contactName: String): List<Contact> {
        return contactDao.searchContactByFirstOrLastName("%$contactName%")
    }

    override fun updateContact(contact: Contact) {
        contactDao.update(contact)
    }

    override fun getInitialEmployees(lastContactId: Long, limit: Int): List<Contact> {
        val filterList = ArrayList<Contact>()
        // Wraps around to return up to limit contacts: it asks for contacts after lastContactId,
        // and if too few come back it fills the gap from the start with 0. For example, limit 5
        // with 3 found gives remains 2, so two more are fetched from the start.
        val contactList = contactDao.getInitialEmployees(lastContactId, limit)
        val remains = limit - contactList.size
        filterList.addAll(contactList)

        if (remains > 0)
            filterList.addAll(contactDao.getInitialEmployees(0, remains))

        return filterList
    }

    override fun getNextEmployee(offset: Int): Contact? {
        return contactDao.getNextEmployee(ProfileHelper.getUserId(context), offset)
    }

    override fun getResetEmployee(userId: Long): Contact? {
        val baseEmpList = contactDao.getBarodaLocationEmpIds()
        // The offset is 2 minus the number of ids after the user's position. With 10 ids and the
        // user at index 7, indexOf becomes 8 and the offset is 2 - (10 - 8) = 0. If the id is
        // absent, indexOf gives -1, so the position counts as 0 and the offset is -8.
        val indexOf = baseEmpList.indexOf(userId) + 1

        return contactDao.getNextEmployee(2 - (baseEmpList.size - indexOf))
    }

    override fun updateContactImage(contactId: Long, imageUrl: String) {
        contactDao.updateContactImage(contactId, imageUrl)
    }

    override fun getManagersByDepartment(department: String): List<Contact> {
        return contactDao.getManagersByDepartment(department)
    }

    override fun getAssProjectManager(): List<Contact> {
        return contactDao.getAssProjectManager()
    }


}
