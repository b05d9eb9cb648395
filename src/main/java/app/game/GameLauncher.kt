/*
 * Holds process-wide launch state (context, debug flags, brand, channel, third-party config) and
 * routes game startup. init2 must run first, because the stored context is what startUrl,
 * getContext and getAppContext read. The brand comes from the in-memory field, then a saved
 * preference, then app metadata. detectBrand maps it to an enum and sets brandCode as a side
 * effect, and the enum picks the default URL that getCachedGameUrl saves on first use. Login
 * checks and game entry both start from that cached URL. Sentry events, feedback and user records
 * all attach the same brand, channel, device, user and ad ID fields.
 */
package app.game

import android.app.Activity
import android.app.content.data.ReportData
import android.app.content.helper.OneSignalManager
import android.app.content.utils.AppLifecycleObserver
import android.app.content.utils.ext.appPrefs
import android.app.content.utils.ext.appScope
import android.app.content.utils.ext.getPref
import android.app.content.utils.ext.ioScope
import android.app.content.utils.ext.newIntent
import android.app.content.utils.ext.openInBrowser
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.util.Log
import android.webkit.WebView

import io.sentry.Sentry
import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.protocol.Feedback
import io.sentry.protocol.Message
import io.sentry.protocol.User

import kotlin.coroutines.resume

import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import logging.Logger

import common.AppInfo
import common.DeviceInfo
import common.EdgeToEdgeHelper
import common.NetworkUtils
import common.UserStore

import services.AdManager
import services.SdkBootstrap

import login.LoginHelper

/**
 * 游戏启动器
 */
object GameLauncher {
    /**
     * Reading this before init2 or setContext throws UninitializedPropertyAccessException, and
     * ensureInitialized turns that into a require failure.
     */
    private lateinit var mContext: Context
    private var mainClass: Class<*>? = null
    private var debugMode = false
    /**
     * Set together with debugMode in init2, and kept in a separate field exposed by
     * getDebugSnapshot.
     */
    private var debugSnapshot = false
    private var logLevel = 0
    private var channel = ""
    private var brand = ""
    private var thirdConfig = ""
    /**
     * Stays empty until detectBrand runs at least once, so getBrandCode can return "" early in
     * startup.
     */
    private var brandCode = ""
    private var skinName = ""
    private var authorityName: String = "fileProvider"
    /**
     * Read from metadata on first access only, then fixed for the life of the process.
     */
    val orientation: String by lazy { defaultOrientation() }
    private var gameType = "h5"

    /**
     * 游戏品牌枚举
     */
    enum class GameBrand {
        R5, R5M, GR, Unknown,
    }

    /**
     * 检测品牌类型
     *
     * @return 品牌枚举
     */
    @JvmStatic
    fun detectBrand(): GameBrand {
        // Removes "apk" in any case first, so "R5Mapk" becomes "R5M" and matches the R5M branch
        // with code PKM.
        val brand = getBrand().replace("apk", "", ignoreCase = true)
        // R5MGAME特殊处理 R5-PKM
        return when {
            // The "pkm"/"r5m" checks must come before "pk"/"r5", since "pkm" contains "pk" and
            // "r5m" contains "r5". In the other order, every R5M brand would be classed as R5.
            brand.contains("pkm", true) || brand.contains("r5m", true) -> {
                brandCode = "PKM"
                GameBrand.R5M
            }

            brand.contains("gr", true) -> {
                brandCode = "GR"
                GameBrand.GR
            }

            brand.contains("pk", true) || brand.contains("r5", true) -> {
                brandCode = "PK"
                GameBrand.R5
            }

            else -> {
                // Any brand that matches nothing, including an empty one, is treated as R5 with
                // code PK.
                brandCode = "PK" // 默认R5
                GameBrand.R5
            }
        }
    }

    /**
     * 获取默认 Int链接
     *
     * @return 默认 Int链接
     */
    @JvmStatic
    fun getDefaultUrl(): String {
        // Called even in debug mode, so brandCode is refreshed there too, while the URL stays "".
        val brandType = detectBrand()
        var default = ""
        if (!debugMode) {
            when (brandType) {
                GameBrand.R5 -> {
                    // Within the R5 brand, EdgeToEdgeHelper.useAltDomain decides which of the two
                    // hosts is used.
                    if (EdgeToEdgeHelper.useAltDomain()) {
                        default = "https://site-one.example"
                    } else {
                        default = "https://site-two.example"
                    }
                }

                GameBrand.R5M -> {
                    default = "https://site-three.example"
                }

                GameBrand.GR -> {
                    default = "https://site-four.example"
                }

                GameBrand.Unknown -> {
                }
            }
        }
        Logger.log("GameInit", "getDefaultIntUrl:isDebug=$debugMode,$brandType=$default")
        return default
    }

