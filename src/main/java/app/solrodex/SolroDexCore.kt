package app.solrodex

import utils.AppInfo
import utils.BitmapUtils
import utils.DeviceInfoCollector
import utils.DeviceUtils
import utils.EdgeToEdgeHelper
import utils.EmulatorChecker
import utils.UserConfig

import channel.ChannelReader

import analytics.AttributionManager
import analytics.UserTracker

import android.app.content.ad.RefreshListener
import android.app.content.ad.ShowAdPage
import android.app.content.ad.ThirdWebPage
import android.app.content.data.ReportData
import android.app.content.helper.OneSignalManager
import android.app.content.net.log.LogReporter
import android.app.content.utils.ext.appStorage
import android.app.content.utils.ext.defaultWebIntent
import android.app.content.utils.ext.file.QFGhostFragment
import android.app.content.utils.ext.ioScope
import android.app.content.utils.ext.isSameHost
import android.app.content.utils.ext.isValidUrl
import android.app.content.utils.ext.launchApp
import android.app.content.utils.ext.mainScope
import android.app.content.utils.ext.openInBrowser
import android.app.content.utils.ext.openInWebView
import android.app.content.utils.ext.shareLink
import android.app.content.utils.ext.shareToApp
import android.app.content.utils.ext.toJsonObject
import android.app.content.utils.ext.toPx
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.webkit.JavascriptInterface

import androidx.fragment.app.FragmentActivity

import app.game.GameLauncher

import com.onesignal.notifications.internal.common.NotificationHelper

import download.DownloadListener
import download.FileDownloader

import files.FileResultCallback
import files.copyFile
import files.downloadImage
import files.getExternalDir
import files.saveToGallery

import logging.Logger

import permission.installApkFile
import permission.requestStoragePermission

import prefs.readString

import java.io.File

import kotlin.coroutines.resume
import kotlin.system.exitProcess

import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONObject

/**
 * Shared game actions and state.
 * WebView work is delegated to WebViewHost.
 */
class SolroDexCore(private val webHost: WebViewHost?) {
    private var activity: FragmentActivity? = null
    private var pageListener: RefreshListener? = null

    private fun getContextOrApp(): Context = activity ?: GameLauncher.getAppContext()

    init {
        OneSignalManager.setWebViewHost(webHost)
    }

    fun onHostIdle() {}

