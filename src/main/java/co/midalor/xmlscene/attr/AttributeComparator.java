/*
 * Sorting with this comparator puts Low attributes first and High attributes last, in the
 * declaration order of AttributePriority.
 */
package co.midalor.xmlscene.attr;

import java.util.Comparator;

/**
 * Orders attributes by ascending priority.
 */
public class AttributeComparator implements Comparator<IXMLSceneAttribute> {
    @Override
    public int compare(IXMLSceneAttribute first, IXMLSceneAttribute second) {
        return priorityOf(first).compareTo(priorityOf(second));
    }

    /**
     * Attributes that are not prioritized, or that return a null priority, rank as Normal; a
     * PImageSelectedAttribute (High) therefore compares greater than a PHiddenAttribute.
     */
    private static AttributePriority priorityOf(IXMLSceneAttribute attribute) {
        if (attribute instanceof IXMLScenePrioritizedAttribute) {
            AttributePriority priority = ((IXMLScenePrioritizedAttribute) attribute).getPriority();
            if (priority != null) {
                return priority;
            }
        }
        return AttributePriority.Normal;
    }
}
