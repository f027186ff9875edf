/*
 * Callable that asks PermissionHelper for storage permissions from the fragment's activity,
 * passing a ShowImageByIndexAction for the same fragment.
 */
package com.caltatra.ueyettehs.dhhshshs.camera

import app.permission.service.locate.PermissionHelper

internal class RequireActivityAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        PermissionHelper.requestPermissions(fragment.requireActivity(), true, PermissionHelper.storagePermissions(), 2, ShowImageByIndexAction(fragment)
        )
    }
}
