// Stand-in for Flutter's method call: the method's name and its arguments.
package ic

class i_2(@JvmField val a: String, private val arguments: Map<String, Any?>) {
    fun <T> a(key: String) = arguments[key] as T?
}