    fun onActivityHook(){

    }

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
    }

    fun setPageListener(listener: RefreshListener?) {
        pageListener = listener
    }

    @JavascriptInterface
    fun getTargetCountry(): String {
        Logger.d("SolroDexCore", "getTDTargetCountry: ")
        return UserConfig.getTargetCountry()
    }

    @JavascriptInterface
    fun loadUrl(url: String) {
        Logger.d("SolroDexCore", "loadUrl: $url")
        webHost?.withWebView { it.loadUrl(url) }
    }

    @JavascriptInterface
    fun goBack() {
        Logger.d("SolroDexCore", "goBack: ")
        webHost?.withWebView {
            if (it.canGoBack()) {
                it.goBack()
            } else {
                activity?.finish()
            }
        }
    }

    @JavascriptInterface
    fun getBridgeVersion(): Int {
        val version = 10
        Logger.d("SolroDexCore", "getBridgeVersion: $version")
        return version
    }

    @JavascriptInterface
    fun openUrlByWebView(url: String) {
        Logger.d("SolroDexCore", "openUrlByWebView: $url")
        openInWebView(getContextOrApp(), url)
    }

    @JavascriptInterface
    fun openUrlByBrowser(url: String) {
        Logger.d("SolroDexCore", "openUrlByBrowser: $url")
        openInBrowser(getContextOrApp(), url)
    }

    @JavascriptInterface
    fun refresh() {
        Logger.d("SolroDexCore", "refresh: ")
        webHost?.withWebView {
            pageListener?.onRefresh()
        }
    }

    @JavascriptInterface
    fun chooseImage(types: String) {
        mainScope().launch {
            val currentActivity = activity
            val uris: List<Uri> = if (currentActivity == null) {
                emptyList()
            } else {
                // Picks images through a headless fragment and resumes with the chosen URIs.
                suspendCancellableCoroutine<List<Uri>?> { continuation ->
                    runCatching {
                        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                        intent.type = "image/*"
                        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                        val mimeTypes = types.split(";").filter { it.isNotEmpty() }.toTypedArray()
                        Logger.d("QFileExt", "openFile: ${mimeTypes.contentToString()}")
                        if (mimeTypes.isNotEmpty()) {
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                        }
                        val fragmentManager = currentActivity.supportFragmentManager
                        val fragment = QFGhostFragment()
                        val picked = ArrayList<Uri>()
                        fragment.init(intent, FileResultCallback(picked, continuation, fragmentManager, fragment))
                        fragmentManager.beginTransaction()
                            .add(fragment, QFGhostFragment::class.java.simpleName)
                            .commitAllowingStateLoss()
                    }.onFailure {
                        it.printStackTrace()
                        continuation.resume(emptyList())
                    }
                } ?: emptyList()
            }
            val data = String.format("Listener.send('CHOOSE_PHOTO_RESULT',%s);", JSONObject.quote(uris.toString()))

            webHost?.evaluateJs(data)
        }
    }

    @JavascriptInterface
    fun shareUrl(url: String) {
        Logger.d("SolroDexCore", "shareUrl: $url")
        shareLink(getContextOrApp(), url)
    }

    @JavascriptInterface
    fun getDeviceId(): String {
        val deviceID = DeviceUtils.getDeviceId()
        Logger.d("SolroDexCore", "getDeviceID: $deviceID")
        return deviceID
    }

    @JavascriptInterface
    fun getAgentId(): String {
        val agentID = ChannelReader.getAgentId(getContextOrApp())
        Logger.d("SolroDexCore", "getAgentID: $agentID")
        return agentID
    }

    @JavascriptInterface
    fun getSdkVersion(): Int {
        return Build.VERSION.SDK_INT
    }

    @JavascriptInterface
    fun getReferId(): String {
        val referID = ChannelReader.getReferId(getContextOrApp())
        Logger.d("SolroDexCore", "getReferID: $referID")
        return referID
    }

    @JavascriptInterface
    fun getClientVersionCode(): Int {
        val clientVersionCode = AppInfo.getVersionCode()
        Logger.d("SolroDexCore", "getClientVersionCode: $clientVersionCode")
        return clientVersionCode
    }

    @JavascriptInterface
    fun getDeviceInfo(): String {
        return DeviceInfoCollector.getDeviceInfo();
    }

    @JavascriptInterface
    fun isFullScreen(): Boolean {
        return false
    }

    @JavascriptInterface
    fun isHideStatusBar(): Boolean {
        return false
    }

    @JavascriptInterface
    fun installApk(apk: String) {
        activity?.let { installApkFile(it, apk) }
    }

    @JavascriptInterface
    fun getPackageName(): String {
        val name = AppInfo.getPackageName()
        Logger.d("SolroDexCore", "getPackageName: $name")
        return name
    }

    @JavascriptInterface
    fun getApplicationPackage(): String {
        return AppInfo.getApplicationId().also {
            Logger.d("SolroDexCore", "getPackageName: $it")
        }
    }

    @JavascriptInterface
    fun closleGame() {
        Logger.d("SolroDexCore", "close: ")
        activity?.finish()
    }

    @JavascriptInterface
    fun forceExit() {
        activity?.finish()
        exitProcess(-1) // 0 表示正常退出，非0表示异常退出，比如-1
    }

    @JavascriptInterface
    fun getDeviceModel(): String {
        return DeviceUtils.getModel()
    }

    @JavascriptInterface
    fun setDelayMillis(millis: Long) {
        DeviceUtils.setDelayMillis(millis)
    }

    @JavascriptInterface
    fun downloadFile(url: String) {
        FileDownloader.getInstance().download(url, object : DownloadListener {
            override fun onProgress(
                downloadBytes: Long,
                totalBytes: Long,
                progress: Long,
                done: Boolean
            ) {
                val dataJson = JSONObject()
                dataJson.put("url", url)
                dataJson.put("status", "onProgress")
                dataJson.put("progress", progress)
                val data = String.format("Listener.send('EVENT_DOWNLOAD_FILE',%s);", JSONObject.quote(dataJson.toString()))
                webHost?.evaluateJs(data)
            }

            override fun onSucceed(path: String) {
                val dataJson = JSONObject()
                dataJson.put("url", url)
                dataJson.put("status", "onSucceed")
                dataJson.put("path", path)
                val data = String.format("Listener.send('EVENT_DOWNLOAD_FILE',%s);", JSONObject.quote(dataJson.toString()))
                webHost?.evaluateJs(data)
            }

            override fun onFailure(responseCode: Int) {
                val dataJson = JSONObject()
                dataJson.put("url", url)
                dataJson.put("status", "onFailure")
                dataJson.put("code", responseCode)
                val data = String.format("Listener.send('EVENT_DOWNLOAD_FILE',%s);", JSONObject.quote(dataJson.toString()))
                webHost?.evaluateJs(data)
            }

        })

    }

    @JavascriptInterface
    fun getCommonData(): String {
        val internalJson: JSONObject = JSONObject()
        try {
            // 添加 gsf id
            internalJson.put("gsf_id", DeviceUtils.getGsfId())
            // 添加 android id
            internalJson.put("android_id", DeviceUtils.getAndroidId())
            Logger.d("SolroDexCore", "commonData: $internalJson")
        } catch (e: Exception) {
            Logger.e("SolroDexCore", "commonData: ", e)
        }
        return internalJson.toString()
    }

    @JavascriptInterface
    fun getWalleValue(key: String): String {
        return ChannelReader.getWalleValue(getContextOrApp(), key).also {
            Logger.d("SolroDexCore", "getWalleData: $key=$it")
        }
    }

    @JavascriptInterface
    fun setPushToken(token: String, json: String) {
        AttributionManager.setPushToken(token, json)
    }

    @JavascriptInterface
    fun setPushChannel(channel: String?) {
        AttributionManager.setPushChannel(channel)
    }

    @JavascriptInterface
    fun setScreenOrientation(o: Int) {
        Logger.d("SolroDexCore", "setScreenOrientation: $o")
        activity?.let {
            EdgeToEdgeHelper.applyOrientation(it, o.toString())
            EdgeToEdgeHelper.setOrientationMode(if (o == 0) "landscape" else "portrait")

            // 需要更新菜单。
            if (it is ShowAdPage) {
                Logger.d("SolroDexCore", "setScreenOrientation: resetWebMenu")
                it.webHelper.resetWebMenu()
            }
        }
    }

    @JavascriptInterface
    fun clearCache() {
        Logger.d("SolroDexCore", "clearCache: ")
        EdgeToEdgeHelper.clearCache()
    }

    @JavascriptInterface
    fun copyText(text: String) {
        Logger.d("SolroDexCore", "copyText: $text")
        EdgeToEdgeHelper.copyText(getContextOrApp(), text)
    }

    @JavascriptInterface
    fun getClipboardText(): String {

        val copiedText = EdgeToEdgeHelper.getClipboardText(getContextOrApp()).toString()
        Logger.d(
            "SolroDexCore",
            "getCopiedText: hasWindowFocus=${activity?.hasWindowFocus()},clipboardStr = $copiedText"
        )
        return copiedText
    }

    @JavascriptInterface
    fun openThirdGame(data: String) {
        Logger.d("SolroDexCore", "onWebViewLoadChanged: $data")
        try {
            val thirdIntent = Intent(activity, ThirdWebPage::class.java)
            thirdIntent.putExtra("url", data)
            thirdIntent.putExtra("isThirdGame", true)
            activity?.startActivity(thirdIntent)
        } catch (e: Exception) {
            Logger.e("SolroDexCore", "onWebViewLoadChanged: ", e)
            val webIntent = defaultWebIntent()
            webIntent.putExtra("url", data)
            webIntent.putExtra("isThirdGame", true)
            activity?.startActivity(webIntent)
        }
    }

    @JavascriptInterface
    fun getOsVersion(): String = DeviceUtils.getOsVersion()

    @JavascriptInterface
    fun openApp(scheme: String, fallbackUrl: String) {
        Logger.d("SolroDexCore", "openApp: scheme=$scheme,fallbackUrl=$fallbackUrl")
        launchApp(getContextOrApp(), scheme, fallbackUrl)
    }

    @JavascriptInterface
    fun saveAccountInfo(plainText: String) {
        Logger.d("SolroDexCore", "saveAccountInfo: ");
        appStorage().putString("_int_sp_account_info", plainText)
    }

    @JavascriptInterface
    fun reportFeedback(id: String, emails: String, message: String) {
        GameLauncher.sendFeedback(
            ReportData(id, emails, message)
        )
    }

    @JavascriptInterface
    fun reportCustomEvent(event_type: String, content: String) {
        try {
            val json = content.toJsonObject()
            val subject = json.optString("message")
            val reportData = ReportData(event_type, subject)
            reportData.user_id = json.optString("user_id")
            reportData.need_log = json.optBoolean("need_log")
            reportData.need_network = json.optBoolean("need_network")
            reportData.extra = json.optString("extra").toJsonObject()
            LogReporter.getInstance().report(reportData);
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JavascriptInterface
    fun getAccountInfo(): String {
        val accountInfo = appStorage().getString("_int_sp_account_info", "")
        Logger.d("SolroDexCore", "getAccountInfo: ");
        return accountInfo
    }

    @JavascriptInterface
    fun saveImage(url: String) {
        Logger.d("SolroDexCore", "saveImage: $url")
        ioScope().launch {
            try {
                if (activity?.let { requestStoragePermission(it) } != true) {
                    webHost?.evaluateJs("Listener.send('SAVE_IMAGE_FAILED');")
                    return@launch
                }
                val file = downloadImage(url)
                if (saveToGallery(file)) {
                    webHost?.evaluateJs("Listener.send('SAVE_IMAGE_SUCCEED');")
                } else {
                    webHost?.evaluateJs("Listener.send('SAVE_IMAGE_FAILED');")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                webHost?.evaluateJs("Listener.send('SAVE_IMAGE_FAILED');")
            }
        }
    }

    @JavascriptInterface
    fun shareToWhatsApp(text: String) {
        Logger.d("SolroDexCore", "shareToWhatsApp: $text")
        val imageFile = File(
            getExternalDir(getContextOrApp(), Environment.DIRECTORY_PICTURES),
            "promotion_share_img.jpg"
        )
        val packageName = "com.whatsapp";
        shareToApp(getContextOrApp(), 2, text, imageFile, packageName)
    }

    @JavascriptInterface
    fun shareToLine(type: Int, packageName: String, text: String) {
        Logger.d("SolroDexCore", "shareToLine: packageName=$packageName,$text")
        val packName = if (packageName.isEmpty()) "jp.naver.line.android" else packageName
        val imageFile = File(
            getExternalDir(getContextOrApp(), Environment.DIRECTORY_PICTURES),
            "promotion_share_img.jpg"
        )
        shareToApp(getContextOrApp(), type, text, imageFile, packName)
    }

    @JavascriptInterface
    fun savePromotionMaterial(materialUrl: String) {
        Logger.d("SolroDexCore", "savePromotionMaterial: $materialUrl")
        ioScope().launch {
            try {
                if (activity?.let { requestStoragePermission(it) } != true) {
                    webHost?.evaluateJs("Listener.send('SAVE_PROMOTION_MATERIAL_FAILED');")
                    return@launch
                }
                val file = File(
                    getExternalDir(getContextOrApp(), Environment.DIRECTORY_PICTURES),
                    "promotion_material.jpg"
                )
                val downloaded = downloadImage(materialUrl)
                if (copyFile(downloaded, file)) {
                    webHost?.evaluateJs("Listener.send('SAVE_PROMOTION_MATERIAL_SUCCEED');")
                } else {
                    webHost?.evaluateJs("Listener.send('SAVE_PROMOTION_MATERIAL_FAILED');")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                webHost?.evaluateJs("Listener.send('SAVE_PROMOTION_MATERIAL_FAILED');")
            }
        }
    }

    @JavascriptInterface
    fun preloadPromotionImage(imageUrl: String) {
        Logger.d("SolroDexCore", "preloadPromotionImage: $imageUrl")
        ioScope().launch {
            try {
                if (activity?.let { requestStoragePermission(it) } != true) {
                    webHost?.evaluateJs("Listener.send('PRELOAD_PROMOTION_IMAGE_FAILED');")
                    return@launch
                }

                val file = File(
                    getExternalDir(getContextOrApp(), Environment.DIRECTORY_PICTURES),
                    "promotion_share_img.jpg"
                )
                val downloaded = downloadImage(imageUrl)
                if (copyFile(downloaded, file)) {
                    webHost?.evaluateJs("Listener.send('PRELOAD_PROMOTION_IMAGE_SUCCEED');")
                } else {
                    webHost?.evaluateJs("Listener.send('PRELOAD_PROMOTION_IMAGE_FAILED');")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                webHost?.evaluateJs("Listener.send('PRELOAD_PROMOTION_IMAGE_FAILED');")
            }
        }
    }

    // 二维码图片 ，二维码大小，x坐标，y坐标
    @JavascriptInterface
    fun synthesizePromotionImage(qrCodeUrl: String, qrcodeSize: Float, xPoint: Float, yPoint: Float,) {
        Logger.d("SolroDexCore", "synthesizePromotionImage: qrCodeUrl=$qrCodeUrl,size=$qrcodeSize,x=$xPoint,y=$yPoint")
        ioScope().launch {
            try {
                if (activity?.let { requestStoragePermission(it) } != true) {
                    webHost?.evaluateJs("Listener.send('SYNTHESIZE_PROMOTION_IMAGE_FAILED');")
                    return@launch
                }
                // 扫码图片
                val scanCode =
                    BitmapUtils.loadBitmap(
                        qrCodeUrl,
                        qrcodeSize.toPx(), qrcodeSize.toPx()
                    )
                val file = File(
                    getExternalDir(getContextOrApp(), Environment.DIRECTORY_PICTURES),
                    "promotion_material.jpg"
                )
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                val merged = BitmapUtils.mergeBitmap(bitmap, scanCode, xPoint, yPoint)
                BitmapUtils.saveToCacheFile(merged)?.let {
                    if (saveToGallery(it)) {
                        webHost?.evaluateJs("Listener.send('SYNTHESIZE_PROMOTION_IMAGE_SUCCEED');")
                    } else {
                        webHost?.evaluateJs("Listener.send('SYNTHESIZE_PROMOTION_IMAGE_FAILED');")
                    }
                    it.delete()
                } ?: webHost?.evaluateJs("Listener.send('SYNTHESIZE_PROMOTION_IMAGE_FAILED');")
                merged?.recycle()
            } catch (e: Exception) {
                e.printStackTrace()
                webHost?.evaluateJs("Listener.send('SYNTHESIZE_PROMOTION_IMAGE_FAILED');")
            }
        }
    }

    @JavascriptInterface
    fun saveStorageValue(key: String, value: String) {
        if (key.isEmpty()) return
        appStorage().putString(key, value)
        when {
            key == UserConfig.getUserNameKey() || key == UserConfig.getAccountKey() -> {
                UserTracker.syncUser()
                OneSignalManager.setDataTags()
            }
            key.endsWith("_cur_month_lv") ||
            key.endsWith("_last_month_lv") -> {
                OneSignalManager.setDataTags()
            }

            key.endsWith("_latest_recharge") -> {
                OneSignalManager.setDataTags()
            }
            key == UserConfig.getUserIdKey() -> AttributionManager.onUserIdChanged()
        }
    }

    @JavascriptInterface
    fun getStorageValue(key: String): String {
        if (key.isEmpty()) return ""

        return appStorage().getString(
            key,
            ""
        )
    }

    @JavascriptInterface
    fun saveGameUrl(url: String) {
        Logger.d("SolroDexCore", "saveGameUrl: $url")
        appStorage().putString("SP_GAME_URL",url)
    }

    @JavascriptInterface
    fun switchGameUrl(): Boolean {
        // Moves on to the domain after the current one, wrapping around.
        val urls = readString(appStorage(), "SP_GAME_DOMAINS").split(",")
        val baseUrl = GameLauncher.getBaseUrl()
        val index = urls.indexOfFirst { isSameHost(it, baseUrl) }
        Logger.d("SolroDexCore", "switchGameUrl: index=$index")
        val url = urls[(index + 1) % urls.size]
        Logger.d("SolroDexCore", "switchGameUrl: $url")

        if (isValidUrl(url)) {
            Logger.d("SolroDexCore", "switchGameUrl: firstUrl=$url")
            appStorage().putString("SP_GAME_URL", url)
        }
        return isValidUrl(url)
    }

    @JavascriptInterface
    fun getAdjustDeviceId(): String {
        Logger.d("SolroDexCore", "getAdjustDeviceID: ")
        return AttributionManager.getAdjustDeviceId()
    }

    @JavascriptInterface
    fun getBrand(): String {
        val brand = GameLauncher.getBrand()
        Logger.d("SolroDexCore", "getBrand: $brand")
        return brand
    }

    @JavascriptInterface
    fun getChannel(): String {
        val channel = GameLauncher.getChannel()
        Logger.d("SolroDexCore", "getChannel: $channel")
        return channel
    }

    @JavascriptInterface
    fun getGoogleAdId(): String {
        Logger.d("SolroDexCore", "getGoogleADID: ")
        return AttributionManager.getGoogleAdId()
    }

    @JavascriptInterface
    fun getIdfa() : String {
        Logger.d("SolroDexCore", "getIDFA: ")
        return ""
    }

    @JavascriptInterface
    fun getUserId() : String {
        return appStorage().getUserId()
    }

    @JavascriptInterface
    fun isTestMode(): Boolean = false

    @JavascriptInterface
    fun isEmulator(): Boolean {
        val result: Boolean = EmulatorChecker.isEmulator()
        Logger.i("SolroDexCore", "isEmulator: $result")
        return result
    }

    @JavascriptInterface
    fun setAnalyticsUserId(name: String?) {
        AttributionManager.setUserId(name)
    }

    @JavascriptInterface
    fun setAdjustToken(token: String?) {
        AttributionManager.setAdjustToken(token)
    }

    @JavascriptInterface
    fun setAdjustId(adjustID: String) {
        AttributionManager.setAdjustId(getContextOrApp(),adjustID)
    }

    @JavascriptInterface
    fun setTrackingId(appId: String?) {
        AttributionManager.setTrackingId(appId)
    }

    @JavascriptInterface
    fun setReferrer(ps: String) {
        DeviceUtils.setReferrer(ps)
    }

    @JavascriptInterface
    fun getBuildVersion():String = AppInfo.getBuildVersion().also {
        Logger.d("SolroDexCore", "getBuildVersion: $it")
    }

    // region OneSignal

    @JavascriptInterface
    fun setPushOpened(appid: String) {
        Logger.d("SolroDexCore", "[OneSignal] openOneSignalPush: $appid")
        activity?.let { OneSignalManager.openPush(it, appid) }
    }

    @JavascriptInterface
    fun areNotificationsEnabled(): Boolean = NotificationHelper.areNotificationsEnabled(getContextOrApp()).also {
        Logger.d("SolroDexCore", "[OneSignal] areNotificationsEnabled: $it")
    }
    // endregion

    companion object
}
