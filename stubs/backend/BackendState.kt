// Stand-in for the app's backend, for tests: NOT the real server (Constant.BASE_URL).
// This file holds the stand-in's state (accounts, messages, answers, records) and its content,
// loaded from stubs/backend/backend-data.json. BackendStub.kt serves it over HTTP.
package com.callevex.essentials.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.Period
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.UUID

/** A stored account. Accessors hand out copies, so changing one changes nothing in the stub. */
data class User(
    var id: String, var name: String, var email: String, var password: String, var mobile: String,
    var apiToken: String, var birthDate: String, var profile: String, var position: String,
    var team: String, var height: String, var startingHeight: String, var currentWeight: String,
    var goalWeight: String, var subscriptionId: String, var playNumber: String,
    /** True only when registration carried a Stripe token ("tok_..."); never read from the data file. */
    val paid: Boolean,
    val blocked: Boolean, var profileCompleted: Boolean, var deviceType: String, var deviceToken: String,
    var createdAt: String, var updatedAt: String, var lastLogin: String,
)

/** One chat line: fromUser true for the user's own ("right"), false for the coach's ("left"). */
data class ChatMessage(val fromUser: Boolean, val message: String, val time: String)

/** type "1" plain, "2" chat. */
data class NotificationRecord(
    val id: String, val title: String, val description: String, val createdAt: String,
    var read: Boolean, val type: String,
)

data class ContactMessage(val name: String, val email: String, val mobile: String, val message: String, val time: String)

data class TestResult(val testId: String, val distance: String, val time: String, val reps: String)

/** kind "program" (workout) or "exercise" (workout/exercise); status "1" completed, "2" quit. */
data class WorkoutRecord(
    val email: String, val kind: String, val id: String, val ages: String,
    val reason: String, val status: String, val time: String,
)

internal class BackendState(dataText: String, val baseUrl: String) {
    val data: JsonObject = JsonParser.parseString(dataText).asJsonObject
    val users = mutableListOf<User>()
    val chats = mutableMapOf<String, MutableList<ChatMessage>>()                 // by user id
    val notifications = mutableMapOf<String, MutableList<NotificationRecord>>()  // by user id, oldest first
    val answers = mutableMapOf<String, Map<String, String>>()                   // let's-play answers by user id
    val dailyAnswers = mutableMapOf<String, Map<String, String>>()              // by user id
    val dailyAnsweredOn = mutableMapOf<String, LocalDate>()                     // by user id
    val tests = mutableMapOf<String, MutableMap<String, TestResult>>()          // by user id, then test id
    val purchases = mutableMapOf<String, MutableSet<String>>()                  // by user id: pack ids
    val contacts = mutableListOf<ContactMessage>()
    val workouts = mutableListOf<WorkoutRecord>()
    val uploads = mutableMapOf<String, Pair<String, ByteArray>>()               // name -> (content type, bytes)
    private var nextNotificationId = 1

    init {
        for (a in arr(data, "accounts").map { it.asJsonObject }) {
            val u = User(
                id = s(a, "id"), name = s(a, "name"), email = s(a, "email").lowercase(), password = s(a, "password"),
                mobile = s(a, "mobile"), apiToken = newToken(), birthDate = s(a, "birth_date"), profile = s(a, "profile"),
                position = positionFor(s(a, "play_number")), team = s(a, "team"), height = s(a, "height"),
                startingHeight = s(a, "starting_height"), currentWeight = s(a, "current_weight"),
                goalWeight = s(a, "goal_weight"), subscriptionId = s(a, "subscription_id"), playNumber = s(a, "play_number"),
                paid = false, blocked = a.get("blocked")?.asBoolean ?: false,
                profileCompleted = s(a, "profile_completed") == "true", deviceType = "", deviceToken = "",
                createdAt = s(a, "created_at"), updatedAt = s(a, "created_at"), lastLogin = "",
            )
            users += u
            chats[u.id] = arr(a, "chats").map { val c = it.asJsonObject; ChatMessage(s(c, "from") == "user", s(c, "message"), s(c, "time")) }.toMutableList()
            notifications[u.id] = arr(a, "notifications").map {
                val n = it.asJsonObject
                NotificationRecord((nextNotificationId++).toString(), s(n, "title"), s(n, "description"), s(n, "created_at"), n.get("read")?.asBoolean ?: false, s(n, "type"))
            }.toMutableList()
            tests[u.id] = (a.getAsJsonObject("tests") ?: JsonObject()).entrySet().associate { (id, v) ->
                val t = v.asJsonObject
                id to TestResult(id, s(t, "distance"), s(t, "time"), s(t, "reps"))
            }.toMutableMap()
        }
    }

