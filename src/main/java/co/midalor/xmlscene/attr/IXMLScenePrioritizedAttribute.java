package co.midalor.xmlscene.attr;

/**
 * An attribute applied before (High) or after (Low) the others.
 */
public interface IXMLScenePrioritizedAttribute extends IXMLSceneAttribute {
    AttributePriority getPriority();
}
