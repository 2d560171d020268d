/*
 * Static helpers around W3C DOM and Android pull parsers. They read and write attributes with
 * defaults, find direct children by name ignoring case, and parse XML from files, raw resources,
 * streams or strings. They also serialize nodes through a JAXP Transformer to files, streams or
 * strings, and build new documents. Parse, transform and DOM failures are logged through
 * ParserDebug and returned as null or false instead of being thrown. Attribute setters skip zero,
 * false and empty values unless forced, so readers must supply the same defaults when an attribute
 * is absent.
 */
package app.article;

import android.content.Context;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.util.DateTimeUtil;
import app.util.StringUtils;

public final class XmlUtils {
	/**
	 * Log tag for the parse and node-editing helpers.
	 */
	private static final String tag = "s2";

	/**
	 * Node names are compared ignoring case. With findAll false, only the first match is kept,
	 * although the loop still visits every child. A null parent or an empty name gives an empty
	 * list, never null.
	 */
	private static final List<Node> findChildNodes(Node parent, String name, boolean findAll) {
		final List<Node> result = new ArrayList<Node>();
		if ((parent != null) && (name != null) && (name.length() > 0)) {
			final NodeList nodeList = parent.getChildNodes();
            for (int index = 0; index < nodeList.getLength(); index++) {
                final Node child = nodeList.item(index);
				if (child.getNodeName().equalsIgnoreCase(name) && (findAll || result.size() < 1))
					result.add(child);
			}
		}
		return result;
	}

    /**
     * Returns null when no child matches.
     */
    public static final Node findChildNode(Node parent, String name) {
		final List<Node> result = findChildNodes(parent, name, false);
		return (result.size() > 0) ? result.get(0) : null;
	}

	/**
	 * Returns the document's first child, which can be a comment or processing instruction instead
	 * of the root element.
	 */
	public static final Node getRootNode(Document doc) {
		return (doc != null) ? doc.getFirstChild() : null;
	}

    public static final boolean getBoolAttr(Node node, String attrName) {
		return getBoolAttrWithDefault(node, attrName, false);
	}

    /**
     * The default is turned into the text "true" or "false" and goes through the same
     * StringUtils.toBoolean conversion as a present value.
     */
    public static final boolean getBoolAttrWithDefault(Node node, String attrName, boolean defaultValue) {
		return StringUtils.toBoolean(getAttrOrDefault(node, attrName, ""+defaultValue));
	}

    public static final Date getDateAttr(Node node, String attrName) {
		return DateTimeUtil.parseDate(getAttrOrDefault(node, attrName, null));
	}

    /**
     * The attribute holds epoch milliseconds as decimal text. A missing attribute gives null,
     * while getDateAttr hands null to DateTimeUtil.parseDate.
     */
    public static final Date getDateMillisAttr(Node node, String attrName) {
		final String value = getAttrOrDefault(node, attrName, null);
		return value != null ? new Date(StringUtils.parseLong(value)) : null;
	}

    public static final double getDoubleAttr(Node node, String attrName) {
		// 0f is widened to the double 0.0.
		return getDoubleAttrWithDefault(node, attrName, 0f);
	}

    public static final double getDoubleAttrWithDefault(Node node, String attrName, double defaultValue) {
		return StringUtils.parseDouble(getAttrOrDefault(node, attrName, ""+defaultValue));
	}

    public static final int getIntAttr(Node node, String attrName) {
		return getIntAttrWithDefault(node, attrName, 0);
	}

    /**
     * The default travels as text through the same lookup, and defaultValue is also the fallback
     * parseIntOr receives for text it cannot parse.
     */
    public static final int getIntAttrWithDefault(Node node, String attrName, int defaultValue) {
		return StringUtils.parseIntOr(getAttrOrDefault(node, attrName, ""+defaultValue), defaultValue);
	}

	public static final String getStringAttr(Node node, String attrName) {
		return getAttrOrDefault(node, attrName, null);
	}

	/**
	 * Returns the default when node is null, when the name is null or empty, or when the attribute
	 * is absent. An attribute that is present but empty yields "" instead of the default.
	 */
	public static final String getAttrOrDefault(Node node, String attrName, String defaultValue) {
		String result = defaultValue;
		if ((node != null) && (attrName != null) && (attrName.length() > 0)) {
            final Node attr = node.getAttributes().getNamedItem(attrName);
			if (attr != null)
				result = attr.getTextContent();
		}
		return result;
	}

	public static final NodeList getChildNodes(Node node) {
		return (node != null) ? node.getChildNodes() : null;
	}

	public static final String getNodeName(Node node) {
		return (node != null) ? node.getNodeName() : null;
	}

	public static final String getTextContent(Node node, String defaultValue) {
		return (node != null) ? node.getTextContent() : defaultValue;
	}

