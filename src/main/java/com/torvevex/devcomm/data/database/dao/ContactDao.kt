package com.torvevex.devcomm.data.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.torvevex.devcomm.data.database.entity.Contact
import com.torvevex.devcomm.data.database.model.DepartmentMinimal

@Dao
interface ContactDao:BaseDao<Contact>{
    @Query("select * from contacts order by firstname asc")
    fun getContacts(): List<Contact>

    /**
     * LIMIT 1 means the list holds at most one contact.
     */
    @Query("select * from contacts where reportsToEmpId IS NULL AND isNashvilleLocation LIKE 'FALSE' ORDER BY departmentName, departmentCustomOrder ASC LIMIT 1")
    fun getAssProjectManager(): List<Contact>

    /**
     * Leaves out the row with employeeId 22, as the office queries below also do.
     */
    @Query("select * from contacts where employeeId NOT LIKE 22 order by firstname asc")
    fun getContactExceptManager(): List<Contact>

    @Query("select count(*) from contacts")
    fun getContactCount():Int

    /**
     * Null when no contact has this employeeId.
     */
    @Query("select * from contacts where employeeId = :id")
    fun getContactById(id:Long): Contact?

    @Query("select * from contacts where employeeId IN (:ids)")
    fun getContactByIds(ids:List<Long>): List<Contact>


    /**
     * mDate is a LIKE pattern, so callers may include wildcards; a null mDate matches no rows.
     */
    @Query("select * from contacts where  (bDayDate like :mDate )" )
    fun getBirthdayContactsByDate(mDate: String?): List<Contact>

    /**
     * Same LIKE rule as the birthday query, applied to annivDate.
     */
    @Query("select * from contacts where  (annivDate like :mDate )" )
    fun getWorkAnniversaryByDate(mDate: String?): List<Contact>

    @Query("delete from contacts")
    fun clearAll()

    @Query("select firstname || ' ' || lastname from contacts")
    fun getContactsNames():List<String>

    /**
     * Each pattern is matched against firstname and lastname joined by one space; a row matching
     * either one is returned.
     */
    @Query("select * from contacts where (firstname || ' ' || lastname) like :contactName1 or (firstname || ' ' || lastname) like :contactName2")
    fun searchContactByName(contactName1:String,contactName2:String):List<Contact>

    /**
     * Substring match on either name part; SQLite LIKE ignores ASCII case.
     */
    @Query("select * from contacts where firstname like ('%' || :contactName || '%') or lastname like ('%' || :contactName || '%')")
    fun searchContactByFirstOrLastName(contactName:String):List<Contact>

    /**
     * Returns the number of rows updated, 0 when no contact has this id.
     */
    @Query("update contacts set employeeImgLink = :imageUrl where employeeId = :contactId")
    fun updateContactImage(contactId:Long,imageUrl:String):Int

    /**
     * Any row whose primarySkills contains query anywhere is already matched by the first pattern.
     */
    @Query("select * from contacts where primarySkills like '%' || :query || '%' or primarySkills like '%,' || :query || ',%' or primarySkills like '%' || :query or primarySkills like '%,' || :query")
    fun getContactBySkills(query:String):List<Contact>

    @Query("select * from offices order by name asc")
    fun getAllOffices():List<String>

    @Query("select * from contacts where locationname like :officeName order by firstname asc")
    fun getContactByOffice(officeName:String):List<Contact>

    @Query("select * from departments order by name asc")
    fun getAllDepartments():List<String>

    @Query("select * from departments order by numOfEmp desc")
    fun getAllDepartmentsWithCount():List<String>


    //to check if the employee is manager
    @Query("select 1 from contacts where employeeId = :id and designationId in ($ADMIN,$TEAM_MANAGER_DEVELOPER,$BARODA_BUSINESS_DEVELOPMENT_MANAGER,$TEAM_MANAGER_DESIGNER,$BARODA_NETWORK_ADMIN,$PROJECT_MANAGER,$TEAM_MANAGER_QA,$ASS_PROJECT_MANAGER)")
    fun isManager(id:Long):Int

    /**
     * Returns dashboard-location contacts past id, plus those whose birthday and anniversary are
     * both 'invalid' whatever their id, ordered by employeeId.
     */
    @Query("select * from contacts where isdashboardLocation like 'true' AND ((employeeId > :id) or (bDayDate like 'invalid' and annivDate like 'invalid')) order by employeeId LIMIT :limit")
    fun getInitialEmployees(id: Long,limit: Int):List<Contact>

    /**
     * Skips offset rows after id; null when fewer rows remain.
     */
    @Query("select * from contacts where employeeId > :id order by employeeId LIMIT 1 OFFSET :offset")
    fun getNextEmployee(id:Long,offset:Int): Contact?

    @Query("select * from contacts order by employeeId LIMIT 1 OFFSET :offset")
    fun getNextEmployee(offset:Int): Contact?

    //to check if today is user birthday
    @Query("select * from contacts where  (bDayDate like :mDate ) and employeeId = :id" )
    fun isMyBirthdayToday(id:Long,mDate: String?): Int


    /**
     * Departments 1 and 7 are excluded; one row per departmentId with its dashboard-location
     * headcount.
     */
    @Query("select departmentname as deptName,count(departmentname) as empCount from contacts where (isdashboardlocation like 1) and departmentId not in (1,7)  group by departmentId")
    fun getDepartmentsWithCount(): List<DepartmentMinimal>


    @Query("select * from contacts where (isdashboardlocation like 1) and departmentname like :deptName and departmentId not in (1,7) order by employeeId")
    fun getContactsByDept(deptName:String): List<Contact>

    @Query("select * from contacts where isNashvilleLocation is not 1")
    fun getBarodaLocationEmpIds(): List<Long>

    /**
     * Same exclusion of employeeId 22 as getContactExceptManager.
     */
    @Query("select * from contacts where (dashboardLocationId like :officeLocation) and designationId in (14,21,30,13,3,20) and employeeId not in (22) order by employeeId")
    fun getManagersByOffice(officeLocation: String): List<Contact>

    /**
     * The designation list here omits 30, so this count can differ from the size of
     * getManagersByOffice.
     */
    @Query("select count(*) from contacts where (dashboardLocationId like :officeLocation) and designationId in (14,21,13,3,20) and employeeId not in (22) order by employeeId")
    fun getManagersByOfficeCount(officeLocation: String): Int

    @Query("select * from contacts where (dashboardLocationId like :officeLocation) and designationId in (14,21,30,13,3,18) and employeeId not in (22) order by employeeId")
    fun getEmployeeByOffice(officeLocation: String):List<Contact>

    /**
     * department is a LIKE pattern matched against primaryDeptid.
     */
    @Query("select * from contacts where (primaryDeptid like :department) and designationId in (14,3,13,30) order by employeeId")
    fun getManagersByDepartment(department:String): List<Contact>
}
