package app.article;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a property list from an XML input stream into a tree of {@link PlistNode} objects.
 */
public final class PlistParser
    {
    /**
     * Describes the PList-type and thus data types which can or should be stored in a single node.
     */
    private static enum PlistType
        {
        /**
         * Returned for tags missing from the table below; parseNode skips such elements.
         */
        etUnknown,

        // Boxes:
        etPlist,  // <plist>
        etKey,    // <key>

        // Values:
        etInteger,// <integer>
        etString, // <string>
        etReal,   // <real>
        etData,   // <data>      (NOT <date>)
        etDate,   // <date>      (NOT <data>)

        // Containers:
        etDict,   // <dict>
        etArray,  // <array>
        // Booleans:
        etTrue, etFalse;

        /**
         * Maps the tag names of a property list to the constants defined in {@link PlistType}.
         * <p/>
         * Each entry holds two values
         * <ul>
         * <li>The resulting {@link PlistType}</li>
         * <li>The tag name, which is compared case-insensitively.</li>
         * </ul>
         */
        private static final Object[][] tagNames =
                {
                        // Boxes:
                        {etPlist, "plist"},
                        {etKey, "key"},
                        // Values:
                        {etInteger, "integer"},
                        {etString, "string"},
                        {etReal, "real"},
                        {etData, "data"},
                        {etDate, "date"},
                        // Containers:
                        {etDict, "dict"},
                        {etArray, "array"},
                        // Booleans:
                        {etTrue, "true"},
                        {etFalse, "false"}
                };

        /**
         * Converts a tag name to its equivalent property list type.
         *
         * @param inTag The tag name of the current element.
         *
         * @return The property type for known tags or {@link #etUnknown} by default.
         */
        private static final PlistType fromTag(final String inTag)
            {
            PlistType result = etUnknown;
            // Stops at the first match. The comparison ignores case, so <DICT> maps like <dict>.
            for (int tag_id = 0; (result == etUnknown) && (tag_id < tagNames.length); tag_id++)
                {
                // inTag must not be null.
                if (inTag.equalsIgnoreCase((String) tagNames[tag_id][1]))
                    {
                    result = (PlistType) tagNames[tag_id][0];
                    }
                }
            return result;
            }
        }

    /**
     * A single node within the property list to be parsed
     */
    public static final class PlistNode
        {
        /**
         * The name or key
         */
        private final String name;

        /**
         * The value's type.
         */
        private PlistType type;
        /**
         * The optional text value of this node.
         */
        private String    text;
        /**
         * If this element is a container this field keeps references to the child elements.
         * <p/>
         * The list is only created when the first child is added.
         * Use the {@link #getChild(PlistNode, String) getChild} method to access specific keys in such a container or use
         * the methods {@link #size()} or {@link #countOf(PlistNode) countOf} to determine the element count.
         */
        private List<PlistNode> children;

        /**
         * Defines the parent node of this property list node or <code>null</code> if this is the <code>root</code> node.
         */
        private PlistNode parent;

        /**
         * Will create a property-list node with a text value of <code>null</code>.
         *
         * @param inName The element key for this property list instance.
         */
        private PlistNode(final String inName)
            {
            this.text = null;
            this.children = null;
            this.parent = null;

            // An empty name is stored as null.
            if (inName == null || inName.length() > 0)
                {
                name = inName;
                }
            else
                {
                name = null;
                }
            // The type is assigned later via setValue().
            this.type = PlistType.etUnknown;
            }

        /**
         * Creates a property-list node of the given type without a name.
         *
         * @param inType The type of this node.
         */
        private PlistNode(final PlistType inType)
            {
            this.text = null;
            this.children = null;
            this.parent = null;

            this.name = null;
            this.type = inType;
            }

        /**
         * Adds the specified node as a child to the current element.
         *
         * @param inChild The element to add to this container.
         *
         * @return The given child, which is <code>null</code> if <code>null</code> was passed.
         */
        private PlistNode addChild(final PlistNode inChild)
            {
            if (inChild != null)
                {
                if (this.children == null)
                    {
                    this.children = new ArrayList<PlistNode>();
                    }
                this.children.add(inChild);
                // The parent link is always set together with adding the child.
                inChild.setParent(this);
                }
            return inChild;
            }

        /**
         * Assigns type and text to this node.
         *
         * @param inType The data type to assign to this object.
         * @param inText The actual text of this node or <code>null</code> if this is a container.
         */
        private void setValue(final PlistType inType, final String inText)
            {
            this.type = inType;
            this.text = inText;
            }

        /**
         * Searches for the first child node of the given name below <code>inParentNode</code>.
         *
         * @param inParentNode The reference node to lookup the direct child from.
         * @param inName The required key or property code to search.
         *
         * @return The first child with the present <code>inName</code> or <code>null</code>.
         */
        public static final PlistNode getChild(final PlistNode inParentNode, final String inName)
            {
            // A null parent node yields null instead of throwing.
            return (inParentNode != null) ? inParentNode.getChildByKey(inName) : null;
            }

        /**
         * Searches the first child node with the specified name and returns its <code>getValue()</code> reference.
         *
         * @param inParentNode The reference node to lookup the direct child from.
         * @param inName The required key or property code to search.
         *
         * @return The value of the first child with the given key name or <code>null</code> if there is no such child.
         *
         * @see #getChild(PlistNode, String)
         * @see #getValue()
         */
        public static final String getChildValue(final PlistNode inParentNode, final String inName)
            {
            PlistNode searchResult = getChild(inParentNode, inName);
            return (searchResult != null) ? searchResult.getValue() : null;
            }

        /**
         * Tests whether this is a plist, array or dictionary node.
         *
         * @return A flag indicating that the current node can hold child elements.
         *
         * @see #children
         */
        private final boolean isContainer()
            {
            switch(this.type)
                {
                case etArray:
                case etDict:
                case etPlist:
                    return true;

                default:
                    return false;
                }
            }

        /**
         * Tests whether a specific index is within the children of this element.
         *
         * @param inIndex The index to test.
         *
         * @return <code>true</code> if this node's children list contains the given index, <code>false</code> otherwise.
         */
        private final boolean hasIndex(final int inIndex)
            {
            // Negative indexes and a missing child list both give false, so getChildAt never
            // throws.
            return (this.children != null) && (inIndex < this.children.size()) && (inIndex >= 0);
            }

        /**
         * Sets the parent of this node.
         *
         * @param inParent The parent of this node, which can be <code>null</code>.
         */
        private final void setParent(final PlistNode inParent)
            {
            this.parent = inParent;
            }

        /**
         * Gets the number of elements in the provided <code>inNode</code>.
         *
         * @param inNode The node to determine the size of.
         *
         * @return The size of the given <code>inNode</code> object or <code>0</code> if that node is <code>null</code>.
         *
         * @see #size()
         */
        public static final int countOf(final PlistNode inNode)
            {
            return (inNode != null) ? inNode.size() : 0;
            }

        /**
         * Gets the value of this item.
         * <p/>
         * Values of the type {@link PlistType#etData} are decoded, all other values are returned without changes.
         *
         * @return The value.
         */
        public final String getValue()
            {
            // Data nodes are decoded through Base64Codec on every call; the stored text stays as
            // it was read.
            return (this.type == PlistType.etData) ? Base64Codec.decodeToString(this.text) : this.text;
            }

        /**
         * Gets a child node at the given index from a container.
         *
         * @param inIndex The index of the child.
         *
         * @return The child or <code>null</code> if there is no such index under this container.
         */
        public final PlistNode getChildAt(final int inIndex)
            {
            return hasIndex(inIndex) ? this.children.get(inIndex) : null;
            }

        /**
         * Searches the first child node with the specified name under this element.
         *
         * @param inName The required key or property code to search.
         *
         * @return The node found or <code>null</code>.
         */
        public final PlistNode getChildByKey(final String inName)
            {
            PlistNode result = null;

            boolean elementFound = false;
            int counter = 0;
            if ((this.children != null) && (inName != null))
                {
                // Linear, case-sensitive scan where the first equal name wins, so duplicate keys
                // hide later entries. Unnamed children compare as "", so searching for "" finds
                // the first unnamed child.
                while (!elementFound && counter < this.children.size())
                    {
                    if (this.children.get(counter).getName().equals(inName))
                        elementFound = true;
                    else
                        counter++;
                    }
                }

            if (elementFound)
                {
                result = this.children.get(counter);
                }
            return result;
            }

        /**
         * Gets this node's name or an empty string.
         *
         * @return The name/key of this plist node or an empty string, if this node was defined without a key or name.
         */
        public final String getName()
            {
            return this.name != null ? this.name : "";
            }

        /**
         * Gets the type of this property list entry.
         *
         * @return The property type of this element.
         *
         * @see PlistType
         */
        public final PlistType getType()
            {
            return this.type;
            }

        /**
         * Gets the number of elements in this node.
         *
         * @return The number of children for arrays and dictionaries, <code>0</code> for unknown nodes and
         * <code>1</code> otherwise.
         */
        public final int size()
            {
            final int result;

            switch (this.type)
                {
                case etArray:
                case etDict:
                    {
                    // An array or dict without children yet reports 0.
                    result = (this.children != null) ? this.children.size() : 0;
                    break;
                    }
                case etUnknown:
                    {
                    result = 0;
                    break;
                    }
                default:
                    {
                    // Covers every scalar value and also etPlist, which counts as 1 regardless of
                    // its children.
                    result = 1;
                    break;
                    }
                }
            return result;
            }

        /**
         * Converts the current node to a string of content.
         *
         * @return <code>getValue()</code>.
         *
         * @see #getValue()
         */
        public final String toString()
            {
            return this.getValue();
            }
        }

    /**
     * Root node of the parsed file or <code>null</code> if nothing was parsed.
     */
    private PlistNode root = null;

    /**
     * Extracts a node, item or container.
     *
     * @param inParser A parser object at the current state.
     * @param inNode The node to write the parsed values into or <code>null</code> to create one.
     * @param inSection The name of the container tag whose end tag stops parsing, or <code>null</code>.
     *
     * @return The node that was parsed into.
     *
     * @throws IOException
     * @throws XmlPullParserException
     *
     * @see org.xmlpull.v1.XmlPullParser
     * @see PlistParser#root
     */
    private static PlistNode parseNode(final XmlPullParser inParser, final PlistNode inNode, final String inSection) throws IOException, XmlPullParserException
        {
        PlistNode currentNode = inNode;
        boolean taskSuccessful = false;
        // The event type is read again on each pass because the recursive calls advance the shared
        // parser. The loop ends at the end of the document or once this call's node is complete.
        for (int tagType = inParser.getEventType(); (tagType != XmlPullParser.END_DOCUMENT) && !taskSuccessful; tagType = inParser.getEventType())
            {
            if (tagType == XmlPullParser.START_TAG)
                {
                final String tagName = inParser.getName();
                // Unknown tags fall through to the default branch and are skipped.
                PlistType nodeType = PlistType.fromTag(tagName);

                switch (nodeType)
                    {
                    case etArray:
                    case etDict:
                        {
                        // Same as tagName; passed on as the section whose end tag ends the
                        // recursive call.
                        final String nodeName = (inParser.getName());

                        if (currentNode == null)
                            {
                            currentNode = new PlistNode(nodeType);
                            }

                        // A node that is not a container yet, such as a fresh key node, is
                        // complete once this array or dict has been read into it.
                        taskSuccessful = !currentNode.isContainer();

                        // Step past the start tag so the recursive call begins inside the
                        // container.
                        inParser.next();
                        // An unknown or plist node takes the container type itself, otherwise a new child is added.
                        if ((currentNode.getType() == PlistType.etUnknown) || (currentNode.getType() == PlistType.etPlist))
                            {
                            // The recursive call fills this same node and returns when it meets
                            // the matching end tag.
                            currentNode.setValue(nodeType, null);
                            parseNode(inParser, currentNode, nodeName);
                            }
                        else
                            {
                            // A nested container gets a new unnamed child, and its content is
                            // parsed into that child.
                            parseNode(inParser, currentNode.addChild(new PlistNode(nodeType)), nodeName);
                            }
                        // continue skips the trailing next() below, because the parser has already
                        // moved past the container's content.
                        continue;
                        }

                    case etPlist:
                        {
                        if (currentNode == null)
                            {
                            currentNode = new PlistNode(nodeType);
                            }
                        inParser.next();
                        // Parsing continues into the same node, so a following array or dict turns
                        // the plist node into that container type.
                        parseNode(inParser, currentNode, inParser.getName());
                        continue;
                        }
                    case etKey:
                        {
                        // nextText leaves the parser on the key's end tag, and the next() call
                        // moves past it so the recursion starts at the value element.
                        final String keyName = XmlUtils.unescapeXml(inParser.nextText());
                        inParser.next();
                        if (currentNode != null)
                            {
                            // The following value is parsed into a new child named after the key,
                            // with no section, so that call returns after one value.
                            parseNode(inParser, currentNode.addChild(new PlistNode(keyName)), null);
                            }
                        else
                            {
                            // With no current node, the key node itself becomes the result.
                            currentNode = parseNode(inParser, new PlistNode(keyName), null);
                            }
                        continue;
                        }
                    case etInteger:
                    case etString:
                    case etData:
                    case etDate:
                    case etTrue:
                    case etFalse:
                    case etReal:
                        {
                        // nextText leaves the parser on the element's end tag, and the text is
                        // unescaped after reading.
                        final String textValue = XmlUtils.unescapeXml(inParser.nextText());
                        if (currentNode.isContainer())
                            {
                            // Containers get a new unnamed child holding the value.
                            PlistNode newNode = new PlistNode("");
                            newNode.setValue(nodeType, textValue);
                            currentNode.addChild(newNode);
                            }
                        else
                            {
                            currentNode.setValue(nodeType, textValue);
                            }
                        inParser.next();
                        // && binds tighter than ||, so this reads (currentNode != null &&
                        // taskSuccessful) || !currentNode.isContainer(). A non-container node is
                        // complete after its first value.
                        taskSuccessful = ((currentNode != null) && taskSuccessful || !currentNode.isContainer());
                        continue;
                        }
                    default:
                        break;
                    }
                }
            else if ((tagType == XmlPullParser.END_TAG) &&
                     (inParser.getName() != null) &&
                     (currentNode != null) &&
                     currentNode.isContainer() &&
                     (inSection != null) &&
                     inSection.equalsIgnoreCase(inParser.getName()))
                {
                // Only the end tag named after this call's section stops it, matched ignoring
                // case; other end tags are stepped over.
                taskSuccessful = true;
                }
            // Reached for unknown tags, text and unmatched end tags; each is skipped by one event.
            inParser.next();
            }
        return currentNode;
        }

    /**
     * Parses an XML stream as a property list.
     * <p/>
     * The container types that can be read are
     * <ul>
     *  <li>plist - a top-level node</li>
     *  <li>dict  - a keyed dictionary, which contains descendant properties</li>
     *  <li>array - an indexed container with descendant properties</li>
     * </ul>
     * Items whose value can be directly assigned are:
     * <ul>
     *  <li>integer</li>
     *  <li>string</li>
     *  <li>data</li>
     *  <li>date</li>
     *  <li>true & false for boolean values</li>
     *  <li>real</li>
     * </ul>
     */
    private final void parse(final InputStream inFileStream)
        {
        final XmlPullParser parser = Xml.newPullParser();
        try
            {
            if (inFileStream != null)
                {
                // A null encoding lets the pull parser determine it from the document.
                parser.setInput(inFileStream, null);

                // No starting node and no section: the first element found creates the root.
                PlistNode tmpRoot = parseNode(parser, null, null);
                // A parse that yields nothing leaves the root null.
                if (tmpRoot != null)
                    {
                    this.root = tmpRoot;
                    }

                // The stream is closed here, once parsing has finished.
                StreamUtils.closeQuietly(inFileStream);
                }
            }
        catch (IOException e)
            {
            // Errors are only printed. The root is assigned only after parseNode returns, so it
            // stays null for a new parser.
            e.printStackTrace();
            }
        catch (XmlPullParserException e)
            {
            e.printStackTrace();
            }
        }

    /**
     * Creates a new parser and reads the given stream.
     * <p/>
     * Once this constructor exits the stream will already have been read and processed.
     */
    public PlistParser(InputStream inFileStream)
        {
        // The whole stream is consumed during construction; getRoot returns null if nothing could
        // be parsed.
        this.parse(inFileStream);
        }

    /**
     * Gets the root node of the parsed property list.
     *
     * @return The root node or <code>null</code> if nothing was parsed.
     */
    public final PlistNode getRoot()
        {
        return this.root;
        }
    }
