/*
 * Room DAO for the Contact table, covering lookups, searches by name, skill, office and
 * department, birthday and anniversary matching, role-based manager filters and paging by id. Some
 * queries take role ids from the constants in ContactDaoKt, and others write them as literals.
 * Most filters take LIKE patterns, so callers supply any % wildcards, and SQLite matches them
 * ignoring ASCII case. Rows are written through the inherited BaseDao methods with REPLACE.
 */
package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.model.DepartmentMinimal

@Dao
interface ContactDao:BaseDao<Contact>{
    @Query("select * from Contact order by firstname asc")
    fun getContacts(): List<Contact>

    /**
     * ASS_PROJECT_MANAGER is a const, so it is inlined into the query text. IS NOT '1' also keeps
     * rows whose officeLocation is null, and LIMIT 1 leaves at most one element.
     */
    @Query("select * from Contact where roleId = $ASS_PROJECT_MANAGER AND officeLocation IS NOT '1' ORDER BY department ASC LIMIT 1")
    fun getAssProjectManager(): List<Contact>

    /**
     * NOT LIKE compares the text form of employeeId, so the row whose employeeId is 22 is dropped;
     * a null employeeId drops out too, because NOT LIKE on null gives null.
     */
    @Query("select * from Contact where employeeId NOT LIKE 22 order by firstname asc")
    fun getContactExceptManager(): List<Contact>

    @Query("select count(*) from Contact")
    fun getContactCount():Int

    /**
     * Null when no contact has this id.
     */
    @Query("select * from Contact where id = :id")
    fun getContactById(id:Long): Contact?

    @Query("select * from Contact where id IN (:ids)")
    fun getContactByIds(ids:List<Long>): List<Contact>


    /**
     * mDate is a LIKE pattern built by the caller for birthDate; a null mDate matches nothing,
     * because LIKE with null gives null.
     */
    @Query("select * from Contact where  (birthDate like :mDate )" )
    fun getBirthdayContactsByDate(mDate: String?): List<Contact>

    /**
     * Same LIKE rule as the birthday query, applied to hireDate.
     */
    @Query("select * from Contact where  (hireDate like :mDate )" )
    fun getWorkAnniversaryByDate(mDate: String?): List<Contact>

    @Query("delete from Contact")
    fun clearAll()

    @Query("select firstname || ' ' || lastname from Contact")
    fun getContactsNames():List<String>

    /**
     * Both patterns are matched against the 'first last' string, and a row that matches either one
     * is returned; callers supply any % wildcards.
     */
    @Query("select * from Contact where (firstname || ' ' || lastname) like :contactName1 or (firstname || ' ' || lastname) like :contactName2")
    fun searchContactByName(contactName1:String,contactName2:String):List<Contact>

    /**
     * Wraps the term in %, so it matches anywhere in the first or last name.
     */
    @Query("select * from Contact where firstname like ('%' || :contactName || '%') or lastname like ('%' || :contactName || '%')")
    fun searchContactByFirstOrLastName(contactName:String):List<Contact>

    /**
     * Returns the number of rows changed, which is 0 when no row has contactId.
     */
    @Query("update Contact set image = :imageUrl where id = :contactId")
    fun updateContactImage(contactId:Long,imageUrl:String):Int

    /**
     * Any row whose expert contains query anywhere is already matched by the first pattern.
     */
    @Query("select * from Contact where expert like '%' || :query || '%' or expert like '%,' || :query || ',%' or expert like '%' || :query or expert like '%,' || :query")
    fun getContactBySkills(query:String):List<Contact>

    @Query("select distinct officeName from Contact where officeName is not null order by officeName asc")
    fun getAllOffices():List<String>

    @Query("select * from Contact where officeName like :officeName order by firstname asc")
    fun getContactByOffice(officeName:String):List<Contact>

    @Query("select distinct department from Contact where department is not null order by department asc")
    fun getAllDepartments():List<String>

    /**
     * Groups by department and orders by headcount, largest first, but returns only the names.
     */
    @Query("select department from Contact where department is not null group by department order by count(*) desc")
    fun getAllDepartmentsWithCount():List<String>


    //to check if the employee is manager
    @Query("select 1 from Contact where id = :id and roleId in ($ADMIN,$TEAM_MANAGER_DEVELOPER,$BARODA_BUSINESS_DEVELOPMENT_MANAGER,$TEAM_MANAGER_DESIGNER,$BARODA_NETWORK_ADMIN,$PROJECT_MANAGER,$TEAM_MANAGER_QA,$ASS_PROJECT_MANAGER)")
    fun isManager(id:Long):Int

    /**
     * Returns contacts past id, plus those whose birthday and anniversary are both 'invalid'
     * whatever their id, ordered by id.
     */
    @Query("select * from Contact where ((id > :id) or (birthDate like 'invalid' and hireDate like 'invalid')) order by id LIMIT :limit")
    fun getInitialEmployees(id: Long,limit: Int):List<Contact>

    /**
     * Pages by id: offset 0 gives the first contact with an id above id, and offset 2 gives the
     * third; the result is null once no such row remains.
     */
    @Query("select * from Contact where id > :id order by id LIMIT 1 OFFSET :offset")
    fun getNextEmployee(id:Long,offset:Int): Contact?

    @Query("select * from Contact order by id LIMIT 1 OFFSET :offset")
    fun getNextEmployee(offset:Int): Contact?

    //to check if today is user birthday
    @Query("select count(*) from Contact where  (birthDate like :mDate ) and id = :id" )
    fun isMyBirthdayToday(id:Long,mDate: String?): Int


    /**
     * One row per department with its headcount.
     */
    @Query("select department,count(department) as count from Contact where department is not null group by department")
    fun getDepartmentsWithCount(): List<DepartmentMinimal>


    @Query("select * from Contact where department like :deptName order by employeeId")
    fun getContactsByDept(deptName:String): List<Contact>

    /**
     * IS NOT keeps rows whose officeLocation is null, whereas != would drop them.
     */
    @Query("select id from Contact where officeLocation is not '1' order by id")
    fun getBarodaLocationEmpIds(): List<Long>

    /**
     * officeLocation is a LIKE pattern; the roleId literals equal PROJECT_MANAGER,
     * BARODA_BUSINESS_DEVELOPMENT_MANAGER, ASS_PROJECT_MANAGER, TEAM_MANAGER_DESIGNER,
     * TEAM_MANAGER_DEVELOPER and BARODA_NETWORK_ADMIN in ContactDaoKt.
     */
    @Query("select * from Contact where (officeLocation like :officeLocation) and roleId in (14,21,30,13,3,20) and employeeId not in (22) order by employeeId")
    fun getManagersByOffice(officeLocation: String): List<Contact>

    @Query("select count(*) from Contact where (officeLocation like :officeLocation) and roleId in (14,21,13,3,20) and employeeId not in (22) order by employeeId")
    fun getManagersByOfficeCount(officeLocation: String): Int

    /**
     * Same filter as getManagersByOffice, except that role 18 (TEAM_MANAGER_QA) takes the place of
     * 20.
     */
    @Query("select * from Contact where (officeLocation like :officeLocation) and roleId in (14,21,30,13,3,18) and employeeId not in (22) order by employeeId")
    fun getEmployeeByOffice(officeLocation: String):List<Contact>

    /**
     * department is a LIKE pattern matched against department.
     */
    @Query("select * from Contact where (department like :department) and roleId in (14,3,13,30) order by employeeId")
    fun getManagersByDepartment(department:String): List<Contact>
}