    fun byToken(token: String) = users.firstOrNull { it.apiToken == token }
    fun byEmail(email: String) = users.firstOrNull { it.email == email.trim().lowercase() }
    fun plan(id: String) = arr(data, "plans").map { it.asJsonObject }.firstOrNull { s(it, "id") == id }
    fun content(key: String): JsonObject = data.getAsJsonObject(key)

    fun positionFor(number: String): String = arr(data.getAsJsonObject("configs"), "play_number_caption")
        .map { it.asJsonObject }.firstOrNull { s(it, "number") == number }?.let { s(it, "name") } ?: ""

    fun register(name: String, email: String, mobile: String, password: String, birthDate: String, number: String,
                 subscriptionId: String, stripeToken: String, deviceType: String, deviceToken: String): User {
        val at = now()
        val u = User(
            id = ((users.maxOfOrNull { it.id.toIntOrNull() ?: 0 } ?: 0) + 1).toString(), name = name,
            email = email.trim().lowercase(), password = password, mobile = mobile, apiToken = newToken(),
            birthDate = birthDate, profile = baseUrl + "media/avatar-default.png", position = positionFor(number),
            team = "", height = "", startingHeight = "", currentWeight = "", goalWeight = "",
            subscriptionId = subscriptionId, playNumber = number, paid = stripeToken.startsWith("tok_"),
            blocked = false, profileCompleted = false, deviceType = deviceType, deviceToken = deviceToken,
            createdAt = at, updatedAt = at, lastLogin = at,
        )
        users += u
        chats[u.id] = mutableListOf()
        tests[u.id] = mutableMapOf()
        notifications[u.id] = mutableListOf()
        notify(u, "Welcome to Callevex Essentials", "Your account is ready. Let's play!", "1")
        return u
    }

    fun notify(u: User, title: String, description: String, type: String) {
        notifications.getOrPut(u.id) { mutableListOf() } +=
            NotificationRecord((nextNotificationId++).toString(), title, description, now(), false, type)
    }

    /** The LoginData shape: every field present, as a string. */
    fun userJson(u: User): JsonObject {
        val planName = plan(u.subscriptionId)?.let { s(it, "name") } ?: ""
        val age = try { Period.between(LocalDate.parse(u.birthDate), LocalDate.now()).years.toString() } catch (e: Exception) { "" }
        return obj(
            "id" to u.id, "uuid" to "user-" + u.id, "name" to u.name, "mobile" to u.mobile, "email" to u.email,
            "is_admin" to "0", "api_token" to u.apiToken, "device_type" to u.deviceType, "device_token" to u.deviceToken,
            "role_id" to "2", "birth_date" to u.birthDate, "profile" to u.profile, "diet" to "", "position" to u.position,
            "team" to u.team, "height" to u.height, "starting_height" to u.startingHeight,
            "current_weight" to u.currentWeight, "goal_weight" to u.goalWeight, "last_login" to u.lastLogin,
            "created_at" to u.createdAt, "updated_at" to u.updatedAt, "deleted_at" to "", "created_by" to "",
            "updated_by" to "", "deleted_by" to "", "age" to age,
            "current_subscription" to if (u.paid) planName else "$planName (lapsed)".trim(),
            "play_number" to u.playNumber, "profile_completed" to u.profileCompleted.toString(),
        )
    }

    companion object {
        private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        val CHAT_TIME: DateTimeFormatter = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.US)
        fun now(): String = LocalDateTime.now().format(STAMP)
        fun newToken() = UUID.randomUUID().toString().replace("-", "")

        /** The string at key, "" when absent or null. */
        fun s(o: JsonObject, key: String): String = o.get(key)?.takeIf { !it.isJsonNull }?.asString ?: ""
        fun arr(o: JsonObject, key: String): JsonArray = o.getAsJsonArray(key) ?: JsonArray()

        /** Builds an object; null becomes "", lists become arrays, other values strings. */
        fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { (k, v) -> add(k, el(v)) } }
        fun el(v: Any?): JsonElement = when (v) {
            null -> JsonPrimitive("")
            is JsonElement -> v
            is Iterable<*> -> JsonArray().apply { v.forEach { add(el(it)) } }
            else -> JsonPrimitive(v.toString())
        }

        /** A copy of o holding exactly the given keys, each present ("" when absent). */
        fun pick(o: JsonObject, vararg keys: String) = JsonObject().apply {
            keys.forEach { k -> add(k, o.get(k)?.takeIf { !it.isJsonNull }?.deepCopy() ?: JsonPrimitive("")) }
        }
    }
}
