package com.torvevex.devcomm.data.database.repo

import com.torvevex.devcomm.data.database.entity.Contact

/**
 * ContactRepo
 *
 * Bridge the gap between Data Access Object (DAO) and Presenter layer.
 */
interface ContactRepo {

    /**
     * getAllDepartments
     *
     * @param withCount if [withCount] is true than return list of string, with count.
     * @return list of all department of the contact.
     */
    fun getAllDepartments(withCount: Boolean = false): List<String>
    /**
     * String form with counts, as withCount describes; getAllDepartmentsCount returns the counts
     * as numbers keyed by department.
     */
    fun getAllDepartmentsWithCount(): List<String>
    fun getAllDepartmentsCount(): Map<String,Int>

    /**
     * getContactsMap
     *
     * get all contact and convert into map.
     */
    fun getContactsMap(): Map<Long?, Contact?>

    /**
     * getAssProjectManager
     *
     * get list of all ass. project manager
     */
    fun getAssProjectManager(): List<Contact>

    /**
     * getAllOffices
     *
     * @return all office locations name. Eg: Baroda, Nashville, etc.
     */
    fun getAllOffices(): List<String>

    fun getEmployeeByOffice(officeLocation: String): List<Contact>

    /**
     * The return type is non-null, unlike getContacts and the other nullable lookups.
     */
    fun getContactBySkills(query: String): List<Contact>

    fun getManagersByOffice(officeLocation: String): List<Contact>
    /**
     * Count-only form of getManagersByOffice for the same officeLocation.
     */
    fun getManagersByOfficeCount(officeLocation: String): Int

    /**
     * getContactCount
     *
     * @return a count of all contacts from Contact table.
     */
    fun getContactCount(): Int

    fun getContactByIds(ids: List<Long>): List<Contact>

    /**
     * Nullable list results here and below let callers receive null rather than an empty list, so
     * both cases must be handled.
     */
    fun getContacts(): List<Contact>?

    fun getContactsNames(): List<String>?

    fun getContactsForEOMNominations(): List<Contact>?

    fun getContactById(id: Long): Contact?

    fun getNextEmployee(offset: Int): Contact?

    fun getInitialEmployees(lastContactId: Long, limit: Int): List<Contact>

    fun getResetEmployee(userId: Long): Contact?

    fun updateContact(contact: Contact)

    fun getBirthdayContactsByToday(): List<Contact>

    fun getWorkAnniversaryContactsByToday(): List<Contact>

    fun isManager(id: Long): Boolean

    fun isMyBirthdayToday(): Boolean

    /**
     * Replaces the stored contacts with models; insert adds a single one.
     */
    fun replaceAllContacts(models: List<Contact>)

    /**
     * insert
     *
     * @param model
     */
    fun insert(model: Contact)

    fun getContactsByDept(deptName: String): List<Contact>

    fun getManagersByDepartment(department: String): List<Contact>

    fun updateContactImage(contactId: Long, imageUrl: String)

    /**
     * Find contact with [contactName] in first name OR last name.
     *
     * @param contactName an input from user.
     * @return List<Contact>.
     */
    fun searchContactByFirstOrLastName(contactName: String): List<Contact>?

    /**
     * Find contact with [firstName] and [lastName] in first name AND last name.
     *
     * @param firstName an input from user.
     * @param lastName an input from user.
     * @return List<Contact>.
     */
    fun searchContactByName(firstName: String, lastName: String): List<Contact>?

}
