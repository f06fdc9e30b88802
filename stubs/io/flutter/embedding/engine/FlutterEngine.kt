// Stand-in for Flutter's engine (no Dart VM) and its binary messenger.
package io.flutter.embedding.engine

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class FlutterEngine {
    val handlers = mutableMapOf<String, (MethodCall, MethodChannel.Result) -> Unit>()

    val dartExecutor = this

    val binaryMessenger = this
}
