package com.common.mvvm.viewmodel

import com.lib.mvvm.core.viewmodel.BaseViewModel

/**
 * ViewModel of the photo picker.
 */
class PhotoViewModel : BaseViewModel()
