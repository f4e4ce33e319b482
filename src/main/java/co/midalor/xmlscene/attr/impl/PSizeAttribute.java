/*
 * Turns a size value into width and height dimensions, pushes them onto the parent builder before
 * the view is built, and later copies the builder's size into the view's layout params. setupValue
 * runs first: a full-screen value marks both axes full, and otherwise a braced pair is parsed per
 * axis, where "full" marks that axis. onPreBuildView sizes full axes from the screen and resolves
 * the others against the builder's size, then stores both through setupNewSizeForView.
 * apply(BuildingResult) reads the builder's width and height as truncated dip values and writes
 * them into the layout params.
 */
package co.midalor.xmlscene.attr.impl;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import co.midalor.xmlscene.attr.AttrUtil;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.dimention.PDimension.DimensionType;
import co.midalor.xmlscene.attr.dimention.PSizeDimension;
import co.midalor.xmlscene.util.XMLSceneUtils;
import co.midalor.xmlscene.view.BuildingResult;
import co.midalor.xmlscene.view.IXMLSceneConcreteViewBuilder;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;
import co.midalor.xmlscene.view.impl.PCustomLayout;

/**
 * view size.
 */
public class PSizeAttribute implements IXMLSceneAttribute {

    /**
     * Wrap content stays in effect when setupValue finds no parsable pair.
     */
    PSizeDimension width = new PSizeDimension(DimensionType.WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);
    PSizeDimension height = new PSizeDimension(DimensionType.HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * These are only ever set to true, never reset, so a second setupValue call cannot clear a
     * full axis.
     */
    private boolean fullX = false;
    private boolean fullY = false;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setupValue(final String sizeString) {
        if (AttrUtil.isFullScreenValue(sizeString)) {
            fullX = true;
            fullY = true;
        } else {
            // A null pair leaves both dimensions as they were.
            final Pair<String, String> sizePair = AttrUtil.parseStringPairInBraces(sizeString);
            if (sizePair != null) {
                if (sizePair.first.equalsIgnoreCase("full")) {
                    fullX = true;
                }
                if (sizePair.second.equalsIgnoreCase("full")) {
                    fullY = true;
                }

                // This is parsed even for a "full" axis, but onPreBuildView later replaces a full
                // axis with a screen-based size.
                width = new PSizeDimension(AttrUtil.parseDimension(DimensionType.WIDTH, sizePair.first));
                height = new PSizeDimension(AttrUtil.parseDimension(DimensionType.HEIGHT, sizePair.second));
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(final BuildingResult<View> buildResult) {
        if (buildResult != null && buildResult.builder != null && buildResult.view != null) {

            final IXMLSceneConcreteViewBuilder builder = buildResult.builder;

            // Float.intValue truncates toward zero, so 120.7 becomes 120.
            final int widthFromBuilder = Float.valueOf(builder.getWidth().getDipValue(buildResult.view.getContext())).intValue();
            final int heightFromBuilder = Float.valueOf(builder.getHeight().getDipValue(buildResult.view.getContext())).intValue();

            ViewGroup.LayoutParams layoutParams = buildResult.view.getLayoutParams();
            // Only a view without params gets new PCustomLayout.LayoutParams; params of any other
            // type are changed in place, with no setLayoutParams or requestLayout call here.
            if (layoutParams == null) {
                layoutParams = new PCustomLayout.LayoutParams(widthFromBuilder, heightFromBuilder);
                buildResult.view.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = widthFromBuilder;
                layoutParams.height = heightFromBuilder;
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void apply(final Context context, final XMLSceneViewBuilder sceneViewBuilder) {
        //no impl
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPreBuildView(Context context, IXMLSceneConcreteViewBuilder builder, IXMLSceneConcreteViewBuilder parentBuilder) {
        final DisplayMetrics dm = context.getResources().getDisplayMetrics();
        PSizeDimension finalWidth = width;
        PSizeDimension finalHeight = height;


        // The shorter screen side is divided by XMLSceneUtils.fixedScaleHeight; for example,
        // 1080x1920 portrait with a value of 540 gives 2.0.
        float scaleFactor = 0f;
        if (dm.heightPixels > dm.widthPixels) {
            //scaleFactor is relation between real screen line resolution and screen line resolution in descriptor
            //we assume that we have valid fixedScaleHeight in XMLSceneUtils
            scaleFactor = (float)dm.widthPixels / (float)XMLSceneUtils.fixedScaleHeight;
        } else {
            // A landscape or square screen uses heightPixels, which is then the shorter or an
            // equal side.
            scaleFactor = (float)dm.heightPixels / (float)XMLSceneUtils.fixedScaleHeight;
        }

        if (fullX) {
            // Gives the screen width in descriptor units, rounded up plus one: 1080 / 2.0 = 540,
            // so 541. The field is overwritten as well.
            finalWidth = new PSizeDimension(DimensionType.WIDTH, (int) Math.ceil(dm.widthPixels / scaleFactor) + 1);
            width = finalWidth;
        } else if (builder != null) {
            // Only a positive builder width is passed through width.getValue; otherwise finalWidth
            // keeps the attribute's own dimension.
            if (builder.getWidth().value > 0) {
                finalWidth = new PSizeDimension(DimensionType.WIDTH, (width.getValue(builder.getWidth().value)));
            }
        }

        if (fullY) {
            // Same as the width: with a factor of 2.0, a 1920 px screen height gives 960 + 1 =
            // 961.
            finalHeight = new PSizeDimension(DimensionType.HEIGHT, (int) Math.ceil(dm.heightPixels / scaleFactor) + 1);
            height = finalHeight;
        } else if (builder != null) {
            if (builder.getHeight().value > 0) {
                // Resolves against the builder's height only when it is positive, mirroring the
                // width branch.
                finalHeight = new PSizeDimension(DimensionType.HEIGHT, (height.getValue(builder.getHeight().value)));
            }
        }

        // We must set the new width immediately to the view builder object. Otherwise
        // subviews which depend on the parent's width will be wrong
        // (e.g. {0.15;0.15} for a square view).
        setupNewSizeForView(parentBuilder, finalWidth, finalHeight);
    }

    /**
     * The size is resolved against builder but stored on the builder passed in here, which
     * onPreBuildView supplies as parentBuilder; null is ignored.
     */
    private static void setupNewSizeForView(IXMLSceneConcreteViewBuilder builder, PSizeDimension finalWidth, PSizeDimension finalHeight) {
        if (builder != null) {
            builder.setWidth(finalWidth);
            builder.setHeight(finalHeight);
        }
    }


}
