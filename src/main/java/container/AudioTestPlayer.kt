package container

/** Audio test playback state read by the coordinator; nothing in the app starts a test yet. */
object AudioTestPlayer {
    @Volatile var isPlaying = false

    fun stop() {
        isPlaying = false
    }
}
