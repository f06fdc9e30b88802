// Stand-in for Flutter's method channel.
package ic

import io.flutter.embedding.engine.a_2

class j_2(private val messenger: a_2, private val name: String) {
    fun e(handler: (i_2, d_2) -> Unit) {
        messenger.handlers[name] = handler
    }

    interface d_2 {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }
}
