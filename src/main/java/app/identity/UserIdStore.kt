/*
 * Holds one user id in memory only, null until something assigns it.
 */
package app.identity

/**
 * The user id, cached for the process.
 */
object UserIdStore {
    var cachedUserId: String? = null
}
