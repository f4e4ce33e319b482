/*
 * Maps attribute names from XML scene markup to attribute classes and builds a new instance for
 * each request by reflection, then passes it the raw string value. One lazily created factory
 * holds the map. Its constructor preloads the built-in names, and callers can add entries or
 * replace existing ones at any time. Lookups are exact and case-sensitive. An unknown name yields
 * null after a warning, and a class that fails to instantiate yields null after an error log.
 */
package co.midalor.xmlscene.attr;

import android.text.TextUtils;
import android.util.Pair;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.attr.impl.PAnimationDurationAttribute;
import co.midalor.xmlscene.attr.impl.PAutocapitalizationTypeAttribute;
import co.midalor.xmlscene.attr.impl.PAutoresizingMaskAttribute;
import co.midalor.xmlscene.attr.impl.PBackgroundColorAttribute;
import co.midalor.xmlscene.attr.impl.PBackgroundImageAttribute;
import co.midalor.xmlscene.attr.impl.PBorderImageAttribute;
import co.midalor.xmlscene.attr.impl.PBorderStyleAttribute;
import co.midalor.xmlscene.attr.impl.PEdgeInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PFontAttribute;
import co.midalor.xmlscene.attr.impl.PFrameAttribute;
import co.midalor.xmlscene.attr.impl.PHiddenAttribute;
import co.midalor.xmlscene.attr.impl.PIdAttribute;
import co.midalor.xmlscene.attr.impl.PImageAttribute;
import co.midalor.xmlscene.attr.impl.PImageSelectedAttribute;
import co.midalor.xmlscene.attr.impl.PImplementerAttribute;
import co.midalor.xmlscene.attr.impl.PKeyboardTypeAttribute;
import co.midalor.xmlscene.attr.impl.PLayoutAttribute;
import co.midalor.xmlscene.attr.impl.PLineBreakModeAttribute;
import co.midalor.xmlscene.attr.impl.PListViewContentType;
import co.midalor.xmlscene.attr.impl.PNumberOfLinesAttribute;
import co.midalor.xmlscene.attr.impl.POnTapAttribute;
import co.midalor.xmlscene.attr.impl.PPaddingAttribute;
import co.midalor.xmlscene.attr.impl.PPagingEnabledAttribute;
import co.midalor.xmlscene.attr.impl.PPlaceholderAttribute;
import co.midalor.xmlscene.attr.impl.PPositionAttribute;
import co.midalor.xmlscene.attr.impl.PSecureTextEntryAttribute;
import co.midalor.xmlscene.attr.impl.PSeparatorStyleAttribute;
import co.midalor.xmlscene.attr.impl.PShowsHorizontalScrollIndicatorAttribute;
import co.midalor.xmlscene.attr.impl.PShowsVerticalScrollIndicatorAttribute;
import co.midalor.xmlscene.attr.impl.PSizeAttribute;
import co.midalor.xmlscene.attr.impl.PTextAligmentAttribute;
import co.midalor.xmlscene.attr.impl.PTextAttribute;
import co.midalor.xmlscene.attr.impl.PTextColorAttribute;
import co.midalor.xmlscene.attr.impl.PTextDecorationAttribute;
import co.midalor.xmlscene.attr.impl.PTextShadowColorAttribute;
import co.midalor.xmlscene.attr.impl.PTextShadowOffsetAttribute;
import co.midalor.xmlscene.attr.impl.PTitleEdgeInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PViewControllerInsetsAttribute;
import co.midalor.xmlscene.attr.impl.PViewPositionAttribute;
import co.midalor.xmlscene.attr.impl.PXmlFileAttribute;

import java.util.Collection;
import java.util.HashMap;

public class XMLSceneAttributeFactory {
    private static final String TAG = "XMLSceneAttributeFactory";
    /**
     * Keys are attribute names exactly as written in the XML. Each class needs an accessible
     * no-argument constructor, because create builds instances with newInstance.
     */
    private final HashMap<String, Class<? extends IXMLSceneAttribute>> attrsHashMap;
    private static XMLSceneAttributeFactory instance;
    /**
     * Guards only the lazy creation of the factory. Additions to the map lock on the map itself.
     */
    private static final Object syncObject = new Object();

    /**
     * The outer check skips the lock once the factory exists. The inner check, made under the
     * lock, stops two threads that both saw null from each creating a factory.
     */
    public static XMLSceneAttributeFactory getInstance() {
        if (instance == null) {
            synchronized (syncObject) {
                if (instance == null) {
                    instance = new XMLSceneAttributeFactory();
                }
            }
        }
        return instance;
    }

