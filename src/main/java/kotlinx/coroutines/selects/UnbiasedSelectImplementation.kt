package kotlinx.coroutines.selects

import java.util.Collections

/**
 * This class inherits from [SelectImplementation] and implements the
 * `unbiased select` API.
 */
open class UnbiasedSelectImplementation<R> protected constructor() : SelectImplementation<R>(null) {
    // Shuffles the registered clauses so that none of them is preferred.
    final override suspend fun g(): Any? {
        try {
            Collections.shuffle(clausesWaiters)
            return super.g()
        } catch (e: Throwable) {
            throw e
        }
    }

    final override fun j(clause: SelectClause1<Any?>, block: suspend (Any?) -> R) {
        super.j(clause, block)
    }
}
