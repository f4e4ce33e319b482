package com.valrabex.cssengine.attribute;

import com.valrabex.cssengine.ICSSAttribute;

/**
 * Marks an attribute that a style also applies to every descendant of its view.
 */
public interface ICSSInheritableAttribute extends ICSSAttribute {
}