	/**
	 * Delegates to parseXmlStream, which closes the resource stream.
	 */
	public static final Document parseXmlResource(Context appContext, int resId) {
		return parseXmlStream(FileUtils.openRawResource(appContext, resId));
	}

	/**
	 * Delegates to parseXmlStream, which closes the file stream.
	 */
	public static final Document parseXmlFile(File file) {
		return parseXmlStream(FileUtils.openFileStream(file));
	}

    /**
     * Builds a new DocumentBuilder on each call. A configuration error is logged with its
     * exception, and any other Throwable is logged as a message. Either way the result is null.
     * Any non-null stream is closed after parsing, whether the parse succeeded or not.
     */
    public static final Document parseXmlStream(InputStream stream) {
		Document result = null;
		if (stream != null) {
            try {
                DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				result = builder.parse(stream);
            } catch (ParserConfigurationException e) {
				ParserDebug.logInfo(tag, e);
            } catch (Throwable e) {
                ParserDebug.logInfo(tag, "Request failed: " + e.toString());
            }
			StreamUtils.closeQuietly(stream);
		}
		return result;
	}

    /**
     * A null or empty string returns null without parsing.
     */
    public static final Document parseXmlString(String xml) {
		return StringUtils.isNotEmpty(xml) ? parseXmlStream(StringUtils.openStringAsStream(xml)) : null;
	}

    /**
     * adoptNode moves the node from its own document into doc before the append. Appending a node
     * owned by another document would throw a DOM wrong-document error. A DOMException from the
     * adopt step returns false.
     */
    public static final boolean adoptAndAppend(Document doc, Node parent, Node node) {
		boolean result = false;
		if ((doc != null) && (parent != null) && (node != null)) {
            try {
				doc.adoptNode(node);
				result = appendChildNode(parent, node);
			} catch (DOMException e) {
				ParserDebug.logInfo(tag, e);
			}
		}
		return result;
	}

    /**
     * Returns false when either argument is null or appendChild throws a DOMException.
     */
    public static final boolean appendChildNode(Node parent, Node child) {
		boolean result = false;
		if ((child != null) && (parent != null)) {
            try {
				parent.appendChild(child);
				result = true;
			} catch (DOMException e) {
				ParserDebug.logInfo(tag, e);
			}
		}
		return result;
	}

    /**
     * Catches any exception, logs it as an error and returns false.
     */
    public static final boolean removeChildNode(Node parent, Node child) {
        if (parent != null && child != null) {
            try {
                parent.removeChild(child);
                return true;
            } catch (Exception e) {
                ParserDebug.logError(tag, e, true);
            }
        }
        return false;
    }

    /**
     * Deletes an existing file first and creates the parent directories. It then writes without an
     * XML declaration and without indentation. The stream is closed in finally, and the method
     * returns false when either argument is null or writing fails.
     */
    public static final boolean saveToFile(Document doc, File file) {
		boolean result = false;
		if ((doc != null) && (file != null)) {
            FileOutputStream stream = null;
			try {
				if (file.exists())
					file.delete();
				new File(file.getParent()).mkdirs();
                stream = new FileOutputStream(file);
                result = writeToStream(doc, stream, false, false);
            } catch (FileNotFoundException e) {
				e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(stream);
            }
        }
        return result;
	}

    /**
     * Does not close out; the caller owns the stream.
     */
    public static final boolean writeToStream(Node doc, OutputStream out, boolean indent, boolean srcIsOem) {
		return transformTo(doc, new StreamResult(out), indent, srcIsOem);
	}

