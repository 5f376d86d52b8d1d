package app.tasks

object NotificationChannelSetup {
    fun prepare() {}
}
