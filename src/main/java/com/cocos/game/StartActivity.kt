/*
 * Splash entry screen that forwards to the home screen. The system splash is held for at least 200
 * ms, then fades out over 100 ms and calls goHome. A coroutine also calls goHome after 1000 ms, so
 * navigation still happens if the exit animation never runs. isHaveExit lets only the first of
 * these calls navigate.
 */
package com.cocos.game

import logging.Logger
import common.EdgeToEdgeHelper
import android.annotation.SuppressLint
import android.os.Bundle
import android.os.SystemClock
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("CustomSplashScreen")
class StartActivity : AppCompatActivity() {
    private var isHaveExit=false
    private val TAG=StringDecoder.decode("","")
    private var splashStartTime = 0L
    private fun goHome() {
        // Both the animation end and the delayed coroutine reach here, and the flag drops the
        // second call.
        if(isHaveExit) return
        isHaveExit=true
        Navigator.openHome(this)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // Captured before installSplashScreen so the keep-on-screen timing counts from the start
        // of onCreate. elapsedRealtime is unaffected by wall-clock changes.
        splashStartTime = SystemClock.elapsedRealtime()
        val screen = installSplashScreen()
        EdgeToEdgeHelper.setUp(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        // 开屏显示最短时长（毫秒）
        val minDuration = 200L
        screen.setKeepOnScreenCondition {
            val elapsedTime = SystemClock.elapsedRealtime() - splashStartTime
            // Polled while the splash is up, e.g. 150 ms elapsed keeps it shown and 200 ms
            // releases it.
            elapsedTime < minDuration
        }
        screen.setOnExitAnimationListener { splashScreenView ->
            Logger.info(TAG,"onCreate: setOnExitAnimationListener isHaveExit=$isHaveExit")
            splashScreenView.view.animate()
                .alpha(0f)
                .setDuration(100)
                .withEndAction {
                    splashScreenView.remove()
                    goHome()
                }
                .start()
        }
        // Nothing in this class cancels this coroutine when the activity ends, hence the
        // finishing/destroyed check below.
        AppCoroutines.scope().launch {
            delay(1000)
            Logger.info(TAG,"onCreate: isHaveExit=$isHaveExit")
            if(!isFinishing && !isDestroyed){
                goHome()
            }
        }

    }
}
