/*
 * Checks that a content sync against the stub server publishes dynamic launcher shortcuts from the
 * navigation items in the shortcuts group. A later sync must remove the shortcut of an item
 * deleted on the server. Each test starts and stops the server, and the shortcuts are read from
 * the ShortcutManager.
 */
package com.qualadex.android.entry

import android.app.Application
import android.content.pm.ShortcutManager
import android.os.Bundle
import com.qualadex.android.ShortcutsHelper
import com.qualadex.android.TestSupport
import com.qualadex.stub.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The launcher shortcuts follow the "shortcuts" navigation group after each content sync.
 */
@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {

    private lateinit var application: Application

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        TestSupport.startServer()
    }

    @After
    fun tearDown() {
        TestSupport.stopServer()
    }

    /**
     * Read fresh on each call, so the check after the second sync sees the updated set.
     */
    private fun shortcuts() = application.getSystemService(ShortcutManager::class.java).dynamicShortcuts

    @Test
    fun shortcutsMatchTheShortcutsGroupAfterEachSync() {
        TestSupport.syncContent(application, Bundle())

        // Sorted by rank, because the order of dynamicShortcuts is not relied on. The ids are the
        // navigation item ids as strings.
        val shortcuts = shortcuts().sortedBy { it.rank }
        assertEquals(listOf("19", "20", "21"), shortcuts.map { it.id })
        assertEquals(listOf("Quick Start", "Question of the Day", "Search"), shortcuts.map { it.shortLabel })
        // The third shortcut by rank must carry the helper's action and its deep-link URI as data.
        assertEquals(ShortcutsHelper.ACTION, shortcuts[2].intent.action)
        assertEquals("https://app.studyapp.example/deeplinks/25/search", shortcuts[2].intent.dataString)

        // An item leaves the group: the next sync takes its shortcut away
        ApiServer.deleteContent("navigation_items", 20)
        // This second sync runs with the extras TestSupport supplies for a requested sync, not an
        // empty bundle.
        TestSupport.syncContent(application, TestSupport.requestedSyncExtras())

        // Only membership is compared here, so the ids are sorted directly, whatever their ranks.
        assertEquals(listOf("19", "21"), shortcuts().map { it.id }.sorted())
    }
}
