package com.telsatro.record

import java.io.File
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts stubs/server/Server.java once per JVM on a free loopback port and points the app's three
 * base-URL settings at it. The codes the server prints in place of SMS are kept per phone.
 */
object StubServer {
    private val codes = ConcurrentHashMap<String, Int>()

    fun start() {
        if (System.getProperty("record.sub.url") != null) return
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/server/Server.java", "$port"
        ).redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val ready = CountDownLatch(1)
        Thread {
            process.inputStream.bufferedReader().forEachLine { line ->
                if (line.startsWith("listening on")) ready.countDown()
                Regex("code for (\\S+): (\\d+)").find(line)?.let { codes[it.groupValues[1]] = it.groupValues[2].toInt() }
            }
        }.apply { isDaemon = true }.start()
        check(ready.await(60, TimeUnit.SECONDS)) { "stub server did not start" }
        System.setProperty("record.sub.url", "http://127.0.0.1:$port/api/v1/")
        System.setProperty("record.app.url", "http://127.0.0.1:$port/")
        System.setProperty("record.video.url", "http://127.0.0.1:$port/")
    }

    /** The last code the server sent to phone; waits briefly for its log line. */
    fun codeFor(phone: String): Int {
        repeat(50) {
            codes[phone]?.let { return it }
            Thread.sleep(100)
        }
        error("no code for $phone")
    }
}
