package ro.brirerio.app

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import java.lang.reflect.Method
import java.util.concurrent.Executor

/**
 * Creates the manifest's providers before Application.onCreate, as Android does (Robolectric 4.18.1
 * has the step but leaves it off), and drops FirebaseApp's static instances after each test.
 * AsyncTasks run their background work at once; their results still wait for the main looper.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", java.lang.Boolean.TYPE).invoke(env, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
        bootstrappedMethod.declaringClass.classLoader.loadClass("org.robolectric.shadows.ShadowPausedAsyncTask")
            .getMethod("overrideExecutor", Executor::class.java).invoke(null, Executor { it.run() })
    }

    override fun afterTest(method: FrameworkMethod, bootstrappedMethod: Method) {
        try {
            val loader = bootstrappedMethod.declaringClass.classLoader
            loader.loadClass("com.google.firebase.FirebaseApp").getMethod("clearInstancesForTest").invoke(null)
        } finally {
            super.afterTest(method, bootstrappedMethod)
        }
    }
}
