package com.app.ui.viewmodel

import app.datasource.CameraOptions
import com.lib.mvvm.core.viewmodel.BaseViewModel

/**
 * ViewModel of the camera screens, built by ViewModelInitializer with the CameraOptions binding.
 */
class CameraViewModel(private val cameraOptions: CameraOptions) : BaseViewModel()
