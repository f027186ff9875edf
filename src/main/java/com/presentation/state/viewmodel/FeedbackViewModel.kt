/*
 * Submits a feedback request on the view model's main-thread scope and publishes one string per
 * call through a read-only LiveData.
 */
package com.presentation.state.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.datasource.FeedbackRepository
import com.alranex.uyeytesk.iuewooss.ApiResult
import com.alranex.uyeytesk.iuewooss.FeedbackRequest
import com.lib.mvvm.core.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

/**
 * Sends the feedback form; the server's answer, or the error, is the text the screen shows.
 */
class FeedbackViewModel(private val repository: FeedbackRepository) : BaseViewModel() {
    private val submitResult = MutableLiveData<String>()

    fun getSubmitResult(): LiveData<String> = submitResult

    fun submitFeedback(request: FeedbackRequest) {
        scope.launch {
            // Both outcomes publish a string: the server's data or the exception message, each
            // falling back to empty. Observers therefore cannot tell success from failure by the
            // value alone.
            when (val result = repository.feedback(request)) {
                is ApiResult.Success -> submitResult.value = result.data.orEmpty()
                is ApiResult.Error -> submitResult.value = result.exception.message.orEmpty()
            }
        }
    }
}
