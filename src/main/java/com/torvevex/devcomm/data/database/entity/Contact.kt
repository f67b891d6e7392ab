/*
 * Holds one staff contact as a Room table row and as a Gson object, mapping each property to its
 * JSON key and, where given, its column name. It also derives display and search values from those
 * fields: a full name used for sorting, a role and department label, a profile link, expertise
 * entries and a keyword array for search. Every derived value is a getter, so it is recomputed
 * from the current field values on each read.
 */
package com.torvevex.devcomm.data.database.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.jsoup.Jsoup

@Entity
data class Contact(
        @PrimaryKey
        @SerializedName("id") var id: Long,
        @SerializedName("employee_id") var employeeId: Long,
        @Expose var email: String?,
        @SerializedName("first_name") var firstName: String?,
        @SerializedName("last_name") var lastName: String?,
        @Expose var address: String?,
        @SerializedName("birth_date") var birthDate: String?,
        @Expose var department: String?,
        @Expose var empOtherInterest: String?,
        @Expose var expert: String?,
        @Expose var gmailId: String?,
        @SerializedName("hire_date") var hireDate: String?,
        @SerializedName("Image") var image: String?,
        @SerializedName("office_location") var officeLocation: String?,
        @Expose var officeName: String?,
        @Expose var phone: String?,
        @SerializedName("role_id") var roleId: String?,
        @Expose var skypeId: String?,
        @Expose var speciality: String?,
        @Expose @SerializedName("status") var status: String?,
        @Expose @SerializedName("type") var type: String?,
        @SerializedName("user_role") var userRole: String?,
        @SerializedName("whatsapp_number") var whatsappNumber: String?,
        var starred: Int = 0,
        @SerializedName("blood_group") var bloodGroup: String?,
        @ColumnInfo(name = "emergency_name")
        @SerializedName("emergency_name") var emergencyName: String?,
        @ColumnInfo(name = "emergency_relation")
        @SerializedName("emergency_relation") var emergencyRelation: String?,
        @ColumnInfo(name = "emergency_phone")
        @SerializedName("emergency_phone") var emergencyPhone: String?,
        @ColumnInfo(name = "daily_work_hours")
        @SerializedName("daily_work_hours") var dailyWorkHours: String?,
        @ColumnInfo(name = "employee_type")
        @SerializedName("employee_type") var employeeType: Int?,
        @ColumnInfo(name = "expertise_last_update")
        @SerializedName("expertise_last_update") var expertiseLastUpdate: String?
) : Serializable, Comparable<Contact> {

    // These properties are declared in the class body rather than the constructor, so the
    // generated equals, hashCode, copy and component functions ignore them; two contacts differing
    // only here compare equal.
    @Expose
    @SerializedName("has_timeoff_request_access")
    var hasTimeOffRequestAccess: Boolean = false

    @SerializedName("auth_token")
    var authToken: String? = ""

    // Ordering is alphabetical by the cleaned full name, e.g. "Ann Lee" sorts before "Bob Ray". A
    // null first or last name is interpolated as the text "null", so it sorts as that word.
    override fun compareTo(other: Contact): Int = fullName.compareTo(other.fullName)

    // Jsoup parses the joined names as HTML and returns only the text, so tags are stripped and
    // entities such as &amp; are decoded.
    val fullName: String
        get() = Jsoup.parse("$firstName $lastName").text()

    // Both parts go through %s, so a null role or department appears as "null", e.g. "Developer |
    // null".
    val designation: String
        get() = String.format("%s | %s", userRole, department)

    // The link is derived only from id, so it stays stable while other fields change.
    val employeeUrl: String
        get() = "https://staff-directory.example/employee/$id"

    // The array holds the expertise entries first, then the non-null personal fields in the order
    // added below. Because expertise is never empty, a contact with no expertise still contributes
    // the "Yet to add!" placeholder.
    val keywords: Array<String>
        get() {
            val keywordList: MutableList<String> = ArrayList()
            // The !! after the null check is needed because a mutable property cannot be
            // smart-cast; another write could change it between the check and the read.
            if (firstName != null) keywordList.add(firstName!!)
            if (lastName != null) keywordList.add(lastName!!)
            if (birthDate != null) keywordList.add(birthDate!!)
            if (empOtherInterest != null) keywordList.add(empOtherInterest!!)
            if (address != null) keywordList.add(address!!)
            if (phone != null) keywordList.add(phone!!)
            if (whatsappNumber != null) keywordList.add(whatsappNumber!!)
            val keywordSearchList: MutableList<String> = ArrayList()
            keywordSearchList.addAll(expertise)
            keywordSearchList.addAll(keywordList)
            return keywordSearchList.toTypedArray()
        }

    val expertise: Array<String>
        get() {
            // trim with it <= ' ' treats spaces and control characters as blank, so a value of "
            // " yields the one-entry placeholder array.
            if (expert == null || expert!!.trim { it <= ' ' }.isEmpty()) {
                return arrayOf("Yet to add!")
            }
            // Comma-separated list; trailing empty entries are dropped
            return expert!!.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        }

    // The output stops at bloodGroup, so the emergency, work-hours, employee-type,
    // expertise-update, access and token fields are not printed.
    override fun toString(): String {
        return "Contact(id=" + id + ",\n employeeId=" + employeeId + ",\n email=" + email + ",\n firstName=" + firstName +
                ",\n lastName=" + lastName + ",\n address=" + address + ",\n birthDate=" + birthDate +
                ",\n department=" + department + ",\n empOtherInterest=" + empOtherInterest + ",\n expert=" + expert +
                ",\n gmailId=" + gmailId + ",\n hireDate=" + hireDate + ",\n image=" + image + ",\n officeLocation=" +
                officeLocation + ",\n officeName=" + officeName + ",\n phone=" + phone + ",\n roleId=" + roleId +
                ",\n skypeId=" + skypeId + ",\n speciality=" + speciality + ",\n status=" + status + ",\n type=" +
                type + ",\n userRole=" + userRole + ",\n whatsappNumber=" + whatsappNumber + ",\n starred=" + starred +
                ",\n bloodGroup=" + bloodGroup + ")"
    }
}
