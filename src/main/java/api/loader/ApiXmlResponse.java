/*
 * Reads and writes an API response envelope in two ways: from a DOM document through readXml, or
 * from a stream parser through readFrom, which onElement forwards to; visit and buildDocument
 * write it back to DOM. The shared fields hold the root name, the version, the nfo, app and msg
 * sections and the success flag. Subclasses add their own content through readElement, onReadNode
 * and writeNode, and clear it in onClear. On the stream path an "api" start node turns on
 * encryption of the given stream before its children are read, and VersionReader closes the
 * encryptor from onFinish. clearState, which onStart runs, must come before a new stream read,
 * because readFrom sets the root name only while it is null.
 */
package api.loader;

import android.content.Context;

import app.article.AppContext;
import app.article.ParserDebug;
import app.article.XmlNodeBase;
import app.article.XmlParserBase;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.crypto.stream.CipherBuilder;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base of API responses. A root element named by rootElementName holds an "api" child and a
 * "suc" flag beside it. "api" carries the version plus "nfo", "app", "msg" and subclass content. Can be read
 * from a DOM document or a stream parser.
 */
public abstract class ApiXmlResponse extends XmlNodeBase implements XmlParserBase.ElementListener, XmlParserBase.StartListener {
    protected static final CipherBuilder LOGGER = ApiLoader.CRYPTO_CONFIG;
    protected String apiVersion = null;
    private RequestId appNode = null;
    protected DeviceInfo infoNode = null;
    private Notice msgNode = null;
    private boolean success = false;
    protected String rootElementName = null;

    protected ApiXmlResponse() {
    }

    /**
     * Handles a start node under "api". nfo, app and msg each get a fresh object that replaces the
     * field and consumes the element's nodes. Any other name goes to the subclass's readElement,
     * whose result says whether the node was consumed.
     */
    private final boolean readSection(XmlStreamParser parser) {
        XmlItem child;
        if (parser.nodeNameIs("nfo")) {
            child = new DeviceInfo();
            this.infoNode = (DeviceInfo) child;
        } else if (parser.nodeNameIs("app")) {
            child = new RequestId();
            this.appNode = (RequestId) child;
        } else if (parser.nodeNameIs("msg")) {
            child = new Notice();
            this.msgNode = (Notice) child;
        } else {
            return readElement(parser);
        }
        parser.parseNodes(child);
        return true;
    }

    /**
     * Reads the "v" attribute of a "suc" element into success; any other node is left unconsumed
     * by returning false.
     */
    private final XmlStreamParser.XmlStreamListener createSuccessReader() {
        return new XmlStreamParser.XmlStreamListener() {
            public final boolean onNode(XmlStreamParser parser, int type) {
                if (parser.isAttributeAt(type) && parser.attributeNameIs("v")) {
                    ApiXmlResponse.this.success = parser.attributes().asBoolean();
                    return true;
                }
                return false;
            }
        };
    }


    private final XmlStreamParser.XmlStreamListener createVersionReader(final XmlStreamParser parser, final EncryptingStream stream) {
        return new VersionReader(parser, stream);
    }

    /**
     * The parser's extra argument must be the EncryptingStream that readFrom uses; any other
     * object fails the cast.
     */
    @Override
    public boolean onElement(XmlParserBase xmlParserBase, int i, Object obj) {
        return readFrom((XmlStreamParser) xmlParserBase, i, (EncryptingStream) obj);
    }

    /**
     * Writes the version and the three sections into a new "api" element, while "suc" becomes a
     * sibling of "api" under the given node. Subclass content goes inside "api" through writeNode.
     */
    @Override
    public final void visit(Document document, Node node) {
        Node createElement = XmlUtils.createElement(document, node, "api");
        XmlUtils.setStringAttr(document, createElement, "version", this.apiVersion);
        XmlNodeBase.writeChild(document, createElement, "nfo", this.infoNode);
        XmlNodeBase.writeChild(document, createElement, "app", this.appNode);
        XmlNodeBase.writeChild(document, createElement, "msg", this.msgNode);
        // A false flag writes no "suc" element, and readXml reads its absence back as false, so
        // both values survive a round trip.
        if (this.success) {
            XmlUtils.setBoolAttr(document, XmlUtils.createElement(document, node, "suc"), "v", this.success);
        }
        writeNode(document, createElement);
    }

    /**
     * Starting a parse drops everything from the previous one.
     */
    @Override
    public void onStart(Object arg) {
        reset((EncryptingStream) arg);
    }

    /**
     * Resets the root name too, so the next readFrom takes it again from the parser; subclasses
     * clear their own fields in onClear.
     */
    public final void clearState() {
        this.rootElementName = null;
        this.apiVersion = null;
        this.infoNode = null;
        this.appNode = null;
        this.msgNode = null;
        this.success = false;
        onClear();
    }

    public final void reset(EncryptingStream stream) {
        clearState();
    }

