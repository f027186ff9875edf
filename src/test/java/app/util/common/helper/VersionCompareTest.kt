package app.util.common.helper

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionCompareTest {

    @Test
    fun partsCompareAsNumbers() {
        assertTrue(VersionCompare.isNewer("1.9.0", "1.10.0"))
        assertFalse(VersionCompare.isNewer("1.10.0", "1.9.0"))
        assertTrue(VersionCompare.isNewer("1.0", "1.0.1"))
        assertFalse(VersionCompare.isNewer("1.0.0", "1.0"))
        assertFalse(VersionCompare.isNewer("2.0.0", "2.0.0"))
    }
}
