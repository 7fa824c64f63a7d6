/*
 * Holds activity tracker settings that Gson maps from JSON: rate-limit ids and texts, today's
 * quick-start item id and the suggested goals. It also carries them between Android components as
 * a Parcelable. The Parcel constructor must read fields in exactly the order writeToParcel writes
 * them, and CREATOR is what calls that constructor. equals, hashCode and toString are written by
 * hand so that the id array is compared by its contents.
 */
package com.qualadex.android.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, which gives the no-argument constructor that the Parcel
 * constructor delegates to before it overwrites each field.
 */
data class ActivityTrackerConfig(

    @Expose @SerializedName("purchase_order_id")
    var rate_limit_purchase_order_id: Int = 0,

    @Expose @SerializedName("category_type_ids")
    var rate_limit_category_type_ids: IntArray? = null,

    @Expose @SerializedName("background_attachment_id")
    var rate_limit_background_attachment_id: Int = 0,

    @Expose @SerializedName("questions_remaining_text")
    var rate_limit_questions_remaining_text: String? = null,

    @Expose @SerializedName("resume_button_text")
    var rate_limit_resume_button_text: String? = null,

    @Expose @SerializedName("unlock_button_text")
    var rate_limit_unlock_button_text: String? = null,

    @Expose
    var today_quick_start_nav_item_id: Int = 0,

    @Expose
    var today_suggested_goals: ArrayList<StudyGoalOption>? = null

) : Asset() {

    /**
     * These four properties sit outside the primary constructor, so copy and the component
     * functions ignore them. Only quickStartNavItem and rateLimitVisible are written to the
     * parcel, so the two resolved assets come back null after a round trip.
     */
    var rateLimitBackgroundAttachmentAsset: AttachmentAsset? = null
    var rateLimitPurchaseOrderAsset: PurchaseOrderAsset? = null
    var quickStartNavItem: NavigationItemAsset? = null
    var rateLimitVisible: Boolean = false

    /**
     * If a field is added or moved on only one side, every later read picks up the wrong value.
     */
    private constructor(parcel: Parcel) : this() {
        rate_limit_purchase_order_id = parcel.readInt()
        rate_limit_category_type_ids = parcel.createIntArray()
        rate_limit_background_attachment_id = parcel.readInt()
        rate_limit_questions_remaining_text = parcel.readString()
        rate_limit_resume_button_text = parcel.readString()
        rate_limit_unlock_button_text = parcel.readString()
        today_quick_start_nav_item_id = parcel.readInt()
        // A new list is always assigned here, so a goals list that was null before parcelling
        // comes back non-null, and equals then treats it as different from the source.
        today_suggested_goals = ArrayList<StudyGoalOption>().apply {
            parcel.readTypedList(this, StudyGoalOption.CREATOR)
        }
        quickStartNavItem = parcel.readParcelable(NavigationItemAsset::class.java.classLoader)
        // The flag travels as an int: 1 for true, 0 for false.
        rateLimitVisible = (parcel.readInt() == 1)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The generated data-class equals would compare the array by reference and skip the body
     * properties; this version covers both.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ActivityTrackerConfig

        if (rate_limit_purchase_order_id != other.rate_limit_purchase_order_id) return false

        // The null/empty state is checked first: a null array gives null, an empty one false and a
        // filled one true. So null and intArrayOf() differ before elements are compared, while [1,
        // 2] against [1, 2] passes both tests.
        val rate_limit_category_type_ids_check = rate_limit_category_type_ids?.isNotEmpty()
        val other_rate_limit_category_type_ids_check = other.rate_limit_category_type_ids?.isNotEmpty()
        if (rate_limit_category_type_ids_check != other_rate_limit_category_type_ids_check
            || !rate_limit_category_type_ids.contentEquals(other.rate_limit_category_type_ids)) {
            return false
        }

        if (rate_limit_background_attachment_id != other.rate_limit_background_attachment_id) return false
        if (rate_limit_questions_remaining_text != other.rate_limit_questions_remaining_text) return false
        if (rate_limit_resume_button_text != other.rate_limit_resume_button_text) return false
        if (rate_limit_unlock_button_text != other.rate_limit_unlock_button_text) return false
        if (today_quick_start_nav_item_id != other.today_quick_start_nav_item_id) return false
        if (today_suggested_goals != other.today_suggested_goals) return false
        if (quickStartNavItem != other.quickStartNavItem) return false
        if (rateLimitPurchaseOrderAsset != other.rateLimitPurchaseOrderAsset) return false
        if (rateLimitBackgroundAttachmentAsset != other.rateLimitBackgroundAttachmentAsset) return false

        return (rateLimitVisible == other.rateLimitVisible)
    }

    /**
     * Combines the same fields that equals checks, multiplying by 31 at each step and letting Int
     * overflow wrap. contentHashCode keeps arrays with equal contents at equal hashes.
     */
    override fun hashCode(): Int {
        var result = rate_limit_purchase_order_id
        result = 31 * result + (rate_limit_category_type_ids?.contentHashCode() ?: 0)
        result = 31 * result + rate_limit_background_attachment_id
        result = 31 * result + (rate_limit_questions_remaining_text?.hashCode() ?: 0)
        result = 31 * result + (rate_limit_resume_button_text?.hashCode() ?: 0)
        result = 31 * result + (rate_limit_unlock_button_text?.hashCode() ?: 0)
        result = 31 * result + today_quick_start_nav_item_id
        result = 31 * result + (today_suggested_goals?.hashCode() ?: 0)
        result = 31 * result + (quickStartNavItem?.hashCode() ?: 0)
        result = 31 * result + (rateLimitPurchaseOrderAsset?.hashCode() ?: 0)
        result = 31 * result + (rateLimitBackgroundAttachmentAsset?.hashCode() ?: 0)
        return 31 * result + rateLimitVisible.hashCode()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeInt(rate_limit_purchase_order_id)
            writeIntArray(rate_limit_category_type_ids)
            writeInt(rate_limit_background_attachment_id)
            writeString(rate_limit_questions_remaining_text)
            writeString(rate_limit_resume_button_text)
            writeString(rate_limit_unlock_button_text)
            writeInt(today_quick_start_nav_item_id)
            writeTypedList(today_suggested_goals)
            writeParcelable(quickStartNavItem, flags)
            writeInt (if (rateLimitVisible) 1 else 0)
        }
    }

    /**
     * Only the constructor values appear; contentToString prints the array's elements, or null.
     */
    override fun toString(): String {
        return "ActivityTrackerConfig(" +
            "rate_limit_purchase_order_id=$rate_limit_purchase_order_id, " +
            "rate_limit_category_type_ids=${rate_limit_category_type_ids.contentToString()}, " +
            "rate_limit_background_attachment_id=$rate_limit_background_attachment_id, " +
            "rate_limit_questions_remaining_text=$rate_limit_questions_remaining_text, " +
            "rate_limit_resume_button_text=$rate_limit_resume_button_text, " +
            "rate_limit_unlock_button_text=$rate_limit_unlock_button_text, " +
            "today_quick_start_nav_item_id=$today_quick_start_nav_item_id, " +
            "today_suggested_goals=$today_suggested_goals" +
        ")"
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityTrackerConfig> = object : Parcelable.Creator<ActivityTrackerConfig> {
            override fun createFromParcel(parcel: Parcel) = ActivityTrackerConfig(parcel)
            override fun newArray(size: Int) = Array<ActivityTrackerConfig?>(size) { null }
        }
    }
}
