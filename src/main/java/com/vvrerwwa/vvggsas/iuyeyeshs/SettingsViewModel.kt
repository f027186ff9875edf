/*
 * Fetches a ConfigResult through getUpdate on the main-thread scope and posts it to configResult.
 */
package com.vvrerwwa.vvggsas.iuyeyeshs

import androidx.lifecycle.MutableLiveData
import app.datasource.MainRepository
import com.alranex.uyeytesk.iuewooss.ApiResult
import com.alranex.uyeytesk.iuewooss.ConfigRequest
import com.alranex.uyeytesk.iuewooss.ConfigResult
import com.lib.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

/**
 * Asks the server for a config value; a successful answer is published in configResult.
 */
class SettingsViewModel(private val repository: MainRepository) : BaseViewModel() {
    val configResult = MutableLiveData<ConfigResult>()

    fun requestConfig(request: ConfigRequest) {
        scope.launch {
            val result = repository.getUpdate(request)
            // Errors are dropped: configResult keeps its previous value, or none, and observers
            // are not notified.
            if (result is ApiResult.Success) {
                configResult.value = result.data
            }
        }
    }
}
