/*
 * Checks the device and app facts that the page bridge hands to JavaScript. ANDROID_ID and the
 * referrer are set first, so their values can be traced into getDeviceId, getCommonData and
 * getDeviceInfo. Then a generic emulator build fingerprint flips isEmulator.
 */
package app.solrodex

import android.os.Build
import android.provider.Settings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class DeviceInfoTest {
    @Test
    fun deviceAndAppInfoForThePage() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3")
        val core = openGamePage().core
        core.setReferrer("utm_source=test")
        core.setDelayMillis(500)
        assertEquals("a1b2c3", core.getDeviceId())
        // gsf_id comes out empty here, while android_id carries the secure setting written above.
        assertEquals("""{"gsf_id":"","android_id":"a1b2c3"}""", core.getCommonData())
        val info = JSONObject(core.getDeviceInfo())
        assertEquals(Build.MODEL to "utm_source=test", info.getString("model") to info.getString("referrer"))
        assertEquals("a1b2c3", info.getString("device_id"))
        assertEquals("" to "", core.getAgentId() to core.getReferId())
        assertEquals(35 to 1, core.getSdkVersion() to core.getClientVersionCode())
        assertEquals("com.cocos.game" to "com.cocos.game", core.getPackageName() to core.getApplicationPackage())
        assertEquals(Build.MODEL to Build.VERSION.RELEASE, core.getDeviceModel() to core.getOsVersion())
        assertEquals("1.0.0" to "BR", core.getBuildVersion() to core.getTargetCountry())
        assertEquals("", core.getIdfa())
        assertFalse(core.isTestMode() || core.isEmulator())
        // Only the fingerprint changes between the two emulator checks, so it alone moves the
        // answer from false to true.
        ShadowBuild.setFingerprint("generic/sdk_gphone64/emu64:15/AE3A/1:user/release-keys")
        assertTrue(core.isEmulator())
    }
}
