// Stand-in for the app's backend server, which can't be had here: a small HTTP server on 127.0.0.1
// (port: system property backend.port, default 18923, the app's base_url) that answers the app's calls
// from JSON data files in dataDir (system property backend.data, default target/backend-data), seeded
// at start from stubs/host/data (system property backend.seed).
package stubs.backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Random
import java.util.UUID

object Backend {
    private val gson = Gson()
    private val random = Random()

    val port: Int = System.getProperty("backend.port")?.toInt() ?: 18923
    val dataDir = File(System.getProperty("backend.data") ?: "target/backend-data")
    private val seedDir = File(System.getProperty("backend.seed") ?: "stubs/host/data")

    /**
     * Starts the server once per JVM (seeding dataDir from the seed folder); later calls do nothing.
     * Returns the port. The server's threads are daemons, so it ends with the JVM.
     */
    @Synchronized
    fun start(): Int {
        if (System.getProperty("backend.running") != null) return port
        seedDir.copyRecursively(dataDir, overwrite = true)
        var failure: Exception? = null
        // Threads inherit daemon status, so the server's dispatcher thread made here is a daemon too.
        val starter = Thread {
            try {
                val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
                server.createContext("/") { exchange -> handle(exchange) }
                server.start()
            } catch (e: Exception) {
                failure = e
            }
        }
        starter.isDaemon = true
        starter.start()
        starter.join()
        failure?.let { throw it }
        System.setProperty("backend.running", port.toString())
        println("[backend] 服务已启动 http://127.0.0.1:$port/ 数据目录 ${dataDir.absolutePath}")
        return port
    }

    /** Text of a data file, e.g. "feedback.json". */
    fun read(name: String): String = synchronized(this) { File(dataDir, name).readText() }

    /** Replaces a data file, e.g. "config.json" with other version info. */
    fun write(name: String, text: String) = synchronized(this) { File(dataDir, name).writeText(text) }

    /** The SMS code kept for a phone, or null. */
    fun smsCode(phone: String): String? = json("sms.json").asJsonObject.get(phone)?.asString

    private fun json(name: String): JsonElement = gson.fromJson(read(name), JsonElement::class.java)

    private fun save(name: String, value: JsonElement) = write(name, gson.toJson(value))

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path.trimStart('/')
            val query = params(exchange.requestURI.rawQuery)
            val body = exchange.requestBody.bufferedReader().use { it.readText() }
            if (path.startsWith("page/")) {
                val page = File(dataDir, "pages/" + path.removePrefix("page/"))
                if (page.isFile) send(exchange, 200, page.readText(), "text/html; charset=utf-8")
                else send(exchange, 404, "", "text/plain")
                return
            }
            val answer = synchronized(this) {
                when (path) {
                    "agreement/list" -> ok(json("agreements.json"))
                    "feedback" -> feedback(body)
                    "config/get" -> config(body)
                    "sms/send" -> sendSms(query["phone"].orEmpty())
                    "user/login" -> login(query["phone"].orEmpty(), query["code"].orEmpty())
                    "account/keys" -> ok(json("keys.json"))
                    else -> fail(404, "接口不存在")
                }
            }
            send(exchange, 200, gson.toJson(answer), "application/json; charset=utf-8")
        } catch (e: Exception) {
            send(exchange, 500, gson.toJson(fail(500, "服务器错误: ${e.message}")), "application/json; charset=utf-8")
        }
    }

    private fun feedback(body: String): JsonObject {
        val request = gson.fromJson(body, JsonObject::class.java)
        val content = request.get("content")?.asString.orEmpty()
        val contact = request.get("contactInformation")?.asString.orEmpty()
        if (content.isBlank() || contact.isBlank()) return fail(400, "反馈内容或联系方式不能为空")
        val stored = json("feedback.json").asJsonArray
        request.addProperty("time", System.currentTimeMillis())
        stored.add(request)
        save("feedback.json", stored)
        return ok(gson.toJsonTree("感谢您的反馈，我们会尽快处理"))
    }

    private fun config(body: String): JsonObject {
        val key = gson.fromJson(body, JsonObject::class.java).get("configKey")?.asString.orEmpty()
        val entry = json("config.json").asJsonObject.get(key)?.asJsonObject ?: return fail(404, "配置不存在")
        val result = JsonObject()
        result.addProperty("configKey", key)
        result.add("configValue", entry.get("configValue"))
        result.add("status", entry.get("status"))
        return ok(result)
    }

    private fun sendSms(phone: String): JsonObject {
        if (!Regex("^1\\d{10}$").matches(phone)) return fail(400, "手机号码格式不正确")
        val code = String.format("%06d", random.nextInt(1000000))
        val codes = json("sms.json").asJsonObject
        codes.addProperty(phone, code)
        save("sms.json", codes)
        println("[backend] 短信验证码 $phone: $code")
        return ok(null)
    }

    private fun login(phone: String, code: String): JsonObject {
        val codes = json("sms.json").asJsonObject
        if (code.isEmpty() || codes.get(phone)?.asString != code) return fail(400, "验证码错误")
        codes.remove(phone)
        save("sms.json", codes)
        val token = UUID.randomUUID().toString()
        val users = json("users.json").asJsonObject
        users.addProperty(phone, token)
        save("users.json", users)
        val data = JsonObject()
        data.addProperty("token", token)
        return ok(data)
    }

    private fun ok(data: JsonElement?): JsonObject {
        val answer = JsonObject()
        answer.addProperty("code", 200)
        answer.addProperty("message", "成功")
        answer.add("data", data)
        return answer
    }

    private fun fail(code: Int, message: String): JsonObject {
        val answer = JsonObject()
        answer.addProperty("code", code)
        answer.addProperty("message", message)
        return answer
    }

    private fun params(raw: String?): Map<String, String> {
        if (raw.isNullOrEmpty()) return emptyMap()
        return raw.split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun send(exchange: HttpExchange, status: Int, text: String, type: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.set("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
        exchange.close()
    }
}
