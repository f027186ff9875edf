package com.caltatra.ueyettehs.dhhshshs.camera

import app.permission.service.locate.PermissionRequester

internal class RequireActivityAction(private val fragment: HomeCameraFragment) : () -> Unit {
    override fun invoke() {
        // ShowImageByIndexAction is handed to the permission request as its callback.
        PermissionRequester.requestPermission(fragment.requireActivity(),ShowImageByIndexAction(fragment)
        )
    }
}
