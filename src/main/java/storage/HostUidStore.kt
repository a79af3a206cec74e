package storage

/**
 * The host uid and where it is kept. accountrecovery.HostUidProvider.createStore wires the sources:
 * the persistent_host_uid file, the yese_host preference and a value derived from ANDROID_ID.
 */
class HostUidStore {
    lateinit var readFile: () -> String?
    lateinit var writeFile: (String) -> Unit
    lateinit var readPrefs: () -> String?
    lateinit var readAndroidId: () -> String

    /** The file wins, then the preference, then ANDROID_ID; a value from the last two is written to the file. */
    fun resolve(): String {
        readFile()?.trim()?.takeIf { it.isNotEmpty() }?.let { return it }
        val uid = readPrefs()?.trim() ?: readAndroidId()
        writeFile(uid)
        return uid
    }

    fun onSave(value: String) = writeFile(value)

    companion object {
        private val UID = Regex("[A-Za-z0-9_.:-]{1,64}")

        /** Checks a typed uid; the exception's message is shown to the user. */
        @JvmStatic
        fun toStoredValue(input: String): String {
            val uid = input.trim()
            require(uid.isNotEmpty()) { "请输入账号" }
            require(UID.matches(uid)) { "账号只能包含字母、数字和 _ . : -，最多 64 位" }
            return uid
        }
    }
}