    /**
     * With srcIsOem true, the output carries an XML declaration with encoding utf-8 and version
     * 1.0; with false, the declaration is omitted. Only TransformerException is caught and turned
     * into false.
     */
    public static final boolean transformTo(Node doc, StreamResult result, boolean indent, boolean srcIsOem) {
		boolean success = true;
		final DOMSource src = new DOMSource(doc);
		try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, srcIsOem ? "no" : "yes");
			if (srcIsOem) {
				transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
				transformer.setOutputProperty(OutputKeys.VERSION, "1.0");
			}
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.transform(src, result);
		} catch (TransformerException e) {
            ParserDebug.logError(XmlUtils.class, e, true);
			success = false;
		}
		return success;
	}

    public static final boolean setDoubleAttr(Document doc, Node node, String attrName, double attrValue) {
		return setDoubleAttrForced(doc, node, attrName, attrValue, false);
	}

    public static final void setText(Node node, String text) {
    	if (node != null)
    		node.setTextContent(StringUtils.nullToEmpty(text));
    }

    /**
     * A zero value is skipped unless forced. The value is written by string concatenation, so 2.5
     * becomes "2.5" and 1 becomes "1.0".
     */
    public static final boolean setDoubleAttrForced(Document doc, Node node, String attrName, double attrValue, boolean forceWrite) {
		boolean result = false;
		if ((attrValue != 0.0) || forceWrite)
			result = setStringAttr(doc, node, attrName, ""+attrValue);
		return result;
	}

    public static final String nodeToString(Node node, boolean srcIsOem) {
		return nodeToStringOpt(node, srcIsOem, false);
	}

	public static final boolean setIntAttr(Document doc, Node node, String attrName, int attrValue) {
		return setIntAttrForced(doc, node, attrName, attrValue, false);
	}

    /**
     * Returns null when node is null or the transform fails.
     */
    public static final String nodeToStringOpt(Node node, boolean srcIsOem, boolean indent) {
		String result = null;
		if (node != null) {
            StringWriter writer = new StringWriter();
			if (writeNode(writer, node, srcIsOem, indent))
				result = writer.toString();
		}
		return result;
	}

    /**
     * 0 is not written unless forceWrite is set, and 42 is written as "42". An absent attribute
     * therefore reads back as 0 through getIntAttr.
     */
    public static final boolean setIntAttrForced(Document doc, Node node, String attrName, int attrValue, boolean forceWrite) {
		boolean result = false;
		if ((attrValue != 0) || forceWrite)
			result = setStringAttr(doc, node, attrName, ""+attrValue);
		return result;
	}

    /**
     * A null node returns false without calling the transformer.
     */
    public static final boolean writeNode(Writer writer, Node srcNode, boolean srcIsOem, boolean indent) {
		return (srcNode != null && transformTo(srcNode, new StreamResult(writer), indent, srcIsOem));
	}

    public static final boolean setLongAttr(Document doc, Node node, String attrName, long attrValue) {
		return setLongAttrForced(doc, node, attrName, attrValue, false);
	}

    /**
     * Same skip-zero rule as setIntAttrForced, applied to long values.
     */
    public static final boolean setLongAttrForced(Document doc, Node node, String attrName, long attrValue, boolean forceWrite) {
		boolean result = false;
		if ((attrValue != 0) || forceWrite)
			result = setStringAttr(doc, node, attrName, ""+attrValue);
		return result;
	}

    public static final boolean setStringAttr(Document doc, Node node, String attrName, String attrValue) {
		return setStringAttrForced(doc, node, attrName, attrValue, false);
	}

    /**
     * A null or empty value is skipped unless forced, and a forced null is written as "". A null
     * node targets the document element. A non-null node is cast to Element, so it must be one.
     */
    public static final boolean setStringAttrForced(Document doc, Node node, String attrName, String attrValue, boolean forceWrite) {
		boolean result = false;
		if ((doc != null) && (attrName != null) && (forceWrite || (!StringUtils.isEmpty(attrValue)))) {
			Attr attr = doc.createAttribute(attrName);
			attr.setNodeValue((attrValue != null) ? attrValue : "");
			if (node != null)
				((Element)node).setAttributeNode(attr);
			else
				doc.getDocumentElement().setAttributeNode(attr);
			result = true;
		}
		return result;
	}

    public static final boolean setBoolAttr(Document doc, Node node, String attrName, boolean attrValue) {
		return setBoolAttrForced(doc, node, attrName, attrValue, false);
	}

    /**
     * false is skipped unless forced and true is written as "true". An absent attribute then reads
     * back as false through getBoolAttr.
     */
    public static final boolean setBoolAttrForced(Document doc, Node node, String attrName, boolean attrValue, boolean forceWrite) {
		boolean result = false;
		if (attrValue || forceWrite)
			result = setStringAttr(doc, node, attrName, ""+attrValue);
		return result;
	}

    /**
     * A non-null date is always written in forced mode. If DateTimeUtil.formatOrNull yields null,
     * an empty attribute is written. A null date returns false.
     */
    public static final boolean setDateAttr(Document doc, Node node, String attrName, Date attrValue) {
		return (attrValue != null) ? setStringAttrForced(doc, node, attrName, DateTimeUtil.formatOrNull(attrValue), true) : false;
	}

    /**
     * Forced, so a date at epoch millisecond 0 is still written. A null date returns false.
     */
    public static final boolean setDateMillisAttr(Document doc, Node node, String attrName, Date attrValue) {
		return (attrValue != null) ? setLongAttrForced(doc, node, attrName, DateTimeUtil.toMillis(attrValue), true) : false;
	}

    /**
     * With a null parent, the element is appended to the document itself and becomes its document
     * element. That works only while the document has no element yet, since DOM allows one
     * document element.
     */
    public static final Node createElement(Document doc, Node parent, String nodeName) {
		Node result = null;
		if ((doc != null) && (nodeName != null)) {
            final Element elem = doc.createElement(nodeName);
			if (parent != null)
				parent.appendChild(elem);
			else
				doc.appendChild(elem);
			result = elem;
		}
		return result;
	}

    public static final XmlPullParser newPullParser(InputStream stream) {
        return newPullParserWithEncoding(stream, null);
    }

    /**
     * A null encoding leaves detection to the parser. The method returns null for a null stream or
     * when setInput fails.
     */
    public static final XmlPullParser newPullParserWithEncoding(InputStream stream, String encoding) {
        if (stream != null) {
            final XmlPullParser result = Xml.newPullParser();
            try {
                result.setInput(stream, encoding);
                return result;
            } catch (XmlPullParserException e) {
                ParserDebug.logError(XmlUtils.class, e, true);
            }
        }
        return null;
    }

    /**
     * Returns null for a null reader or when setInput fails.
     */
    public static final XmlPullParser newPullParserForReader(Reader reader) {
        if (reader != null) {
            final XmlPullParser result = Xml.newPullParser();
            try {
                result.setInput(reader);
                return result;
            } catch (XmlPullParserException e) {
                ParserDebug.logError(XmlUtils.class, e, true);
            }
        }
        return null;
    }

    /**
     * The root element is named "xml"; DocumentFile.save builds its documents this way.
     */
    public static final XmlDocumentNode createDocument() {
		return createDocumentWithRoot("xml");
	}

	/**
	 * If the builder cannot be configured, the returned holder is still non-null, but both its
	 * document and its root node are null.
	 */
	public static final XmlDocumentNode createDocumentWithRoot(String rootNodeName) {
		Document document = null;
		Node rootNode = null;
		try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            document = db.newDocument();
        } catch (ParserConfigurationException e) {
            ParserDebug.logError(XmlUtils.class, e, true);
        }
        if (document != null)
			rootNode = createElement(document, null, rootNodeName);
        return new XmlDocumentNode(document, rootNode);
	}

    /**
     * Pairs a document with its root element. The constructor is private, so only
     * createDocumentWithRoot creates instances.
     */
    public final static class XmlDocumentNode {
        private final Document document;
        private final Node rootNode;

        private XmlDocumentNode(Document document, Node rootNode) {
            this.document = document;
            this.rootNode = rootNode;
        }

        public final Document getDocument() {
            return this.document;
        }

        public final Node getRootNode() {
            return this.rootNode;
        }
    }

    /**
     * &amp; is replaced last so an escaped entity stays escaped one level: "&amp;lt;" becomes
     * "&lt;", not "<". Null or empty input gives "".
     */
    public static final String unescapeXml(String s) {
		if (StringUtils.isNotEmpty(s)) {
			s = StringUtils.replaceNullSafe(s, "&gt;", ">");    // Unescape greater-than sign
			s = StringUtils.replaceNullSafe(s, "&lt;", "<");     // Unescape less-than sign
			s = StringUtils.replaceNullSafe(s, "&quot;", "\""); // Unescape double quote
			s = StringUtils.replaceNullSafe(s, "&amp;", "&");   // Unescape ampersand
		} else
			s = "";
		return s;
	}

    /**
     * The default is turned into text and parsed back by the same StringUtils.parseDouble routine
     * as a present value.
     */
    public static final double readDoubleAttr(Node node, String attrName, double defaultValue) {
		return StringUtils.parseDouble(readAttrOr(node, attrName, ""+defaultValue));
	}

    /**
     * Present text is parsed by StringUtils.parseInt, and the default goes through the same path
     * as text.
     */
    public static final int readIntAttr(Node node, String attrName, int defaultValue) {
		return StringUtils.parseInt(readAttrOr(node, attrName, ""+defaultValue));
	}

    public static final long readLongAttr(Node node, String attrName, long defaultValue) {
		return StringUtils.parseLong(readAttrOr(node, attrName, ""+defaultValue));
	}

    public static final String readAttr(Node node, String attrName) {
		return readAttrOr(node, attrName, null);
	}

	/**
	 * Same rules as getAttrOrDefault: the default is returned for a null node, a null or empty
	 * name, or an absent attribute.
	 */
	public static final String readAttrOr(Node node, String attrName, String defaultValue) { 
		String result = defaultValue;
		if ((node != null) && (attrName != null) && (attrName.length() > 0)) {
            final Node attr = node.getAttributes().getNamedItem(attrName);
			if (attr != null) 
				result = attr.getTextContent();
		}
		return result;
	}

	/**
	 * Returns every direct child whose name matches ignoring case; deeper descendants are not
	 * searched.
	 */
	public static final List<Node> findChildrenByName(Node node, String childName) {
		return findChildNodes(node, childName, true);
	}

    /**
     * Searches only under the first child named firstName. If there is no such child, the null
     * parent yields an empty list.
     */
    public static final List<Node> findGrandchildren(Node node, String firstName, String secondName) {
        return findChildrenByName(findChildNode(node, firstName), secondName);
	}
}
