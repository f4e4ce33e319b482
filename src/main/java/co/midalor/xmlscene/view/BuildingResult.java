package co.midalor.xmlscene.view;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One built view with the builder that made it and the results of its children.
 */
public class BuildingResult<V extends View> {
    public final IXMLSceneConcreteViewBuilder<V> builder;
    public final V view;
    public final List<BuildingResult> children;
    /** Values attributes share with each other while they apply (shadow colour and offset). */
    public final Map<String, Object> properties = new HashMap<String, Object>();

    public BuildingResult(IXMLSceneConcreteViewBuilder builder, V view, List<BuildingResult> children) {
        this.builder = builder;
        this.view = view;
        this.children = children;
    }
}