    private XMLSceneAttributeFactory() {
        attrsHashMap = new HashMap<String, Class<? extends IXMLSceneAttribute>>();

        // Names are matched exactly, so "Frame" would not find this entry.
        attrsHashMap.put("frame", PFrameAttribute.class);
        attrsHashMap.put("size", PSizeAttribute.class);
        attrsHashMap.put("layout", PLayoutAttribute.class);
        attrsHashMap.put("text", PTextAttribute.class);
        attrsHashMap.put("id", PIdAttribute.class);
        attrsHashMap.put("image", PImageAttribute.class);
        attrsHashMap.put("textAlignment", PTextAligmentAttribute.class);
        attrsHashMap.put("textDecoration", PTextDecorationAttribute.class);
        attrsHashMap.put("placeholder", PPlaceholderAttribute.class);
        attrsHashMap.put("borderStyle", PBorderStyleAttribute.class);
        attrsHashMap.put("secureTextEntry", PSecureTextEntryAttribute.class);
        // "title" reuses the text attribute class, so a title and a text value are parsed the same
        // way.
        attrsHashMap.put("title", PTextAttribute.class);
        attrsHashMap.put("onTap", POnTapAttribute.class);
        attrsHashMap.put("position", PPositionAttribute.class);
        attrsHashMap.put("backgroundImage", PBackgroundImageAttribute.class);
        attrsHashMap.put("separatorStyle", PSeparatorStyleAttribute.class);
        attrsHashMap.put("cells", PListViewContentType.class);
        attrsHashMap.put("numberOfLines", PNumberOfLinesAttribute.class);
        attrsHashMap.put("showsHorizontalScrollIndicator", PShowsHorizontalScrollIndicatorAttribute.class);
        attrsHashMap.put("showsVerticalScrollIndicator", PShowsVerticalScrollIndicatorAttribute.class);
        attrsHashMap.put("pagingEnabled", PPagingEnabledAttribute.class);
        attrsHashMap.put("xmlFile", PXmlFileAttribute.class);
        attrsHashMap.put("image_selected", PImageSelectedAttribute.class);
        attrsHashMap.put("font", PFontAttribute.class);
        attrsHashMap.put("textColor", PTextColorAttribute.class);
        attrsHashMap.put("shadowColor", PTextShadowColorAttribute.class);
        attrsHashMap.put("shadowOffset", PTextShadowOffsetAttribute.class);
        attrsHashMap.put("autoresizingMask", PAutoresizingMaskAttribute.class);
        attrsHashMap.put("keyboardType", PKeyboardTypeAttribute.class);
        attrsHashMap.put("autocapitalizationType", PAutocapitalizationTypeAttribute.class);
        attrsHashMap.put("titleEdgeInsets", PTitleEdgeInsetsAttribute.class);
        attrsHashMap.put("viewControllerInsets", PViewControllerInsetsAttribute.class);
        attrsHashMap.put("backgroundColor", PBackgroundColorAttribute.class);
        attrsHashMap.put("padding", PPaddingAttribute.class);
        // "origin" maps to a view-position class, which is separate from the class registered for
        // "position".
        attrsHashMap.put("origin", PViewPositionAttribute.class);
        attrsHashMap.put("animationDuration", PAnimationDurationAttribute.class);
        attrsHashMap.put("borderImage", PBorderImageAttribute.class);
        attrsHashMap.put("edgeInsets", PEdgeInsetsAttribute.class);
        attrsHashMap.put("lineBreakMode", PLineBreakModeAttribute.class);
        attrsHashMap.put("implementer", PImplementerAttribute.class);
        attrsHashMap.put("hidden", PHiddenAttribute.class);

    }

    /**
     * Creates attribute by its name and value.
     *
     * @param name - Not empty name of the attribute.
     * @param value - Value of the attribute.
     * @return Returns IXMLSceneAttribute instance.
     */
    public IXMLSceneAttribute create(String name, String value) {
        if (TextUtils.isEmpty(name)) {
        }

        // An unregistered name, including an empty or null one unless it was added through
        // addAttribute, goes to the warning branch.
        Class<? extends IXMLSceneAttribute> attrClass = attrsHashMap.get(name);
        if (attrClass != null) {
            IXMLSceneAttribute instance = null;
            try {
                // Creates a new object on every call, so no two callers receive the same attribute
                // instance.
                instance = attrClass.newInstance();
                // The value is passed on unchanged, even when null. How it is parsed depends on
                // each attribute class.
                instance.setupValue(value);
            } catch (InstantiationException e) {
                RaveLog.e(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                RaveLog.e(TAG, e.getMessage(), e);
            }
            // If instantiation threw, instance is still null here. The caller then gets null, the
            // same result as for an unknown name, but the failure is logged as an error rather
            // than a warning.
            return instance;
        } else {
            RaveLog.w(XMLSceneAttributeFactory.class.getSimpleName(), "Unknown attribute: " + name);
        }
        return null;
    }

    /**
     * Adds a new attribute implementation by name.
     *
     * @param name - Not empty name of the attribute.
     * @param attrClass - Attribute implementation class.
     */
    public void addAttribute(String name, Class<? extends IXMLSceneAttribute> attrClass) {
        synchronized (attrsHashMap) {
            // Putting a name that already exists replaces its class, so a built-in mapping such as
            // "text" can be overridden for every later create call.
            attrsHashMap.put(name, attrClass);
        }
    }

    /**
     * Adds multiple attributes.
     *
     * @param attributes - List of Pairs of attribute name and implementation class.
     */
    public void addAttributes(Collection<Pair<String, Class<? extends IXMLSceneAttribute>>> attributes) {
        // A null or empty collection returns without taking the lock.
        if (attributes == null || attributes.size() == 0) {
            return;
        }
        synchronized (attrsHashMap) {
            // Pairs are applied in iteration order, so if a name appears twice the later pair
            // wins.
            for (Pair<String, Class<? extends IXMLSceneAttribute>> attribute: attributes ) {
                attrsHashMap.put(attribute.first, attribute.second);
            }
        }
    }


    public boolean hasAttributeImplementationForName(String name) {
        // Checks only for the key. A name mapped to a null class through addAttribute still counts
        // here, even though create treats it as unknown.
        return attrsHashMap.containsKey(name);
    }
}