    protected abstract void onClear();

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * DOM counterpart of readFrom. The info and app objects are always created, even when their
     * child nodes are absent. msg stays null when there is no "msg" child, which makes
     * canShowMessage false. The subclass then reads its content from the "api" node.
     */
    public void readXml(AppContext context, Document document) {
        // The root's name becomes rootElementName, mirroring buildDocument.
        Node root = XmlUtils.getRootNode(document);
        this.rootElementName = XmlUtils.getNodeName(root);
        Node child = XmlUtils.findChildNode(root, "api");
        this.apiVersion = XmlUtils.getStringAttr(child, "version");
        this.infoNode = new DeviceInfo();
        this.infoNode.loadFrom(XmlUtils.findChildNode(child, "nfo"));
        this.appNode = new RequestId();
        this.appNode.loadFrom(XmlUtils.findChildNode(child, "app"));
        Node findChildNode = XmlUtils.findChildNode(child, "msg");
        if (findChildNode == null) {
            this.msgNode = null;
        } else {
            this.msgNode = new Notice();
            this.msgNode.loadFrom(findChildNode);
        }
        // suc sits beside api under the root, matching visit; a missing element means false.
        this.success = XmlUtils.getBoolAttrWithDefault(XmlUtils.findChildNode(root, "suc"), "v", false);
        onReadNode(context, child);
    }

    protected abstract void onReadNode(AppContext context, Node node);

    /**
     * Returns false for anything but a start node, and for start nodes other than "api" and "suc",
     * leaving them to other listeners. Either of those two is consumed by a nested reader.
     */
    public final boolean readFrom(XmlStreamParser parser, int type, EncryptingStream stream) {
        XmlStreamParser.XmlStreamListener reader;
        if (!parser.isNodeStartAt(type)) {
            return false;
        }
        // The first start node seen fixes rootElementName from the parser; later nodes leave it
        // unchanged.
        if (this.rootElementName == null) {
            this.rootElementName = parser.rootElementName();
        }
        if (parser.nodeNameIs("api")) {
            if (ParserDebug.debug) {
                ParserDebug.logDebug(this, "onReadNodeApi");
            }
            // An IOException while starting encryption is stored on the parser instead of being
            // thrown, and the api children are still read.
            try {
                stream.startEncrypting();
            } catch (IOException e) {
                parser.setError(e);
            }
            reader = createVersionReader(parser, stream);
        } else {
            if (!parser.nodeNameIs("suc")) {
                return false;
            }
            reader = createSuccessReader();
        }
        parser.parseNodes(reader);
        return true;
    }

    protected abstract boolean readElement(XmlStreamParser xmlStreamParser);

    protected void onReadFinished2(AppContext context) {
        if (ParserDebug.debug) {
            ParserDebug.logDebug(this, "onReadFinished()");
        }
    }

    /**
     * Creates a document whose root is named by rootElementName and fills it through visit. If
     * creation returns null, visit receives null for both the document and the node.
     */
    protected final Document buildDocument() {
        Node node;
        XmlUtils.XmlDocumentNode createDocumentWithRoot = XmlUtils.createDocumentWithRoot(this.rootElementName);
        Document document = createDocumentWithRoot != null ? createDocumentWithRoot.getDocument() : null;
        if (createDocumentWithRoot != null) {
            node = createDocumentWithRoot.getRootNode();
        } else {
            node = null;
        }
        visit(document, node);
        return document;
    }

    protected abstract void writeNode(Document document, Node node);

    /**
     * False when no msg section was read; otherwise the notice decides from the context.
     */
    public final boolean canShowMessage(Context context) {
        return this.msgNode != null && this.msgNode.showOn(context);
    }

    /**
     * Listener for the children of "api". It takes the version attribute, routes start nodes to
     * readSection, and on finish closes the stream's encryptor, the counterpart of startEncrypting
     * in readFrom.
     */
    private class VersionReader implements XmlStreamParser.XmlStreamListener, XmlParserBase.ResettableListener, XmlParserBase.FinishListener {
        private final XmlStreamParser sourceParser;
        private final EncryptingStream stream;

        VersionReader(XmlStreamParser sourceParser, EncryptingStream stream) {
            this.sourceParser = sourceParser;
            this.stream = stream;
        }

        @Override
        public final void onFinish() {
            // A close failure is stored on the parser that started the read, not thrown.
            try {
                stream.closeEncryptor();
            } catch (IOException e) {
                sourceParser.setError(e);
            }
        }

        public final boolean onNode(XmlStreamParser parser, int type) {
            if (parser.isAttributeAt(type)) {
                if (!parser.attributeNameIs("version")) {
                    return false;
                }
                ApiXmlResponse.this.apiVersion = parser.attributes().toString();
                return true;
            } else if (!parser.isNodeStartAt(type) || !ApiXmlResponse.this.readSection(parser)) {
                return false;
            } else {
                return true;
            }
        }

        @Override
        public final void clear() {
        }
    }
}
