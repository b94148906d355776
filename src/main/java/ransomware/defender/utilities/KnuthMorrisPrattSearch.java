/*
 * Holds an int pattern and builds its Knuth-Morris-Pratt failure table, where entry i is the
 * length of the longest proper prefix of pattern[0..i] that is also its suffix.
 */
package ransomware.defender.utilities;

public class KnuthMorrisPrattSearch {
    private final int[] pattern;
    private final int[] longestPrefixSuffix;

    /**
     * Initialize data.
     *
     * @param pattern array of bytes to match
     */
    public KnuthMorrisPrattSearch(final int[] pattern) {
        // Throws NullPointerException for a null pattern before anything is stored.
        pattern.getClass();
        this.pattern = pattern;
        longestPrefixSuffix = new int[pattern.length];
        // выставление индекса самого длинного суффикса длины p[0..i]
        if (longestPrefixSuffix.length > 0) longestPrefixSuffix[0] = 0;
        for (int i = 1; i < this.pattern.length; i++) {
            // Falls back through shorter borders until the next element extends one: pattern
            // {1,2,1,2,3} gives {0,0,1,2,0}, and an empty pattern gives an empty table.
            int j = longestPrefixSuffix[i - 1];

            while (j > 0 && this.pattern[i] != this.pattern[j])
                j = longestPrefixSuffix[j - 1];
            if (this.pattern[i] == this.pattern[j])
                j++;
            longestPrefixSuffix[i] = j;
        }
    }

}
