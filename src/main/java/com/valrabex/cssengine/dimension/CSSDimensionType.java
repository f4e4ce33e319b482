/*
 * Length units, each with the suffix it is written with; UNKNOWN's suffix is empty.
 */
package com.valrabex.cssengine.dimension;

public enum CSSDimensionType
{
    EM("em"),
    PERCENT("%"),
    EXACT("px"),
    UNKNOWN("");

    public final String suffix;

    CSSDimensionType(String type)
    {
        suffix = type;
    }
}
