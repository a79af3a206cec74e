package container

import java.util.concurrent.ConcurrentHashMap

/** RTC enter tasks of room intents, by the intent's join version. */
object RoomIntentTasks {
    private val tasks = ConcurrentHashMap<Long, Any>()

    fun get(id: Long): Any? = tasks[id]

    fun put(id: Long, task: Any) {
        tasks[id] = task
    }
}
