/*
 * Supplies the Site rule that every app test uses, plus two helpers. Before each test the rule
 * saves the thread's uncaught-exception handler, replaces it with one that collects errors,
 * installs a dispatcher, starts the server and publishes its address in the djarcade.api property;
 * after the test it undoes all three. The dispatcher records each request's fields and picks a
 * reply set by reply. waitFor runs the main looper until a condition holds, and firstOf searches a
 * view tree.
 */
package testutil

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import mockwebserver3.Dispatcher
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import mockwebserver3.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * The site for tests: a MockWebServer that answers "METHOD /path op" (or "METHOD /path") with the
 * reply set for it, records each request's fields, and is the app's API base while it runs.
 */
class Site : ExternalResource() {
    private val server = MockWebServer()
    private val replies = mutableMapOf<String, MockResponse>()
    /**
     * Each entry holds the request's query and body fields plus "method" and "path".
     */
    val requests = CopyOnWriteArrayList<Map<String, String>>()
    /** Errors that the app's coroutines left uncaught on the main thread. */
    val crashes = CopyOnWriteArrayList<Throwable>()
    /**
     * The handler that was in place before the test, so after can put it back.
     */
    private var handler: Thread.UncaughtExceptionHandler? = null

    /**
     * A later call with the same key replaces the earlier reply; the delay holds back the headers,
     * so the whole reply arrives late.
     */
    fun reply(key: String, json: String, code: Int = 200, delayMs: Long = 0) {
        replies[key] = MockResponse.Builder().code(code).body(json).headersDelay(delayMs, TimeUnit.MILLISECONDS).build()
    }

    override fun before() {
        handler = Thread.currentThread().uncaughtExceptionHandler
        // Errors that escape onto this thread are collected rather than ending the test, and tests
        // check the list.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // In Kotlin's map +, later entries win, so a body field overrides a query field of
                // the same name, and method and path override both.
                val fields = form(request.url.encodedQuery) + form(request.body?.utf8()) +
                    mapOf("method" to request.method, "path" to request.url.encodedPath)
                requests += fields
                val key = "${request.method} ${request.url.encodedPath}"
                // The op-specific key is tried first, then the plain one, then a 404 with "{}"; a
                // POST /api/arcade with op=register matches "POST /api/arcade register" before
                // "POST /api/arcade".
                return replies["$key ${fields["op"]}"] ?: replies[key] ?: MockResponse(code = 404, body = "{}")
            }
        }
        server.start()
        // The trailing slash is trimmed so the app can append paths that begin with "/".
        System.setProperty("djarcade.api", server.url("/").toString().trimEnd('/'))
    }

    override fun after() {
        server.close()
        System.clearProperty("djarcade.api")
        Thread.currentThread().uncaughtExceptionHandler = handler
    }

    /**
     * Splits form-encoded text and decodes both sides; "a=1&b" gives a to "1" and b to "", and
     * null or empty input gives an empty map.
     */
    private fun form(raw: String?) = raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
        val pair = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, "UTF-8") }
        pair[0] to pair.getOrElse(1) { "" }
    }
}

/** Runs the main looper until [done] holds, while requests go to the site on other threads. */
fun waitFor(done: () -> Boolean) {
    // A ten-second wall-clock limit; past it, check throws IllegalStateException "timed out".
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Each round moves the main looper's clock 16 ms and runs what is due, so posted work and
        // delayed tasks make progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        // The sleep gives the server threads time to answer between rounds.
        Thread.sleep(10)
    }
}

/** The first view of [type] in the tree under [root]. */
fun <T : View> firstOf(root: View, type: Class<T>): T? = when {
    type.isInstance(root) -> type.cast(root)
    // Children are searched in order, depth first, and the first match ends the search.
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { firstOf(root.getChildAt(it), type) }
    else -> null
}
