package com.evteno.yanpp.ui.fragment

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class TabBarCartoonFragmentLegalNoticePopupOnCreateOnSelectedClosure1x1x1x1(
    private val fragment: TabBarCartoonFragment,
    private val file: File
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        fragment.onTransform(file)
    }
}
