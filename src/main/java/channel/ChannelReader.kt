/*
 * Finds the channel JSON stored as an ID-value pair in the APK Signing Block and returns single
 * string values from it. A read or parse failure, a missing block or a missing pair all give "".
 */
package channel

import android.content.Context
import org.json.JSONObject
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Reads the channel map that the Walle packer writes into the APK's signing block. */
object ChannelReader {
    private const val WALLE_BLOCK_ID = 0x71777777
    private const val EOCD_SIGNATURE = 0x06054b50
    private const val SIGNING_BLOCK_MAGIC = "APK Sig Block 42"

    fun getWalleValue(ctx: Context, key: String): String =
        readChannelMap(File(ctx.applicationInfo.sourceDir))?.optString(key) ?: ""

    fun getAgentId(ctx: Context) = getWalleValue(ctx, "agentId")

    fun getReferId(ctx: Context) = getWalleValue(ctx, "referId")

    private fun readChannelMap(apk: File): JSONObject? = try {
        RandomAccessFile(apk, "r").use { file ->
            val cdOffset = centralDirectoryOffset(file)
            // The block ends before the central directory with its size (uint64) and its magic.
            val footer = read(file, cdOffset - 24, 24)
            if (String(footer.array(), 8, 16, Charsets.US_ASCII) != SIGNING_BLOCK_MAGIC) return null
            // The stored size covers the pairs plus the 24-byte footer, not the block's leading
            // size field. Reading from cdOffset - blockSize therefore starts right at the first
            // pair, and blockSize - 24 bytes reach the footer.
            val blockSize = footer.getLong(0)
            val pairs = read(file, cdOffset - blockSize, (blockSize - 24).toInt())
            // 12 bytes is the smallest pair header, an 8-byte length plus a 4-byte id.
            while (pairs.remaining() >= 12) {
                // The length covers the 4-byte id and the value, so the value is length - 4 bytes;
                // e.g. length 20 means a 16-byte value.
                val length = pairs.getLong().toInt()
                val id = pairs.getInt()
                if (id == WALLE_BLOCK_ID) {
                    return JSONObject(String(pairs.array(), pairs.position(), length - 4, Charsets.UTF_8))
                }
                pairs.position(pairs.position() + length - 4)
            }
            null
        }
    } catch (e: Exception) {
        null
    }

    /** From the end-of-central-directory record, which may be followed by a comment. */
    private fun centralDirectoryOffset(file: RandomAccessFile): Long {
        // The record is 22 bytes plus a comment of at most 0xFFFF bytes, so the search covers at
        // most the last 65557 bytes.
        val tail = minOf(file.length(), 22L + 0xFFFF).toInt()
        val buffer = read(file, file.length() - tail, tail)
        // Scans backward from the last spot where a 22-byte record can start. The central
        // directory offset is the unsigned 32-bit field 16 bytes into the record.
        for (i in tail - 22 downTo 0) {
            if (buffer.getInt(i) == EOCD_SIGNATURE) return buffer.getInt(i + 16).toLong() and 0xFFFFFFFFL
        }
        throw IllegalStateException("not a zip file")
    }

    private fun read(file: RandomAccessFile, offset: Long, size: Int): ByteBuffer {
        val bytes = ByteArray(size)
        file.seek(offset)
        file.readFully(bytes)
        // ZIP and APK fields are little-endian.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
    }
}
