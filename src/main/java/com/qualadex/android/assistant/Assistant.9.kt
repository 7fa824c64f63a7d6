package com.qualadex.android.assistant

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.serialization.Serializable

// Holds the nested Notification type, the SettingsViewModel singleton and the
// StructuredResponse type, which holds three optional text fields and reports
// whether they are all filled in.
object Assistant {

    /**
     * Fields are private, so outside code reads them only through equals, hashCode and toString.
     */
    @Serializable
    data class Notification(
        private val id: Int? = null,
        private val enabled: Boolean? = null,
        private val paid_user: Boolean? = null,
        private val free_user: Boolean? = null,
        private val prompt: String? = null,
        private val hour_of_day: Int? = null,
        private val delay_hours: Int? = null,
        private val repeat_count: Int? = null,
        private val instructions: String? = null,
        private val show_notification: Boolean? = null,
        private val show_in_app_message: Boolean? = null,
    ) {
        /**
         * Every one of the eleven fields takes part, with null equal only to null, so two
         * instances match only if all fields match; keep this in step with hashCode().
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is Notification) {
                return false
            }
            if (id != other.id) {
                return false
            }
            if (enabled != other.enabled) {
                return false
            }
            if (paid_user != other.paid_user) {
                return false
            }
            if (free_user != other.free_user) {
                return false
            }
            if (prompt != other.prompt) {
                return false
            }
            if (hour_of_day != other.hour_of_day) {
                return false
            }
            if (delay_hours != other.delay_hours) {
                return false
            }
            if (repeat_count != other.repeat_count) {
                return false
            }
            if (instructions != other.instructions) {
                return false
            }
            if (show_notification != other.show_notification) {
                return false
            }
            if (show_in_app_message != other.show_in_app_message) {
                return false
            }
            return true
        }

        /**
         * Standard 31-multiplier fold in field order, with null adding 0. Int arithmetic may wrap
         * on overflow, which is harmless for hashing, but a field added to equals must be added
         * here too.
         */
        override fun hashCode(): Int {
            var result = id?.hashCode() ?: 0
            result = 31 * result + (enabled?.hashCode() ?: 0)
            result = 31 * result + (paid_user?.hashCode() ?: 0)
            result = 31 * result + (free_user?.hashCode() ?: 0)
            result = 31 * result + (prompt?.hashCode() ?: 0)
            result = 31 * result + (hour_of_day?.hashCode() ?: 0)
            result = 31 * result + (delay_hours?.hashCode() ?: 0)
            result = 31 * result + (repeat_count?.hashCode() ?: 0)
            result = 31 * result + (instructions?.hashCode() ?: 0)
            result = 31 * result + (show_notification?.hashCode() ?: 0)
            result = 31 * result + (show_in_app_message?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String =
            "Notification(id=$id, enabled=$enabled, paid_user=$paid_user, free_user=$free_user, prompt=$prompt, hour_of_day=$hour_of_day, delay_hours=$delay_hours, repeat_count=$repeat_count, instructions=$instructions, show_notification=$show_notification, show_in_app_message=$show_in_app_message)"
    }

    /**
     * A process-wide singleton rather than a per-screen ViewModel, so every observer sees the same
     * value and it outlives any one screen.
     */
    object SettingsViewModel : ViewModel() {
        @JvmStatic
        val shouldRecreate: MutableLiveData<Boolean> = MutableLiveData()
    }

    /**
     * Both the kotlinx.serialization plugin and the data class build on the primary constructor,
     * so the default nulls let a payload omit any field; isValid() is the check that all three
     * arrived filled in.
     */
    @Serializable
    data class StructuredResponse(
        var hint: String? = null,
        var title: String? = null,
        var content: String? = null,
    ) {
        /**
         * Whitespace counts as content: " " passes, while null or "" in any field fails, e.g.
         * hint="", title="T", content="C" gives false.
         */
        fun isValid(): Boolean {
            // If any field is null or empty return false
            listOf(hint, title, content).forEach { value ->
                if (value.isNullOrEmpty()) {
                    return false
                }
            }
            return true
        }
    }

}