    /**
     *  应用第三方配置
     *
     * @param thData 第三方配置
     */
    @JvmStatic
    fun applyThirdConfigIfNotEmpty(thData: String) {
        // An empty string is ignored, so a previously applied config and skin stay in place.
        if (thData.isNotEmpty()) {
            applyThirdConfig(thData)
        }
    }

    /**
     * 初始化
     *
     * @param context 上下文
     * @param isDebug 是否调试
     */
    @JvmStatic
    fun init2(context: Context, isDebug: Boolean) {
        // The context must be stored first, because the getContext calls below read it.
        setContext(context)
        debugMode = isDebug
        debugSnapshot = isDebug
        // 日志库初始化
        Logger.init(getContext(), debugMode)
        Logger.setLevel(Log.INFO)
        // Android 9+ WebView 多进程目录隔离修复
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = AppInfo.getProcessName(context)
            Logger.log("GameInit", "getCurrentProcessName: $processName")
            // On Android P and later, each process needs its own WebView data directory suffix.
            // The suffix has to be set before any WebView is created in that process.
            WebView.setDataDirectorySuffix(processName.toString())
        }
        // 主进程初始化 OneSignal
        if (AppInfo.isMainProcess(getContext())) {
            // OneSignal is set up only in the main process, while lifecycle and network setup run
            // in every process.
            OneSignalManager.init(getContext())
        }
        AppLifecycleObserver.instance.init()
        NetworkUtils.init()
        Logger.log("GameInit", "init: isDebug=$isDebug, ${Logger.getLogInfo()}")
    }

    @JvmStatic
    fun sendFeedback(
        reportData: ReportData,
    ){
        Logger.log("GameInit", "sentryFeedback: $reportData")
        val feedback = Feedback(reportData.message)
        feedback.contactEmail = reportData.email
        // The feedback name falls back in order: the report's user_id, then the stored user id,
        // then the device id.
        var userId = reportData.user_id
        if (userId.isEmpty()) {
            userId = UserStore.getUserId()
            if(userId.isEmpty()){
                userId = DeviceInfo.getDeviceId()
            }
        }
        feedback.name = userId
        feedback.url = reportData.url

        // This map reads UserStore directly, so its user_id can be empty even when the feedback
        // name was filled from the device id.
        feedback.unknown = mutableMapOf(
            "brand" to AppInfo.getMeta("APP_BRAND"),
            "channel" to AppInfo.getMeta("APP_CHANNEL"),
            "device_id" to DeviceInfo.getDeviceId(),
            "user_id" to UserStore.getUserId(),
            "google_adid" to AdManager.getGoogleAdid()
        )
        Sentry.captureFeedback(feedback)
    }

    @JvmStatic
    fun runIfLoggedIn(
        onLoggedIn: (() -> Unit)?,
        onNotLoggedIn: (() -> Unit)?,
    ) {
        // The login wait suspends inside appScope, so both callbacks run in that scope's context,
        // not on the caller's stack.
        appScope().launch {
            val loggedIn = awaitLoggedIn()
            if (loggedIn) {
                // Ads are set up before onLoggedIn runs, so the callback can assume
                // triggerLoginSuccess has already happened.
                triggerLoginSuccess()
                onLoggedIn?.invoke()
            } else {
                onNotLoggedIn?.invoke()
            }
        }
    }

    /**
     * 应用第三方配置
     *
     * @param thData 第三方配置
     */
    @JvmStatic
    fun applyThirdConfig(thData: String) {
        thirdConfig = thData
        // The skin name is read again from preferences every time a config is applied.
        skinName = getPref("skin")
        Logger.log("GameInit", "setThirdConfig: mThData=$thirdConfig")
        // onThirdConfigLoaded runs only from the fetchAdId callback, not directly after the fields
        // are set.
        AdManager.fetchAdId {
            onThirdConfigLoaded(thData)
        }
    }

    @JvmStatic
    fun getBrandName(): String {
        val brand = detectBrand()
        // detectBrand only ever returns R5, R5M or GR, so this yields "R5", "R5M" or "GR".
        if (brand == GameBrand.Unknown) return ""
        return brand.name
    }


    /**
     * 等待登录完成
     *
     * @return true: 登录完成
     */
    @JvmStatic
    suspend fun awaitLoggedIn(): Boolean = suspendCancellableCoroutine { continuation ->
        ioScope().launch {
            // The check runs on the IO scope using the cached URL, which may save the default URL
            // first. If the user is not logged in yet, the continuation resumes with whatever the
            // login listener later reports.
            val gameUrl = getCachedGameUrl()
            if (LoginHelper.instance.checkLogin(gameUrl)) {
                continuation.resume(true)
                LoginHelper.instance.notifyLoggedIn()
            } else {
                LoginHelper.instance.addLoginListener { continuation.resume(it) }
            }
        }
    }

    @JvmStatic
    fun setSentryUser() {
        val user = User()
        // The Sentry user id is the unique id, which is separate from the device_id stored in the
        // data map.
        user.id = DeviceInfo.getUniqueId()
        val brand = AppInfo.getMeta("APP_BRAND")
        val channel = AppInfo.getMeta("APP_CHANNEL")


        user.data = mutableMapOf(
            "brand" to brand,
            "channel" to channel,
            "device_id" to DeviceInfo.getDeviceId(),
            "user_id" to UserStore.getUserId(),
            "google_adid" to AdManager.getGoogleAdid()
        )

        Sentry.setUser(user)
    }

    /**
     * 获取缓存的 Int链接
     *
     * @return 缓存的 Int链接
     */
    @JvmStatic
    fun getCachedGameUrl(): String {
        // On first read, the brand default is computed and saved. In debug mode that default is
        // "", so it is saved and then recomputed on every call.
        var url = appPrefs().getString("SP_GAME_URL")
        if (url.isEmpty()) {
            url = getDefaultUrl()
            appPrefs().putString("SP_GAME_URL", url)
        }
        Logger.log("GameInit", "getCacheIntUrl: $url")
        return url
    }


    /**
     * 启动游戏
     *
     * @param url     游戏链接
     * @param isSolroDex 是否 Int 游戏
     */
    @JvmStatic
    fun startUrl(url: String, isSolroDex: Boolean) {
        // The game type is reset to "h5" on every launch.
        gameType = "h5"
        Logger.log("GameInit", "startUrl: url=$url,isSolroDex=$isSolroDex")
        if (isSolroDex) {
            // Ads and the SDK start only for the isSolroDex path, before the activity is launched.
            startGameServices()
        }
        appScope().launch {
            val intent = newIntent()
            intent.putExtra("url", url)
            intent.putExtra("isSolroDex", isSolroDex)
            // 根据 context 类型决定是否需要 NEW_TASK
            if (mContext !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            mContext.startActivity(intent)
        }
    }

    /**
     * 启动游戏
     *
     * @param activity 活动
     * @param h5url 游戏链接，为空时使用缓存链接
     * @param isDownload true 延迟关闭活动
     */
    @JvmStatic
    fun enterSolroDex(activity: Activity, h5url:String="", isDownload: Boolean = true) {
        var gameUrl = h5url
        if (gameUrl.isEmpty()) {
            // Reads the saved preference directly, not through getCachedGameUrl, so no default is
            // computed and the URL can stay empty.
            gameUrl = appPrefs().getString("SP_GAME_URL")
        }
        // 判断是否跳转外部浏览器
        val uri = Uri.parse(gameUrl)
        Logger.log("GameInit","enterSolroDex: $gameUrl")
        // Only an explicit openBrowser=true query parameter sends the user to the browser. If it
        // is missing or unparseable, the game opens in-app.
        if (!uri.getBooleanQueryParameter("openBrowser", false)) {
            // start solroDex
            startUrl(gameUrl, true)
            // A Handler built with no Looper uses the calling thread's looper. The caller is
            // finished 200 ms after the launch is queued.
            Handler().postDelayed(
                { finishActivity(isDownload,activity) },
                200L
            )
            return
        }

        // The browser path runs inside appScope, and the delayed finish is queued from there.
        appScope().launch {
            openInBrowser(activity, gameUrl)
            Handler().postDelayed(
                { finishActivity(isDownload,activity) },
                200L
            )
        }
    }

    /**
     * 登录成功触发
     */
    fun triggerLoginSuccess() {
        // Runs each time runIfLoggedIn sees a logged-in user, so ad setup may be called more than
        // once.
        AdManager.initAds()
    }

    /**
     * 启动游戏服务
     */
    fun startGameServices() {
        AdManager.loadAds()
        SdkBootstrap.start()
    }


    @JvmStatic
    fun reportEvent(tag: String, msg: String, level: SentryLevel = SentryLevel.ERROR) {
        // The tag becomes the message text and the context fields become its params. The level
        // defaults to ERROR.
        val event = SentryEvent()
        val message = Message()
        message.setMessage(tag)
        val params = mutableListOf<String>().apply {
            add("msg: $msg")
            add("brand: ${AppInfo.getMeta("APP_BRAND")}")
            add("channel: ${AppInfo.getMeta("APP_CHANNEL")}")
            add("device_id: ${DeviceInfo.getDeviceId()}")
            add("user_id: ${UserStore.getUserId()}")
            add("google_adid: ${AdManager.getGoogleAdid()}")
        }
        message.setParams(params)
        event.message = message
        event.level = level
        Sentry.captureEvent(event)
    }

    /**
     * 关闭活动
     *
     * @param isDownload 是否下载
     * @param activity  活动
     */
    private fun finishActivity(isDownload: Boolean, activity: Activity) {
        // When isDownload is false, the calling activity stays open after the game or browser
        // starts.
        if (isDownload) {
            activity.finish()
        }
    }

    /**
     * 第三方配置加载完成
     *
     * @param thData 第三方配置
     */
    private fun onThirdConfigLoaded(thData: String?) {
        // Refreshes the Sentry user, then ads, then signals the SDK that setup is ready, in that
        // order.
        setSentryUser()
        AdManager.refreshAds()
        SdkBootstrap.notifyReady()
    }


    /**
     * 获取品牌
     *
     * @return 品牌
     */
    @JvmStatic
    fun getBrand(): String {
        // The value set by setBrandChannel wins, then the "sp_brand" preference, then APP_BRAND
        // metadata. The preference lets a new process recover the brand before setBrandChannel
        // runs in it.
        var newBrand =brand
        if (newBrand.isEmpty()){
            newBrand = appPrefs().getString("sp_brand")
        }
        if (newBrand.isEmpty()){
            newBrand = AppInfo.getMeta("APP_BRAND")
        }
        Logger.log("GameInit","getBrand: $newBrand")
        return newBrand
    }

    /**
     * 获取渠道
     *
     * @return 渠道
     */
    @JvmStatic
    fun getChannel() = channel


    private fun defaultOrientation(): String {
        val metaConfig =  AppInfo.getMeta("APP_ORIENTATION")
        // Missing or empty metadata means "landscape".
        if(metaConfig.isEmpty()){
            return "landscape"
        }
        return metaConfig
    }


    /**
     * 设置品牌和渠道
     *
     * @param newBrand  品牌
     * @param newChannel 新渠道
     */
    @JvmStatic
    fun setBrandChannel(newBrand: String, newChannel: String) {
        // The channel is kept only in memory, so getChannel returns "" in any process until this
        // runs there.
        channel = newChannel
        brand = newBrand
        appPrefs().putString("sp_brand", brand)
        Logger.log("GameInit", "setBrdChannel: brand=$newBrand,channel=$newChannel")
    }

    fun getLogLevel() = logLevel

    fun getDebugMode() = debugMode

    fun getContext() = mContext
    fun getAppContext(): Context = mContext.applicationContext
    /**
     * Goes through getCachedGameUrl, so this getter can write the default URL to preferences.
     */
    fun getBaseUrl() = getCachedGameUrl()
    fun getMainClass() = mainClass

    fun setContext(context: Context) {
        mContext = context
    }

    fun getThirdConfig() = thirdConfig

    fun ensureInitialized() {
        // Throws IllegalArgumentException with this message when no context has been stored yet.
        require(::mContext.isInitialized) { "You must init first!" }
    }

    fun getGameType() = gameType

    fun getAuthorityName() = authorityName

    fun getSkinName()  = skinName

    fun getBrandCode() = brandCode

    fun getDebugSnapshot() = debugSnapshot

    /**
     * Only stores the value for getLogLevel. The Logger level set in init2 is separate and is not
     * changed here.
     */
    fun setLogLevel(level: Int) {
        logLevel = level
    }

}
