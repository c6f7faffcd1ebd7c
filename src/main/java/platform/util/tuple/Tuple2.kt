package platform.util.tuple

/**
 * Two values carried together; Java reads them as fields.
 */
data class Tuple2<A, B>(@JvmField val first: A, @JvmField val second: B)
