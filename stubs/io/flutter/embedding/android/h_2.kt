// Stand-in for Flutter's activity: makes the engine and hands it to q().
package io.flutter.embedding.android

import android.app.Activity
import android.os.Bundle
import io.flutter.embedding.engine.a_2

open class h_2 : Activity() {
    val flutterEngine = a_2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        q(flutterEngine)
    }

    open fun q(flutterEngine: a_2) {}
}
