/*
 * Builds a tree of XMLSceneViewBuilder nodes from SAX events. startElement creates a node for each
 * element, adds the attributes the factory recognizes, and hangs the node under the innermost open
 * element, or makes it the root if nothing is open; endElement closes the innermost one. The stack
 * of open nodes is the only state linking the two callbacks, so they must arrive well nested, as a
 * SAX parser delivers them. getParseResult is read after parsing, and release drops the tree and
 * the assets context.
 */
package co.midalor.xmlscene;

import co.midalor.util.logger.RaveLog;
import co.midalor.xmlscene.attr.IXMLSceneAttribute;
import co.midalor.xmlscene.attr.XMLSceneAttributeFactory;
import co.midalor.xmlscene.view.XMLSceneViewBuilder;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * SAX handler that turns a scene file into a tree of XMLSceneViewBuilder nodes: one node per
 * element, named by its tag, with one attribute object per known XML attribute.
 */
public class XMLSceneParseHandler extends DefaultHandler {
    private static final String TAG = "XMLSceneParseHandler";

    private IAssetsContext assetsContext;
    /**
     * The innermost open element sits at the head: push adds there, and peek and poll read there.
     */
    private final Deque<XMLSceneViewBuilder> openNodes = new ArrayDeque<XMLSceneViewBuilder>();
    private XMLSceneViewBuilder root;

    public XMLSceneParseHandler(IAssetsContext assetsContext) {
        this.assetsContext = assetsContext;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Uses localName when the parser reports no qName.
        String name = qName == null || qName.length() == 0 ? localName : qName;
        XMLSceneViewBuilder node = new XMLSceneViewBuilder(name, assetsContext);
        XMLSceneAttributeFactory factory = XMLSceneAttributeFactory.getInstance();
        for (int i = 0; i < attributes.getLength(); i++) {
            String attributeName = attributes.getQName(i);
            try {
                // A null from the factory means an attribute name it does not know, and that
                // attribute is skipped without a log.
                IXMLSceneAttribute attribute = factory.create(attributeName, attributes.getValue(i));
                if (attribute != null) {
                    node.addAttribute(attribute);
                }
            } catch (RuntimeException e) {
                RaveLog.w(TAG, "Bad value of " + attributeName + " in <" + name + ">: " + e);
            }
        }
        // With nothing open, this is the document element and becomes the parse result.
        if (openNodes.isEmpty()) {
            root = node;
        } else {
            openNodes.peek().addChildViewBuilder(node);
        }
        openNodes.push(node);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // poll rather than pop: on an empty stack it returns null instead of throwing.
        openNodes.poll();
    }

    public XMLSceneViewBuilder getParseResult() {
        return root;
    }

    /**
     * After this, getParseResult returns null.
     */
    public void release() {
        openNodes.clear();
        root = null;
        assetsContext = null;
    }
}
