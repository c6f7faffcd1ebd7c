package platform.util.tuple

/**
 * Three values carried together; Java reads them as fields.
 */
data class Tuple3<A, B, C>(@JvmField val first: A, @JvmField val second: B, @JvmField val third: C)
