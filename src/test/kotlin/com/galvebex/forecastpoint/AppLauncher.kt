package com.galvebex.forecastpoint

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import coil.Coil
import coil.EventListener
import coil.ImageLoader
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.galvebex.forecastpoint.data.PreferencesRepository
import com.galvebex.forecastpoint.data.SavedLocation
import com.galvebex.forecastpoint.stubs.StandInServer
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start: runs the stand-in server, points the app at it, starts MainActivity under Robolectric
 * with one saved place, waits for the forecast and its weather icons, prints what is on screen (the
 * Compose semantics tree) and, where native graphics load (x86), writes target/screenshots/launcher.png.
 *   mvn -q test-compile exec:exec@launch
 * Not picked up by `mvn test` (its name doesn't match surefire's includes).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppLauncher {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launch() {
        StandInServer().install().use {
            // The weather icons load through Coil off the main thread: count the loads in flight.
            val imageLoads = AtomicInteger()
            Coil.setImageLoader(ImageLoader.Builder(ApplicationProvider.getApplicationContext()).eventListener(object : EventListener {
                override fun onStart(request: ImageRequest) { imageLoads.incrementAndGet() }
                override fun onSuccess(request: ImageRequest, result: SuccessResult) { imageLoads.decrementAndGet() }
                override fun onError(request: ImageRequest, result: ErrorResult) { imageLoads.decrementAndGet() }
                override fun onCancel(request: ImageRequest) { imageLoads.decrementAndGet() }
            }).build())
            runBlocking {
                val repo = PreferencesRepository(ApplicationProvider.getApplicationContext())
                repo.addFavorite(SavedLocation("austin", "Austin, TX", 30.2672, -97.7431))
                repo.setActiveLocationId("austin")
            }
            ActivityScenario.launch(MainActivity::class.java).use { scenario ->
                compose.waitUntil(20_000) {
                    compose.waitForIdle()
                    scenario.let { s -> var loaded = false; s.onActivity { loaded = it.viewModel.snapshot.value != null && !it.viewModel.loading.value }; loaded }
                }
                compose.waitUntil(10_000) { compose.waitForIdle(); imageLoads.get() == 0 }
                compose.waitForIdle()
                println(compose.onRoot().printToString(maxDepth = Int.MAX_VALUE))
                if (System.getProperty("robolectric.graphicsMode") == "NATIVE") scenario.onActivity { activity ->
                    val view = activity.window.decorView
                    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                    view.draw(Canvas(bitmap))
                    val out = File("target/screenshots/launcher.png").absoluteFile
                    out.parentFile.mkdirs()
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                    println("screenshot: $out (${bitmap.width}x${bitmap.height})")
                }
            }
        }
    }

    companion object {
        @JvmStatic fun main(args: Array<String>) {
            // Native graphics (for the screenshot) load only on x86 with this Robolectric.
            val arch = System.getProperty("os.arch")
            System.setProperty("robolectric.graphicsMode", if (arch == "amd64" || arch == "x86_64") "NATIVE" else "LEGACY")
            val result = JUnitCore.runClasses(AppLauncher::class.java)
            result.failures.forEach { System.err.println(it.trace) }
            exitProcess(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
