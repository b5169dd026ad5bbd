/*
 * Forwards straight to MainActivity without setting a layout, then finishes so back navigation
 * does not return here.
 */
package com.telsatro.record

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initial()
    }

    private fun initial() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
