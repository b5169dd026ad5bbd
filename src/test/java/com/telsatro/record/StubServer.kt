package com.telsatro.record

import java.io.File
import java.net.ServerSocket

/**
 * Starts stubs/server/Server.java once per JVM on a free loopback port and points the app's three
 * base-URL settings at it. Its log (target/stub-server.log) holds the codes it sends in place of
 * SMS; a file, because Robolectric gives each sandbox its own copy of this object.
 */
object StubServer {
    private val log = File("target/stub-server.log")

    fun start() {
        if (System.getProperty("record.sub.url") != null) return
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path, "stubs/server/Server.java", "$port"
        ).redirectErrorStream(true).redirectOutput(log).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        poll { log.readText().contains("listening on $port") }
        System.setProperty("record.sub.url", "http://127.0.0.1:$port/api/v1/")
        System.setProperty("record.app.url", "http://127.0.0.1:$port/")
        System.setProperty("record.video.url", "http://127.0.0.1:$port/")
    }

    /** The last code the server sent to phone. */
    fun codeFor(phone: String): Int {
        var code: Int? = null
        poll {
            code = Regex("code for $phone: (\\d+)").findAll(log.readText()).lastOrNull()?.groupValues?.get(1)?.toInt()
            code != null
        }
        return code!!
    }

    private fun poll(condition: () -> Boolean) {
        repeat(600) {
            if (condition()) return
            Thread.sleep(100)
        }
        error("stub server: timed out")
    }
}
