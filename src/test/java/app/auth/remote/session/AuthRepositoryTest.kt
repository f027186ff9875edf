/*
 * Checks that AuthRepository.getUpdateStatu wraps every outcome of a config request in an
 * ApiResult. A known key gives Success with status 1, and an unknown key gives an Error whose
 * message ends with the server's refusal text. A config file on Backend that cannot be parsed
 * gives an Error rather than a thrown exception.
 */
package app.auth.remote.session

import com.alranex.uyeytesk.iuewooss.ApiResult
import com.alranex.uyeytesk.iuewooss.ConfigRequest
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.Backend

@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    @Test
    fun refusedAnswersAndServerFaultsComeBackAsErrors() = runBlocking {
        // Backend.start runs first so that every request below is answered by Backend.
        Backend.start()
        val repository = AuthRepository()
        val request = ConfigRequest().apply { configKey = "version_message_info" }
        assertEquals(1, (repository.getUpdateStatu(request) as ApiResult.Success).data.status)

        val refused = repository.getUpdateStatu(ConfigRequest().apply { configKey = "no_such_key" })
        assertTrue((refused as ApiResult.Error).exception.message!!.endsWith("配置不存在"))

        // A server fault (HTTP 500) is caught by safeApiCall instead of escaping.
        val saved = Backend.read("config.json")
        // A lone "{" makes config.json unparsable. The finally block writes the saved text back,
        // so the file is left as it was found even if the assertion fails.
        Backend.write("config.json", "{")
        try {
            assertTrue(repository.getUpdateStatu(request) is ApiResult.Error)
        } finally {
            Backend.write("config.json", saved)
        }
    }
}
