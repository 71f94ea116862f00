// Stand-in for androidx.mediarouter's route selector and its builder.
package e.o.m

class m_2 private constructor(internal val categories: List<String>) {
    class a {
        private val categories = ArrayList<String>()

        fun b(category: String) {
            categories.add(category)
        }

        fun d() = m_2(categories.toList())
    }
}
