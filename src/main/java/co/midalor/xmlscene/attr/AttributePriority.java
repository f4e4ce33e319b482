package co.midalor.xmlscene.attr;

/**
 * In ascending order; attributes without a priority count as Normal.
 */
public enum AttributePriority {
    Low,
    Normal,
    High
}
