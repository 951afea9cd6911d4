/*
 * A suspend function object that can be passed as the block of launch. It runs the fragment's
 * onTransform on the given file, and its scope argument is not used.
 */
package com.evteno.yanpp.ui.fragment

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class TabBarCartoonFragmentTransformTask(
    private val fragment: TabBarCartoonFragment,
    private val file: File
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.onTransform(file)
    }
}
