/*
 * Converts a SourceSpec into a ConversionResult.
 */
package unnamed

interface Provider2 {

    fun convert2(obtainEnabledP: SourceSpec): ConversionResult
}
