// Stand-in for Flutter's method channel.
package io.flutter.plugin.common

import io.flutter.embedding.engine.FlutterEngine

class MethodChannel(private val messenger: FlutterEngine, private val name: String) {
    /**
     * The handler is non-null here, whereas Flutter's accepts null to unregister.
     */
    fun setMethodCallHandler(handler: (MethodCall, Result) -> Unit) {
        messenger.handlers[name] = handler
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }
}
