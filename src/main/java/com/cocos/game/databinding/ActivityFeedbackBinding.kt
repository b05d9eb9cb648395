/*
 * Inflates activity_feedback without a parent and looks up its four views once. Each lookup is
 * asserted non-null, so a layout that lacks one of these ids throws NullPointerException inside
 * inflate.
 */
package com.cocos.game.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.cocos.game.R

/** The views of activity_feedback, as view binding would generate them. */
class ActivityFeedbackBinding private constructor(val root: View) {
    val btnFeedback = root.findViewById<Button>(R.id.btn_feedback)!!
    val etId = root.findViewById<EditText>(R.id.et_id)!!
    val etEmail = root.findViewById<EditText>(R.id.et_email)!!
    val etMessage = root.findViewById<EditText>(R.id.et_message)!!

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityFeedbackBinding(inflater.inflate(R.layout.activity_feedback, null, false))
    }
}
