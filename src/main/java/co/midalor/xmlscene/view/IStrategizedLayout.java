package co.midalor.xmlscene.view;

import co.midalor.xmlscene.view.layout.IViewLayoutStrategy;

/**
 * A layout builder whose children can be placed by a strategy.
 */
public interface IStrategizedLayout {
    void setLayoutStrategy(IViewLayoutStrategy layoutStrategy);
}
