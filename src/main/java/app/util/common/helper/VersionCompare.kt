package app.util.common.helper

object VersionCompare {

    /**
     * Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"); a missing or
     * non-numeric part counts as 0. True only when remote is newer than current.
     */
    fun isNewer(current: String, remote: String): Boolean {
        val currentParts = current.trim().split(".")
        val remoteParts = remote.trim().split(".")
        for (i in 0 until maxOf(currentParts.size, remoteParts.size)) {
            val c = currentParts.getOrNull(i)?.toIntOrNull() ?: 0
            val r = remoteParts.getOrNull(i)?.toIntOrNull() ?: 0
            if (r != c) {
                return r > c
            }
        }
        return false
    }
}
