/*
 * Carries one nullable text body that Gson can serialize, and packs it into a Parcel by hand.
 */
package com.qualadex.android.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import kotlin.jvm.JvmField

data class WidgetStreakGoalConfig(
  @Expose var streak_info_body: String? = null
) : Asset() {

  /**
   * This must read fields in the same order that writeToParcel writes them; a null string comes
   * back as null.
   */
  private constructor(parcel: Parcel) : this() {
    streak_info_body = parcel.readString()
  }

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(streak_info_body)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object {
    /**
     * Android looks up a static CREATOR field to rebuild the object, and JvmField makes this
     * property that static field.
     */
    @JvmField
    val CREATOR = object : Parcelable.Creator<WidgetStreakGoalConfig> {
      override fun createFromParcel(parcel: Parcel): WidgetStreakGoalConfig {
        return WidgetStreakGoalConfig(parcel)
      }

      // The slots start as null and are filled by the caller.
      override fun newArray(size: Int): Array<WidgetStreakGoalConfig?> {
        return arrayOfNulls(size)
      }
    }
  }
}
