package coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Java's way to start a suspend block in a scope. */
object CoroutineHelper {
    /** [defaults] is the default-arguments mask of the Kotlin call this stands for (3: context and start). */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend () -> Unit, defaults: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext) { block() }
}
