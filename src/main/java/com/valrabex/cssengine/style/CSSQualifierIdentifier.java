/*
 * Pairs a name with a selector kind so the pair can serve as a key: equals and hashCode both
 * compare the name and the selector.
 */
package com.valrabex.cssengine.style;

public class CSSQualifierIdentifier {
    public final String name;
    public final CSSSelector selector;

    public CSSQualifierIdentifier(String name, CSSSelector selector)
    {
        this.name = name;
        this.selector = selector;
    }

    /**
     * A null source gives an empty name and TYPE instead of null fields.
     */
    public CSSQualifierIdentifier(CSSQualifierIdentifier identifier)
    {
        if (identifier == null)
        {
            name = "";
            selector = CSSSelector.TYPE;
        }
        else
        {
            name = identifier.name;
            selector = identifier.selector;
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        // The classes must match exactly, so an instance of a subclass never equals one of this
        // class.
        if (o == null || CSSQualifierIdentifier.class != o.getClass())
        {
            return false;
        }

        final CSSQualifierIdentifier that = (CSSQualifierIdentifier) o;

        if (name != null ? !name.equals(that.name) : that.name != null)
        {
            return false;
        }
        return selector == that.selector;
    }

    @Override
    public int hashCode()
    {
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (selector != null ? selector.hashCode() : 0);
        return result;
    }
}
