/*
 * Builds a minimal APK-shaped file whose signing block carries a JSON channel map, and points the
 * app's sourceDir at it. Then checks that ChannelReader finds values by key and gives an empty
 * string for a missing key.
 */
package channel

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

@RunWith(RobolectricTestRunner::class)
class ChannelReaderTest {
    /** Entries, a signing block holding Walle's pair, an empty central directory and its end record with a comment. */
    private fun apkWithChannel(json: String): File {
        val value = json.toByteArray()
        // The block size leaves out its leading size field: pair length 8, id 4, the value,
        // trailing size 8 and the 16-byte magic; the test JSON is 49 bytes, so 85.
        val blockSize = 8 + 4 + value.size + 8 + 16L
        // 100 filler bytes, the leading size, the block, the 22-byte end record and a 5-byte
        // comment: 220 bytes for the test JSON, with the block ending at 193.
        val buffer = ByteBuffer.allocate(100 + 8 + blockSize.toInt() + 22 + 5).order(ByteOrder.LITTLE_ENDIAN)
        buffer.position(100)
        buffer.putLong(blockSize).putLong(4L + value.size).putInt(0x71777777).put(value)
        buffer.putLong(blockSize).put("APK Sig Block 42".toByteArray())
        val cdOffset = buffer.position()
        // putLong(0) fills the disk numbers and both entry counts. The central directory is empty
        // and starts right where the signing block ends, which is where readers look for it.
        // Comment length 5 matches notes.
        buffer.putInt(0x06054b50).putLong(0).putInt(0).putInt(cdOffset).putShort(5).put("notes".toByteArray())
        return File.createTempFile("app", ".apk").apply { writeBytes(buffer.array()) }
    }

    @Test
    fun readsTheWalleChannelMap() {
        val context = RuntimeEnvironment.getApplication()
        context.applicationInfo.sourceDir = apkWithChannel("""{"channel":"store","agentId":"A7","referId":"R9"}""").path
        assertEquals("store", ChannelReader.getWalleValue(context, "channel"))
        assertEquals("A7" to "R9", ChannelReader.getAgentId(context) to ChannelReader.getReferId(context))
        assertEquals("", ChannelReader.getWalleValue(context, "missing"))
    }
}
