/*
 * Runs KueOkHttp.instance against an in-process HttpServer that writes back the method, path,
 * query and Content-Type it received, followed by the body. Each test therefore reads what was
 * sent from the reply's data. Requests are built with a config block. With isSynch = true the call
 * returns the HttpResponse directly; otherwise it returns null and reports through setOnSuccess or
 * setOnError. The server binds a free loopback port and is stopped after every test, and
 * mergeConfigs is checked without any network.
 */
package com.lib.common.repository.http.okhttp

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import testing.AppTest
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The app's HTTP client against a server on 127.0.0.1 that echoes what it got; ConfigMerger's rules. */
class KueOkHttpTest : AppTest() {

    /** Replies "METHOD /path?query content-type" and the request body on the next line; /missing is a 404. */
    private val echo = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        // Handles every path; a missing Content-Type header appears as "null" in the reply.
        createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val reply = "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("Content-Type")}\n$body"
                .toByteArray()
            // The length comes from the reply bytes, so it is set before the body is written.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing") 404 else 200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        start()
    }
    private val base = "http://127.0.0.1:${echo.address.port}"
    private val http = KueOkHttp.instance

    @After
    fun stopEcho() = echo.stop(0)

    @Test
    fun syncGetSendsDataAsQueryAndPostSendsJsonOrFormBodies() {
        // data on a GET becomes the query, with spaces as %20, so "a b" gives q=a%20b. The JSON
        // Content-Type is sent even though the body is empty, hence the bare trailing newline.
        val get = http.get { url = "$base/find"; data = mapOf("q" to "a b", "n" to 2); isSynch = true }!!
        assertEquals(200, get.state)
        assertEquals("GET /find?q=a%20b&n=2 application/json; charset=utf-8\n", get.data)
        // body is posted as given, under the JSON Content-Type.
        val json = http.post { url = "$base/save"; body = """{"a":1}"""; isSynch = true }!!
        assertEquals("POST /save application/json; charset=utf-8\n{\"a\":1}", json.data)
        val form = http.post {
            url = "$base/form"
            // With the form Content-Type, data is form-encoded into the body and the header is
            // sent without a charset.
            headers = mapOf("Content-Type" to "application/x-www-form-urlencoded")
            data = mapOf("a" to 1, "b" to "x y")
            isSynch = true
        }!!
        assertEquals("POST /form application/x-www-form-urlencoded\na=1&b=x%20y", form.data)
        // A 404 still yields a response carrying the status, not null.
        assertEquals(404, http.get { url = "$base/missing"; isSynch = true }!!.state)
    }

    @Test
    fun postWithoutAContentTypeHeaderIsSentWithAnEmptyBody() {
        // Only the request line is checked; a header map without Content-Type must not stop the
        // post.
        val reply = http.post { url = "$base/bare"; headers = mapOf("A" to "1"); isSynch = true }!!
        assertEquals(200, reply.state)
        assertTrue(reply.data, reply.data.startsWith("POST /bare "))
    }

    @Test
    fun multipartPostSendsFieldsAndFiles() {
        val reply = http.post {
            url = "$base/upload"
            headers = mapOf("Content-Type" to "multipart/form-data")
            // A ByteFile value becomes a file part with its file name; other values become plain
            // fields.
            data = mapOf("name" to "n1", "file" to ByteFile("a.txt", "hello".toByteArray()))
            isSynch = true
        }!!.data
        assertTrue(reply, reply.startsWith("POST /upload multipart/form-data; boundary="))
        // The field part carries its own Content-Length, 2 for "n1", and CRLF line endings.
        assertTrue(reply, reply.contains("name=\"name\"\r\nContent-Length: 2\r\n\r\nn1\r\n"))
        assertTrue(reply, reply.contains("name=\"file\"; filename=\"a.txt\""))
        assertTrue(reply, reply.contains("\r\n\r\nhello\r\n"))
    }

    @Test
    fun asyncCallsReportOnSuccessOrOnError() {
        // One count for each callback, so the wait ends only when both have fired.
        val done = CountDownLatch(2)
        var reply: HttpResponse? = null
        var error: Throwable? = null
        // An async call returns null at once; its reply comes later to setOnSuccess.
        assertNull(http.post { url = "$base/later"; body = "{}"; setOnSuccess { reply = it; done.countDown() } })
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // connection is refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        http.get { url = "http://127.0.0.1:$closedPort/x"; setOnError { error = it; done.countDown() } }
        // Waits up to 10 seconds for both callbacks.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertEquals("POST /later application/json; charset=utf-8\n{}", reply!!.data)
        assertTrue(error is java.io.IOException)
    }

    @Test
    fun aFailingSyncCallGivesNullAndReportsTheError() {
        var error: Throwable? = null
        val closedPort = ServerSocket(0).use { it.localPort }
        // A sync call that fails returns null and hands the IOException to setOnError.
        assertNull(http.get { url = "http://127.0.0.1:$closedPort/x"; isSynch = true; setOnError { error = it } })
        assertTrue(error is java.io.IOException)
    }

    @Test
    fun mergeConfigsRules() {
        val defaults = RequestConfig(baseUrl = "http://h/api", timeout = 0, headers = mapOf("Content-Type" to "json", "A" to "1"))
        // The merged config takes the defaults' baseUrl and GET, and a timeout of 30000 where the
        // defaults give 0 and the request gives none. Headers are joined, and the defaults' value
        // wins on a shared key, so Content-Type stays json.
        val merged = mergeConfigs(defaults, RequestConfig(url = "/x", headers = mapOf("Content-Type" to "form", "B" to "2")))
        assertEquals("http://h/api", merged.baseUrl)
        assertEquals("/x", merged.url)
        assertEquals("GET", merged.method)
        assertEquals(30000L, merged.timeout)
        assertEquals(mapOf("Content-Type" to "json", "A" to "1", "B" to "2"), merged.headers)
        // Values the request sets itself (baseUrl, POST and timeout 5) override the defaults.
        val own = mergeConfigs(defaults, RequestConfig(baseUrl = "http://o", method = "POST", timeout = 5))
        assertEquals(listOf("http://o", "POST", 5L), listOf(own.baseUrl, own.method, own.timeout))
    }
}
