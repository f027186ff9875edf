/*
 * Checks that the Koin graph started by the AppHolder application can hand out each repository and
 * view model the screens use. Asking Robolectric for the application context creates AppHolder, so
 * KoinContextHandler.get() only works after that call. Repositories are resolved straight from
 * Koin. View models are resolved through a real ComponentActivity as owner, and asking twice for
 * the same class must give the same instance.
 */
package app.di.module

import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import app.auth.remote.session.AuthRepository
import app.datasource.BeanDefinition
import app.datasource.CameraOptions
import app.datasource.FeedbackRepository
import app.datasource.MainRepository
import app.datasource.TypeRegistry
import com.app.ui.viewmodel.CameraViewModel
import com.common.mvvm.viewmodel.PhotoViewModel
import com.faerqwr.rqwrwe.cxarerw.AppHolder
import com.presentation.state.viewmodel.FeedbackViewModel
import com.vvrerwwa.vvggsas.iuyeyeshs.SettingsViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class KoinGraphTest {
    @Test
    fun everyDefinitionTheScreensAskForResolvesAtStart() {
        ApplicationProvider.getApplicationContext<AppHolder>()
        val koin = KoinContextHandler.get()
        // Two lookups that return the same object show that AuthRepository is registered as a
        // single rather than a factory.
        assertSame(koin.get<AuthRepository>(), koin.get<AuthRepository>())
        listOf(CameraOptions::class, BeanDefinition::class, TypeRegistry::class,
            FeedbackRepository::class, MainRepository::class).forEach { assertNotNull(koin.get<Any>(it, null, null)) }
        val owner = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        listOf(FeedbackViewModel::class, SettingsViewModel::class, PhotoViewModel::class, CameraViewModel::class).forEach {
            // View models live in the activity's ViewModelStore, so a second getViewModel for the
            // same class must return the first instance.
            assertSame(owner.getViewModel(it), owner.getViewModel(it))
        }
    }
}
