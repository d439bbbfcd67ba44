package ui

/**
 * Vráti prvý znak reťazca
 */
internal object FirstCharOf : (String) -> CharSequence {
    /**
     * An empty string gives an empty result; take(1) never throws.
     */
    override fun invoke(word: String) = word.take(1)
}
