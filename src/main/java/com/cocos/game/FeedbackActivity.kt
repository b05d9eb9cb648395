/*
 * Collects an id, email and message from a form and submits them as a report. The click handler
 * checks three things in order: a valid email, a non-empty message, and an available network. The
 * first failing check shows a short toast and stops. On success it shows a loading dialog and
 * sends a ReportData. When the send callback fires, it hides the loader and shows a non-cancelable
 * alert whose button finishes the activity and ends the process.
 */
package com.cocos.game

import common.EdgeToEdgeHelper
import common.LoadingDialog
import common.NetworkUtils
import android.app.AlertDialog
import android.app.content.data.ReportData
import android.app.content.net.log.ReportClient
import android.app.content.utils.ext.AppScopeHolder
import android.app.content.utils.ext.ValidationUtils
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.game.GameLauncher
import com.cocos.game.databinding.ActivityFeedbackBinding
import kotlinx.coroutines.launch
import kotlin.system.exitProcess

class FeedbackActivity : AppCompatActivity() {
    private val TAG=StringDecoder.decode("","")
    override fun onCreate(savedInstanceState: Bundle?) {
        EdgeToEdgeHelper.enable(this)
        super.onCreate(savedInstanceState)
        val binding = ActivityFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnFeedback.setOnClickListener {
            val id = binding.etId.text.toString()
            val email = binding.etEmail.text.toString()
            val message = binding.etMessage.text.toString()
            // Email is checked first, so a form with a bad email and an empty message only reports
            // the email problem.
            if (!ValidationUtils.isValidEmail(email)) {
                val toastMessageText=StringDecoder.decode("","")
                // Each toast uses the context from GameLauncher and is launched in
                // AppScopeHolder's scope. An exception from showing it is only printed, and the
                // handler still returns.
                val context= GameLauncher.getContext()
                AppScopeHolder.scope().launch {
                    try {
                        Toast.makeText(context, toastMessageText, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                return@setOnClickListener
            }
            // isEmpty does not trim, so a message of only spaces passes this check.
            if (message.isEmpty()){
                val toastMessageText=StringDecoder.decode("","")
                val context=GameLauncher.getContext()
                AppScopeHolder.scope().launch {
                    try {
                        Toast.makeText(context, toastMessageText, Toast.LENGTH_SHORT).show()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                return@setOnClickListener
            }
            if (NetworkUtils.isNetworkAvailable()){
                LoadingDialog.setLoading( this@FeedbackActivity,true)
                ReportClient.get().send(ReportData(id, email, message)) {
                    AppScopeHolder.scope().launch {
                        // The callback can arrive after the user has left. Returning here skips
                        // hiding the loader and showing the alert on an activity that is going
                        // away.
                        if (isFinishing || isDestroyed) return@launch
                        LoadingDialog.setLoading( this@FeedbackActivity , false )
                        showAlert()
                    }
                }
                // Returning here keeps the offline toast below from also appearing after a send.
                return@setOnClickListener
            }
            // Reached only when both fields passed but no network is available.
            val toastMessageText=StringDecoder.decode("","")
            val context=GameLauncher.getContext()
            AppScopeHolder.scope().launch {
                try {
                    Toast.makeText(context, toastMessageText, Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    override fun onDestroy() {
        // Clearing the loader here covers the case where the activity is destroyed mid-send,
        // because the callback then skips its own setLoading(false).
        LoadingDialog.setLoading(this, false)
        super.onDestroy()
    }
    fun showAlert() {
        val builder = AlertDialog.Builder(this)
        // Non-cancelable, so back or outside taps can't dismiss it; the button is the only way
        // out.
        builder.setCancelable(false)
        builder.setTitle(StringDecoder.decode("",""))
        builder.setMessage(StringDecoder.decode("",""))
        builder.setPositiveButton(StringDecoder.decode("","")) { dialog, _ ->
            finish()
            // Runs right after finish(), ending the whole process with status -1.
            exitProcess(-1)
        }
        builder.show()
    }

}
