// Stand-in for Flutter's method call: the method's name and its arguments.
package io.flutter.plugin.common

class MethodCall(@JvmField val method: String, private val arguments: Map<String, Any?>) {
    fun <T> argument(key: String) = arguments[key] as T?
}
