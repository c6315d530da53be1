// Stand-in for the app's backend, for tests: NOT the real server (Constant.BASE_URL), which can't
// be had. A small HTTP server on 127.0.0.1 that answers the 37 calls of RequestInterface the way
// the app's screens read them, keeps what they send, and serves its own media and pages.
//   val stub = BackendStub(); val url = stub.start()     // "http://127.0.0.1:PORT/"
//   System.setProperty(RequestInterface.BASE_URL_SETTING, url)  // "essentials.baseUrl"
//   ... stub.user(email), stub.chatMessages(email), ...; stub.shutdown()
package com.callevex.essentials.stub

import com.callevex.essentials.stub.BackendState.Companion.arr
import com.callevex.essentials.stub.BackendState.Companion.obj
import com.callevex.essentials.stub.BackendState.Companion.pick
import com.callevex.essentials.stub.BackendState.Companion.s
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class BackendStub(private val dataFile: File = File("stubs/backend/backend-data.json")) {

    private val server = MockWebServer()
    private lateinit var state: BackendState
    private val lock = Any()

    /** Starts on a free port of 127.0.0.1 and answers the base URL, ending in "/". */
    fun start(): String {
        Logger.getLogger(MockWebServer::class.java.name).level = Level.WARNING   // no line per request
        server.setDispatcher(object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(lock) { answer(request) }
        })
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val url = "http://127.0.0.1:${server.port}/"
        synchronized(lock) { state = BackendState(dataFile.readText().replace("{base}", url), url) }
        return url
    }

    fun shutdown() = server.shutdown()

    // ---- read-only accessors for tests (copies) and the one test-side action ----
    fun user(email: String): User? = synchronized(lock) { state.byEmail(email)?.copy() }
    fun contactMessages(): List<ContactMessage> = synchronized(lock) { state.contacts.toList() }
    /** Oldest first. */
    fun chatMessages(email: String): List<ChatMessage> = perUser(email) { state.chats[it]?.toList() } ?: emptyList()
    /** Oldest first. */
    fun notifications(email: String): List<NotificationRecord> = perUser(email) { id -> state.notifications[id]?.map { it.copy() } } ?: emptyList()
    /** The let's-play answers ({question id: answer}) the user sent last. */
    fun answers(email: String): Map<String, String> = perUser(email) { state.answers[it] } ?: emptyMap()
    fun dailyAnswers(email: String): Map<String, String> = perUser(email) { state.dailyAnswers[it] } ?: emptyMap()
    fun testResults(email: String): List<TestResult> = perUser(email) { state.tests[it]?.values?.toList() } ?: emptyList()
    fun workoutRecords(): List<WorkoutRecord> = synchronized(lock) { state.workouts.toList() }
    /** The only way a pack becomes purchased: test code records it. */
    fun recordPurchase(email: String, packId: String) = synchronized(lock) {
        val u = requireNotNull(state.byEmail(email)) { "no user $email" }
        require(pack(packId) != null) { "no extra-exercise pack $packId" }
        state.purchases.getOrPut(u.id) { mutableSetOf() } += packId
    }

    private fun <T> perUser(email: String, f: (String) -> T?): T? = synchronized(lock) { state.byEmail(email)?.let { f(it.id) } }

    // ---- HTTP ----
    private class Req(private val query: okhttp3.HttpUrl, val json: JsonObject?,
                      private val fields: Map<String, String>, val files: Map<String, Upload>) {
        fun p(name: String): String? = query.queryParameter(name)
            ?: json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString ?: fields[name]
        fun t(name: String) = p(name)?.trim().orEmpty()
        fun has(name: String) = p(name) != null
    }

    private class Upload(val filename: String, val contentType: String, val bytes: ByteArray)

    private fun answer(r: RecordedRequest): MockResponse {
        val url = r.requestUrl
        val path = url.encodedPath().trim('/')
        val method = r.method ?: "GET"
        if (method == "GET") {
            when (path.substringBefore('/')) {
                "media" -> return media(path.substringAfter('/'))
                "pages" -> return page(path.substringAfter('/').removeSuffix(".html"))
                "uploads" -> return state.uploads[path.substringAfter('/')]
                    ?.let { (type, bytes) -> MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes)) }
                    ?: notFound()
            }
        }
        val handler = routes["$method $path"]
            ?: return if (routes.keys.any { it.endsWith(" $path") }) json(env("405", false, "Method not allowed"), 405) else notFound()
        val body = r.body.readByteArray()
        val type = r.getHeader("Content-Type").orEmpty()
        var jsonBody: JsonObject? = null
        var fields = emptyMap<String, String>()
        var files = emptyMap<String, Upload>()
        try {
            when {
                type.startsWith("application/json") -> jsonBody = JsonParser.parseString(String(body, Charsets.UTF_8)).asJsonObject
                type.startsWith("application/x-www-form-urlencoded") -> fields = form(String(body, Charsets.UTF_8))
                type.startsWith("multipart/form-data") -> multipart(body, type).let { fields = it.first; files = it.second }
            }
        } catch (e: Exception) {
            return json(env("400", true, "The request could not be read."))
        }
        return try {
            json(handler(Req(url, jsonBody, fields, files)))
        } catch (e: RuntimeException) {                     // a body of the wrong shape: fail visibly
            json(env("500", true, "Server error: $e"), 500)
        }
    }

    private fun json(o: JsonObject, code: Int = 200) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(o.toString())

    private fun notFound() = json(env("404", false, "Not found"), 404)

    /** The envelope every model reads: status, show, message (always a string), then data and extras. */
    private fun env(status: String, show: Boolean, message: String, data: Any? = null, vararg extra: Pair<String, Any?>): JsonObject {
        val o = obj("status" to status, "show" to show.toString(), "message" to message, *extra)
        if (data != null) o.add("data", BackendState.el(data))
        return o
    }

    private fun ok(data: Any? = null, message: String = "", vararg extra: Pair<String, Any?>) =
        env("200", message.isNotEmpty(), message, data, *extra)

    private fun refuse(message: String, status: String = "400") = env(status, true, message)

    /** The api_token checks every token call makes: 401 unknown, 403 blocked, 498 unpaid where paid content. */
    private fun withUser(r: Req, paidContent: Boolean, f: (User) -> JsonObject): JsonObject {
        val token = r.t("api_token")
        val u = if (token.isEmpty()) null else state.byToken(token)
        return when {
            u == null -> refuse("Your session has expired. Please log in again.", "401")
            u.blocked -> refuse("Your account has been blocked. Please contact support.", "403")
            paidContent && !u.paid -> refuse("Your subscription has lapsed. Please renew your plan to continue.", "498")
            else -> f(u)
        }
    }

    /** Paid content that first wants today's daily questions answered (the screens go there on "307"). */
    private fun withDaily(r: Req, f: (User) -> JsonObject) = withUser(r, true) { u ->
        if (state.dailyAnsweredOn[u.id] != LocalDate.now()) refuse("Please answer today's daily questions first.", "307") else f(u)
    }

    private val routes: Map<String, (Req) -> JsonObject> = mapOf(
        "GET configs" to { _ -> ok(state.content("configs")) },
        "GET subscription" to { _ -> ok(arr(state.data, "plans")) },
        "GET testimonials" to { _ -> ok(arr(state.data, "testimonials")) },
        "POST register" to ::register,
        "POST login" to ::login,
        "GET profile" to { r -> withUser(r, false) { ok(state.userJson(it)) } },
        "POST profile" to ::updateProfile,
        "POST change-password" to { r ->
            withUser(r, false) { u ->
                when {
                    r.p("current_password") != u.password -> refuse("Your current password is incorrect.")
                    r.t("new_password").isEmpty() -> refuse("Please enter a new password.")
                    else -> { u.password = r.p("new_password")!!; u.updatedAt = BackendState.now(); ok(message = "Your password has been changed.") }
                }
            }
        },
        "POST forgot-password" to { r ->
            if (state.byEmail(r.t("email")) == null) refuse("No account is registered with this e-mail address.", "404")
            else ok(message = "We have sent password reset instructions to ${r.t("email")}.")
        },
        "POST contact-us" to { r ->
            val missing = listOf("name", "email", "mobile", "message").filter { r.t(it).isEmpty() }
            if (missing.isNotEmpty()) refuse("Please fill in: " + missing.joinToString(", ") + ".")
            else {
                state.contacts += ContactMessage(r.t("name"), r.t("email"), r.t("mobile"), r.t("message"), BackendState.now())
                ok(message = "Thank you, your message has been sent. We will get back to you soon.")
            }
        },
        "GET chats" to { r ->
            withUser(r, false) { u ->
                // no page size asked for: the whole conversation
                val size = r.t("page_size").toIntOrNull()?.takeIf { it > 0 }
                val page = r.t("page_number").toIntOrNull()?.coerceAtLeast(0) ?: 0
                val all = state.chats[u.id].orEmpty().asReversed()
                val items = if (size == null) all else all.drop(page * size).take(size)
                ok(items.map { obj("align" to if (it.fromUser) "right" else "left", "message" to it.message, "time" to it.time) })
            }
        },
        "POST chats/send" to { r ->
            withUser(r, false) { u ->
                if (r.t("message").isEmpty()) refuse("Please enter a message.")
                else {
                    state.chats.getOrPut(u.id) { mutableListOf() } +=
                        ChatMessage(true, r.p("message")!!.trim(), LocalDateTime.now().format(BackendState.CHAT_TIME))
                    ok(message = "")
                }
            }
        },
        "GET notification" to { r ->
            withUser(r, false) { u ->
                val size = r.t("page_size").toIntOrNull()?.takeIf { it > 0 } ?: 10
                val page = r.t("page_number").toIntOrNull()?.coerceAtLeast(0) ?: 0
                ok(state.notifications[u.id].orEmpty().asReversed().drop(page * size).take(size).map {
                    obj("id" to it.id, "title" to it.title, "description" to it.description, "created_at" to it.createdAt,
                        "is_read" to if (it.read) "1" else "0", "notification_type" to it.type)
                })
            }
        },
        "POST notification/read" to { r ->
            withUser(r, false) { u ->
                val n = state.notifications[u.id]?.firstOrNull { it.id == r.t("notification_id") }
                if (n == null) refuse("Notification not found.", "404") else { n.read = true; ok() }
            }
        },
        "POST questions" to { r -> withUser(r, true) { ok(state.content("questions")) } },
        "POST question/answer" to { r ->
            withUser(r, true) { u ->
                val a = r.json?.get("answers")?.takeIf { it.isJsonObject }?.asJsonObject
                val ranges = arr(state.content("questions"), "range").map { s(it.asJsonObject, "id") }
                val given = a?.entrySet()?.associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }.orEmpty()
                when {
                    ranges.any { given[it].isNullOrBlank() } -> refuse("Please answer every question.")
                    ranges.any { given[it]!!.trim().toIntOrNull() !in 0..10 } -> refuse("Each answer must be a number from 0 to 10.")
                    else -> { state.answers[u.id] = given; u.profileCompleted = true; ok(message = "Thank you! Your profile is complete.") }
                }
            }
        },
        "GET daily-question" to { r ->
            withUser(r, true) {
                val d = state.content("daily_questions")
                ok(arr(d, "questions"), "", "heading" to s(d, "heading"))
            }
        },
        "POST daily-question/answer" to { r ->
            withUser(r, true) { u ->
                val a = r.json?.get("answers")?.takeIf { it.isJsonObject }?.asJsonObject
                val ids = arr(state.content("daily_questions"), "questions").map { s(it.asJsonObject, "id") }
                val given = a?.entrySet()?.associate { (k, v) -> k to (if (v.isJsonPrimitive) v.asString else v.toString()) }.orEmpty()
                if (ids.any { given[it].isNullOrBlank() }) refuse("Please answer every question.")
                else {
                    state.dailyAnswers[u.id] = given; state.dailyAnsweredOn[u.id] = LocalDate.now()
                    ok(message = "Thanks for answering today's questions.")
                }
            }
        },
        "GET testing" to { r ->
            withUser(r, true) { u ->
                ok(arr(state.data, "tests").map {
                    val t = it.asJsonObject
                    val saved = state.tests[u.id]?.get(s(t, "id"))
                    obj("id" to s(t, "id"), "name" to s(t, "name"), "description" to s(t, "description"),
                        "distance" to saved?.distance, "time" to saved?.time, "reps" to saved?.reps)
                })
            }
        },
        "POST testing" to { r ->
            withUser(r, true) { u ->
                val known = arr(state.data, "tests").map { s(it.asJsonObject, "id") }
                val rows = r.json?.get("testing")?.takeIf { it.isJsonArray }?.asJsonArray?.map { it.asJsonObject }
                when {
                    rows == null || rows.isEmpty() -> refuse("There are no test results to save.")
                    rows.any { s(it, "test_id") !in known } -> refuse("Unknown test.")
                    else -> {
                        val mine = state.tests.getOrPut(u.id) { mutableMapOf() }
                        rows.forEach { mine[s(it, "test_id")] = TestResult(s(it, "test_id"), s(it, "distance"), s(it, "time"), s(it, "reps")) }
                        ok(message = "Your test results have been saved.")
                    }
                }
            }
        },
        "POST workout" to { r -> workout(r, "program", "program_id") },
        "POST workout/exercise" to { r -> workout(r, "exercise", "exercise_id") },
        "GET fitness" to { r -> withDaily(r) { ok(arr(state.data, "fitness")) } },
        "GET fitness/detail" to { r ->
            withUser(r, true) {
                arr(state.data, "fitness_details").map { it.asJsonObject }
                    .firstOrNull { s(it, "week") == r.t("week") && s(it, "ages") == r.t("ages") }
                    ?.let { ok(pick(it, "id", "week", "session_detail")) } ?: refuse("No sessions found for this week.", "404")
            }
        },
        "GET program" to { r ->
            withDaily(r) { state.content("programs").getAsJsonArray(r.t("type"))?.let { ok(it) } ?: refuse("Unknown program type.", "404") }
        },
        "GET program-detail" to { r ->
            withUser(r, true) {
                arr(state.data, "program_details").map { it.asJsonObject }
                    .firstOrNull { s(it, "type") == r.t("type") && s(it, "week") == r.t("week") && s(it, "ages") == r.t("ages") }
                    ?.let { ok(detail(it, s(it, "ages"), true, s(it, "minutes"), "", "")) } ?: refuse("Program not found.", "404")
            }
        },
        "GET program-video" to { r -> withUser(r, true) { video(r.t("video_id"))?.let { ok(it) } ?: refuse("Video not found.", "404") } },
        "GET extra-exercises" to { r ->
            withUser(r, true) { u ->
                val (bought, other) = arr(state.data, "extra_exercises").map { it.asJsonObject }
                    .partition { s(it, "id") in state.purchases[u.id].orEmpty() }
                ok(obj("purchase" to bought.map { pick(it, "id", "name", "image") }, "other" to other.map { pick(it, "id", "name", "image") }))
            }
        },
        "GET extra-exercises/detail" to { r ->
            withUser(r, true) { u ->
                pack(r.t("exercise_id"))?.let { p ->
                    val bought = s(p, "id") in state.purchases[u.id].orEmpty()
                    val msg = if (bought) "" else "Unlock \"${s(p, "name")}\" for $${s(p, "price")} in the shop."
                    ok(detail(p, s(p, "age"), bought, s(p, "workout_minutes"), msg, state.baseUrl + "pages/shop.html"))
                } ?: refuse("Extra exercise not found.", "404")
            }
        },
        "GET extra-exercises/video" to { r ->
            withUser(r, true) { u ->
                val id = r.t("video_id")
                val packs = arr(state.data, "extra_exercises").map { it.asJsonObject }.filter { p -> arr(p, "videos").any { it.asString == id } }
                when {
                    packs.isEmpty() -> refuse("Video not found.", "404")
                    packs.none { s(it, "id") in state.purchases[u.id].orEmpty() } -> refuse("Purchase this pack to watch its videos.", "402")
                    else -> ok(video(id))
                }
            }
        },
        "GET mindset" to { r -> withUser(r, true) { ok(arr(state.data, "mindset").map { pick(it.asJsonObject, "name", "slug", "detail", "front_image", "page_image") }) } },
        "GET mindset/detail" to { r ->
            withUser(r, true) {
                arr(state.data, "mindset").map { it.asJsonObject }.firstOrNull { s(it, "slug") == r.t("slug") }
                    ?.let { ok(pick(it, "name", "page_image", "detail", "video", "pdf", "audio")) } ?: refuse("Not found.", "404")
            }
        },
        "GET recovery" to { r -> withUser(r, true) { ok(arr(state.data, "recovery").map { pick(it.asJsonObject, "name", "slug", "detail", "front_image", "page_image") }) } },
        "GET nutrition" to { r -> withUser(r, true) { ok(arr(state.data, "nutrition")) } },
        "GET nutrition/drink" to { r ->
            withUser(r, true) { val d = state.content("drink"); ok(null, "", "pdf" to s(d, "pdf"), "shop_url" to s(d, "shop_url")) }
        },
        "GET nutrition/food" to { r ->
            withUser(r, true) {
                val foods = state.content("foods")
                ok(arr(state.data, "food_weeks").map { w ->
                    val week = w.asJsonObject
                    obj("name" to s(week, "name"), "date" to s(week, "date"), "day_list" to arr(week, "day_list").map { d ->
                        val day = d.asJsonObject
                        obj("name" to s(day, "name"), "food" to arr(day, "food").map { id ->
                            obj("id" to id.asString) .apply { pick(foods.getAsJsonObject(id.asString), "image", "name", "dish_name").entrySet().forEach { (k, v) -> add(k, v) } }
                        })
                    })
                })
            }
        },
        "GET nutrition/food/detail" to { r ->
            withUser(r, true) {
                state.content("foods").getAsJsonObject(r.t("food_id"))?.let {
                    ok(pick(it, "name", "dish_name", "description", "time", "service", "recetario", "image", "routine", "ingredients", "method"))
                } ?: refuse("Recipe not found.", "404")
            }
        },
    )

    private fun register(r: Req): JsonObject {
        val missing = listOf("name", "email", "mobile", "password", "birth_date").filter { r.t(it).isEmpty() }
        return when {
            missing.isNotEmpty() -> refuse("Please fill in: " + missing.joinToString(", ") + ".")
            !EMAIL.matches(r.t("email")) -> refuse("Please enter a valid e-mail address.")
            state.byEmail(r.t("email")) != null -> refuse("An account with this e-mail address already exists.", "409")
            state.plan(r.t("subscription_id")) == null -> refuse("Please choose a subscription plan.")
            else -> {
                val u = state.register(r.t("name"), r.t("email"), r.t("mobile"), r.p("password")!!, r.t("birth_date"), r.t("number"),
                    r.t("subscription_id"), r.t("stirpe_token"), r.t("device_type"), r.t("device_token"))
                ok(state.userJson(u), if (u.paid) "Welcome! Your account has been created." else "Your account has been created, but no payment was received.")
            }
        }
    }

    private fun login(r: Req): JsonObject {
        val u = state.byEmail(r.t("email"))
        return when {
            r.t("email").isEmpty() || r.p("password").isNullOrEmpty() -> refuse("Please enter your e-mail and password.")
            u == null || u.password != r.p("password") -> refuse("The e-mail or password is incorrect.")
            else -> {
                u.deviceType = r.t("device_type"); u.deviceToken = r.t("device_token"); u.lastLogin = BackendState.now()
                ok(state.userJson(u))
            }
        }
    }

    private fun updateProfile(r: Req): JsonObject = withUser(r, false) { u ->
        val email = if (r.has("email")) r.t("email").lowercase() else u.email
        val other = state.byEmail(email)
        when {
            r.has("name") && r.t("name").isEmpty() -> refuse("Please enter your name.")
            !EMAIL.matches(email) -> refuse("Please enter a valid e-mail address.")
            other != null && other.id != u.id -> refuse("An account with this e-mail address already exists.", "409")
            else -> {
                fun set(key: String, to: (String) -> Unit) { if (r.has(key)) to(r.t(key)) }
                set("name") { u.name = it }; u.email = email; set("mobile") { u.mobile = it }
                set("birth_date") { u.birthDate = it }; set("position") { u.position = it }; set("team") { u.team = it }
                set("height") { u.height = it }; set("starting_height") { u.startingHeight = it }
                set("current_weight") { u.currentWeight = it }; set("goal_weight") { u.goalWeight = it }
                r.files["image"]?.takeIf { it.bytes.isNotEmpty() && it.filename.isNotEmpty() }?.let { f ->
                    val png = f.bytes.size > 4 && f.bytes[1] == 'P'.code.toByte() && f.bytes[2] == 'N'.code.toByte()
                    val name = "profile-${u.id}-${state.uploads.size + 1}." + if (png) "png" else "jpg"
                    state.uploads[name] = (if (png) "image/png" else "image/jpeg") to f.bytes
                    u.profile = state.baseUrl + "uploads/" + name
                }
                u.updatedAt = BackendState.now()
                ok(state.userJson(u), "Your profile has been updated.")
            }
        }
    }

    private fun workout(r: Req, kind: String, idKey: String): JsonObject = withUser(r, false) { u ->
        val status = r.t("status")
        when {
            r.t(idKey).isEmpty() -> refuse("Which workout is this?")
            status != "1" && status != "2" -> refuse("Unknown workout status.")
            else -> {
                state.workouts += WorkoutRecord(u.email, kind, r.t(idKey), r.t("ages"), r.t("reason"), status, BackendState.now())
                ok(message = if (status == "1") "Great work! Your workout has been saved." else "Thanks for your feedback.")
            }
        }
    }

    private fun pack(id: String) = arr(state.data, "extra_exercises").map { it.asJsonObject }.firstOrNull { s(it, "id") == id }

    /** The ProgramDetailsData shape from a program-detail or extra-exercise record, with its equipment and videos expanded. */
    private fun detail(d: JsonObject, age: String, purchased: Boolean, minutes: String, message: String, redirect: String): JsonObject {
        val equipment = state.content("equipment")
        val videos = state.content("videos")
        val image = s(d, "image").ifEmpty { state.baseUrl + "media/program-${s(d, "id")}.png" }
        return obj(
            "id" to s(d, "id"), "name" to s(d, "name"), "thumbnail_image" to image, "timeline_image" to image,
            "brief_description" to s(d, "brief_description"), "workout_detail_1" to s(d, "workout_detail_1"),
            "workout_detail_2" to s(d, "workout_detail_2"), "minutes" to minutes, "workout_minutes" to minutes, "age" to age,
            "redirect_url" to redirect, "is_purchase" to purchased.toString(), "purchase_message" to message,
            "equipment" to arr(d, "equipment").map { pick(equipment.getAsJsonObject(it.asString), "name", "icon", "is_equipment") },
            "video" to arr(d, "videos").map {
                val v = videos.getAsJsonObject(it.asString)
                obj("id" to it.asString, "age" to age, "name" to s(v, "name"), "video" to "${state.baseUrl}media/video-${it.asString}.mp4",
                    "video_image" to "${state.baseUrl}media/video-${it.asString}.png", "is_play" to purchased.toString(),
                    "is_parent" to s(v, "is_parent"), "reps" to s(v, "reps"))
            },
        )
    }

    /** The ProgramVideoData shape; videos without details (is_parent "0") have none. */
    private fun video(id: String): JsonObject? = state.content("videos").getAsJsonObject(id)
        ?.takeIf { s(it, "is_parent") != "0" }
        ?.let { v ->
            pick(v, "name", "sets", "reps", "tempo", "time", "rest", "comments").apply {
                addProperty("id", id); addProperty("video", "${state.baseUrl}media/video-$id.mp4")
            }
        }

    // ---- request bodies ----
    private fun form(body: String): Map<String, String> = body.split('&').filter { it.isNotEmpty() }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
    }

    private fun multipart(body: ByteArray, type: String): Pair<Map<String, String>, Map<String, Upload>> {
        val boundary = Regex("boundary=\"?([^\";]+)\"?").find(type)?.groupValues?.get(1) ?: error("no boundary")
        val delimiter = "--$boundary".toByteArray()
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, Upload>()
        var at = indexOf(body, delimiter, 0)
        while (at >= 0) {
            val start = at + delimiter.size
            if (start + 1 < body.size && body[start] == '-'.code.toByte() && body[start + 1] == '-'.code.toByte()) break
            val next = indexOf(body, delimiter, start)
            if (next < 0) break
            val part = body.copyOfRange(start + 2, next - 2)            // without the CRLFs around it
            val split = indexOf(part, "\r\n\r\n".toByteArray(), 0)
            val headers = String(part, 0, maxOf(split, 0), Charsets.UTF_8)
            val content = if (split < 0) ByteArray(0) else part.copyOfRange(split + 4, part.size)
            val name = Regex("""[;\s]name="([^"]*)"""").find(headers)?.groupValues?.get(1)
            val filename = Regex("""filename="([^"]*)"""").find(headers)?.groupValues?.get(1)
            if (name != null) {
                if (filename != null) files[name] = Upload(filename, Regex("(?i)content-type:\\s*(\\S+)").find(headers)?.groupValues?.get(1).orEmpty(), content)
                else fields[name] = String(content, Charsets.UTF_8)
            }
            at = next
        }
        return fields to files
    }

    private fun indexOf(hay: ByteArray, needle: ByteArray, from: Int): Int {
        outer@ for (i in from..hay.size - needle.size) {
            for (j in needle.indices) if (hay[i + j] != needle[j]) continue@outer
            return i
        }
        return -1
    }

    // ---- media and pages, made on request ----
    private fun media(name: String): MockResponse {
        val ext = name.substringAfterLast('.', "").lowercase()
        val bytes: ByteArray = when (ext) {
            "png" -> png(name)
            "pdf" -> pdf(name.substringBeforeLast('.'))
            "wav" -> wav()
            "mp4" -> mp4()
            else -> return notFound()
        }
        val type = mapOf("png" to "image/png", "pdf" to "application/pdf", "wav" to "audio/wav", "mp4" to "video/mp4")[ext]!!
        return MockResponse().setHeader("Content-Type", type).setBody(Buffer().write(bytes))
    }

    private fun page(name: String): MockResponse {
        val p = state.data.getAsJsonObject("pages").getAsJsonObject(name) ?: return notFound()
        val html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${s(p, "title")}</title></head>" +
            "<body><h1>${s(p, "title")}</h1>${s(p, "body")}</body></html>"
        return MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html)
    }

    /** A 96x96 PNG in a colour taken from the name, with a lighter band across it (written by hand, no AWT). */
    private fun png(name: String): ByteArray {
        val h = name.hashCode()
        val rgb = intArrayOf(60 + (h and 0x7f), 60 + (h shr 8 and 0x7f), 60 + (h shr 16 and 0x7f))
        val raw = ByteArrayOutputStream()
        for (y in 0 until 96) {
            raw.write(0)                                                   // filter: none
            for (x in 0 until 96) rgb.forEach { raw.write(if (y in 36..59) minOf(255, it + 70) else it) }
        }
        val out = ByteArrayOutputStream().apply { write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10)) }
        fun chunk(type: String, data: ByteArray) {
            val crc = CRC32().apply { update(type.toByteArray()); update(data) }
            out.write(ByteBuffer.allocate(4).putInt(data.size).array()); out.write(type.toByteArray()); out.write(data)
            out.write(ByteBuffer.allocate(4).putInt(crc.value.toInt()).array())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(96).putInt(96).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", ByteArrayOutputStream().also { DeflaterOutputStream(it).use { z -> z.write(raw.toByteArray()) } }.toByteArray())
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    /** A one-page PDF with the title on it. */
    private fun pdf(title: String): ByteArray {
        val text = "BT /F1 24 Tf 72 720 Td (${title.replace(Regex("[()\\\\]"), "")}) Tj ET"
        val objects = listOf(
            "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length ${text.length} >>\nstream\n$text\nendstream", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        )
        val out = StringBuilder("%PDF-1.4\n")
        val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = out.length
        out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
        out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        return out.toString().toByteArray(Charsets.US_ASCII)
    }

    /** Half a second of a 440 Hz tone, 8 kHz 16-bit mono. */
    private fun wav(): ByteArray {
        val samples = 4000
        val b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
            .putInt(8000).putInt(16000).putShort(2).putShort(16).put("data".toByteArray()).putInt(samples * 2)
        for (i in 0 until samples) b.putShort((Math.sin(2 * Math.PI * 440 * i / 8000) * 8000).toInt().toShort())
        return b.array()
    }

    /** Only an MP4 file-type box: the right type for a URL, not a playable video. */
    private fun mp4(): ByteArray = ByteBuffer.allocate(24).put(byteArrayOf(0, 0, 0, 24)).put("ftypisom".toByteArray())
        .putInt(512).put("isommp41".toByteArray()).array()

    private companion object {
        val EMAIL = Regex("^[\\w.-]+@([\\w-]+\\.)+[A-Za-z]{2,4}$")
    }
}

/** Runs the stand-in alone (README): it answers until the process is stopped. */
fun main() {
    println("Backend stand-in at " + BackendStub().start())
    Thread.currentThread().join()
}
