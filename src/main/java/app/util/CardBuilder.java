/*
 * Turns contact records into an ordered list of display blocks for a contact card. Each block
 * holds styled lines that are rendered once into an Android Spanned through a small HTML string. A
 * public constructor loads the contacts and calls addContacts, which hands each non-empty contact
 * to BlockList.addContact and puts a separator between contacts. It can then append a website logo
 * and a version imprint, and it pads the list with free-space blocks at both ends. Each block
 * carries a type and a data object chosen by the person and address actions, plus first/last flags
 * that mark where one contact's group of blocks starts and ends.
 */
package app.util;

import android.content.Context;
import android.text.Spanned;

import de.zentedor.dehoust.app.R;
import app.article.ContactList;
import app.article.VersionReport;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

public final class CardBuilder
{
    /**
     * toSpanned maps each style to a wrapping tag: cwImportant to bold, cwItalic to italic, and
     * cwNormal to none.
     */
    public enum LineStyle {
        cwImportant, cwNormal, cwItalic
    }

    public enum BlockType {
        ctOther, ctPerson, ctAddress, ctPhone, ctWebsite, ctEmail,
        ctMemo, ctHtml, ctSeparator, ctFreeSpace, ctWebsiteLogo, ctAppDebugInfo
    }

    /**
     * Only cctAddContact has an effect as the person action. For address blocks, cctOpenMaps
     * attaches the address and cctAddContact attaches the whole contact. Any other value leaves a
     * block with type ctOther and empty string data.
     */
    public enum CardAction {
        cctNothing, cctAddContact, cctOpenMaps
    }

    /**
     * The single list that the contact, imprint and padding steps all append to.
     */
    private final BlockList blocks = new BlockList();
    private final CardAction personAction;
    private final CardAction addressAction;
    private final boolean showImprint;

    /**
     * The block list is complete once this returns.
     */
    public CardBuilder(Context context, int contactsId, CardAction personAction, CardAction addressAction, boolean showImprint)
    {
        this(personAction, addressAction, showImprint);
        addContacts(context, new ContactList(context, contactsId));
    }

    public CardBuilder(Context context, CardAction personAction, CardAction addressAction, boolean showImprint, Iterable<ContactList.Contact> contacts)
    {
        this(personAction, addressAction, showImprint);
        addContacts(context, new ContactList(contacts));
    }

    /**
     * Sets the action and imprint fields before addContacts runs, because addContacts and
     * addContact read them.
     */
    private CardBuilder(CardAction personAction, CardAction addressAction, boolean showImprint)
    {
        this.personAction = personAction;
        this.addressAction = addressAction;
        this.showImprint = showImprint;
    }

    private final void addContacts(Context context, ContactList contactList)
    {
        for (ContactList.Contact contact : contactList.getContacts())
        {
            // Empty contacts are skipped entirely, so they add neither blocks nor a separator.
            if (!contact.isEmpty()) {
                // A separator goes only between contacts, never before the first one. It is added
                // before addContact records its start index, so it stays outside that contact's
                // first/last range. Because it has no lines, it is added directly rather than
                // through addBlock, which would drop it.
                if (blocks.getBlocks().size() > 0)
                    blocks.getBlocks().add(new Block(context, BlockType.ctSeparator));
                blocks.addContact(context, contact, personAction, addressAction);
            }
        }

        if (showImprint)
        {
            Block websiteBlock = new Block(context, BlockType.ctWebsiteLogo);
            // setData also sets the type to this block's default, ctWebsiteLogo, and the data is
            // the URI parsed from the website resource string.
            websiteBlock.setData(StringUtils.parseUri(StringUtils.getResourceString(context, R.string.website_url)));
            Block imprint = new Block(context, BlockType.ctOther);

            List<String> strings = new ArrayList<String>();
            VersionReport.report(context, strings);
            for(String s : strings) {
                imprint.addLine(new Line(s, LineStyle.cwItalic));
            }
            // The imprint joins the preceding block group if that one is already closed
            Block prevBlock = CollectionUtils.getOrNull(blocks.getBlocks(), blocks.getBlocks().size() - 1);
            // Example: if the list ends with a memo block marked last, the memo loses that mark
            // and the imprint carries it instead. The contact's group then stretches over the logo
            // block and the imprint. Otherwise the imprint opens a group of its own.
            if (prevBlock != null && prevBlock.isLast()) {
                prevBlock.setLast(false);
                imprint.setFirst(false);
            } else {
                imprint.setFirst(true);
            }
            imprint.setLast(true);

            // Passing true sets the sticky forced flag, so isForcedSingle reports true while this
            // one line is the block's only line.
            websiteBlock.appendLine(new Line("imprint", LineStyle.cwNormal), true);

            // Both blocks bypass addBlock, so neither is pre-rendered, and the imprint is kept
            // even if the version report added no lines.
            blocks.getBlocks().add(websiteBlock);
            blocks.getBlocks().add(imprint);
        }

        // Padding is added only when something was produced. For example, a single contact with
        // just a person block gives [free space, person, free space].
        if (blocks.getBlocks().size() > 0)
        {
            blocks.getBlocks().add(0, new Block(context, BlockType.ctFreeSpace));
            blocks.getBlocks().add(new Block(context, BlockType.ctFreeSpace));
        }
    }

    /**
     * Returns the live BlockList rather than a copy, so changes made by callers change this
     * builder's result.
     */
    public final BlockList getBlocks()
    {
        return blocks;
    }

    public static interface ClickListener
    {
        void onItemClick(Context context, Block block, int itemPos);
    }

    /**
     * One card entry: ordered lines plus a type, a data object and group flags. The type starts as
     * ctOther and changes only through setData, which applies defaultType, or through
     * setDataAndType.
     */
    public static final class Block
    {
        private final List<Line> lines = new ArrayList<Line>();
        private final Context context;

        private final BlockType defaultType;
        private BlockType type = BlockType.ctOther;
        /**
         * Starts as an empty string, so getStringData returns "" and the other data getters return
         * null until data is set.
         */
        private Object data = "";
        /**
         * The only constructor sets listener to null and index to -1.
         */
        private final ClickListener listener;
        private final int index;

        /**
         * Rendered form, built once on the first getSpanned call and reused after that.
         */
        private Spanned spanned = null;
        private boolean first = false;
        private boolean last = false;
        private boolean forced = false;

        private Block(Context context, BlockType defaultType)
        {
            this.context = context;
            this.defaultType = defaultType;
            this.index = -1;
            this.listener = null;
        }

        private final void setLast(boolean last)
        {
            this.last = last;
        }

        private final void addLine(Line line)
        {
            appendLine(line, false);
        }

        private final void appendLine(Line line, boolean force)
        {
            // The OR keeps the flag set once any call has forced it.
            forced = forced || force;
            // Null lines are dropped, so the list never holds null.
            if (line != null)
                lines.add(line);
        }

        /**
         * Group headers use this so that they appear above the entries.
         */
        private final void prependLine(Line line)
        {
            if (line != null)
                lines.add(0, line);
        }

        /**
         * Joins the block's lines with "<br/>" and wraps each line in its style tag, then converts
         * the HTML to a Spanned. The buffer is cleared first, so a caller may reuse it. A null or
         * line-less block yields the conversion of an empty string.
         */
        private static final Spanned toSpanned(Context context, Block block, StringBuilder buffer)
        {
            buffer.setLength(0);
            if (block != null)
            {
                int count = block.lineCount();
                // The pattern is fetched only when there is at least one line to test.
                Pattern htmlPattern = (count == 0) ? null : getHtmlPattern();
                for(int i = 0; i < count; i++)
                {
                    Line line = block.getLine(i);
                    if (line != null)
                    {
                        if (buffer.length() > 0) {
                            buffer.append("<br/>");
                        }
                        String text = line.getText();

                        // Plain text (no HTML tags) gets its line breaks converted
                        if ((htmlPattern != null) && !htmlPattern.matcher(text).matches()) {
                            // For example, "  Line one\r\nLine two " becomes "Line one<br/>Line
                            // two". Text that contains a tag keeps its whitespace and newlines
                            // unchanged.
                            text = text.trim().replaceAll("\\r?\\n", "<br/>");
                        }

                        // For example, an important line "Dr." becomes "<b>Dr.</b>".
                        switch (line.getStyle())
                        {
                            case cwImportant:
                                buffer.append("<b>");
                                buffer.append(text);
                                buffer.append("</b>");
                                break;
                            case cwItalic:
                                buffer.append("<i>");
                                buffer.append(text);
                                buffer.append("</i>");
                                break;
                            default:
                                buffer.append(text);
                                break;
                        }
                    }
                }
            }

            return StringUtils.htmlToSpanned(context, buffer.toString());
        }

        private static AtomicReference<Pattern> cachedPattern = null;

        private static final Pattern getHtmlPattern()
        {
            // Compiled lazily once under the class lock and then reused. The pattern matches text
            // that contains a tag made of letters, digits, '-', '_' or '/' between angle brackets,
            // such as "<b>" or "<br/>". A tag with attributes contains a space and does not match.
            // DOTALL lets the match span newlines, so multi-line text is tested as a whole.
            if (cachedPattern == null) {
                synchronized (CardBuilder.class) {
                    if (cachedPattern == null) {
                        cachedPattern = new AtomicReference<Pattern>(StringUtils.compilePattern(".*<[a-zA-Z0-9-_/]+>.*", Pattern.DOTALL));
                    }
                }
            }
            return cachedPattern.get();
        }

        /**
         * Unlike setData, this lets the type differ from defaultType. For example, an address
         * block can carry a contact and report ctPerson.
         */
        private final void setDataAndType(Object data, BlockType type)
        {
            this.data = data;
            this.type = type;
        }

        public final int lineCount()
        {
            return lines.size();
        }

        /**
         * Each data getter returns null, or "" for strings, when the stored object has another
         * type, so callers should pick the getter that matches getType.
         */
        public final ContactList.Address2 getBlockListData()
        {
            return (data instanceof ContactList.Address2) ? (ContactList.Address2)data : null;
        }

        public final ContactList.Contact getContactData()
        {
            return (data instanceof ContactList.Contact) ? (ContactList.Contact)data : null;
        }

        public final String getStringData()
        {
            return (data instanceof String) ? (String)data : "";
        }

        public final URI getUriData()
        {
            return (data instanceof URI) ? (URI)data : null;
        }

        /**
         * Always resets the type to defaultType, which undoes any type set earlier by
         * setDataAndType.
         */
        public final void setData(Object data)
        {
            this.data = data;
            this.type = defaultType;
        }

        public final BlockType getType()
        {
            return type;
        }

        private final void setFirst(boolean first)
        {
            this.first = first;
        }

        /**
         * Because the result is cached, lines added after the first call never appear. addBlock
         * calls this at insertion time.
         */
        public final Spanned getSpanned()
        {
            if (spanned == null) {
                StringBuilder buffer = new StringBuilder();
                spanned = toSpanned(context, this, buffer);
            }
            return spanned;
        }

        /**
         * Out-of-range indexes, including negative ones, return null instead of throwing.
         */
        public final Line getLine(int index)
        {
            return (index < 0) || (index >= lineCount()) ? null : lines.get(index);
        }

        public final BlockType getDefaultType() {
            return defaultType;
        }

        public final boolean isFirst()
        {
            return first;
        }

        /**
         * True only while the forced flag is set and the block holds exactly one line. Adding a
         * second line turns it false.
         */
        public final boolean isForcedSingle()
        {
            return forced && (lines.size() == 1);
        }

        public final boolean isLast()
        {
            return last;
        }


        /**
         * Returns whether a listener received the click, passing this block and its stored index.
         */
        public final boolean performClick(Context context)
        {
            if (listener != null)
            {
                listener.onItemClick(context, this, index);
                return true;
            }
            else
                return false;
        }
    }

    public static final class Line
    {
        private final String text;
        private final LineStyle style;

        private Line(String text, LineStyle style)
        {
            this.text = text;
            this.style = style;
        }

        /**
         * Null text comes back as "", so toSpanned and the HTML pattern never see null.
         */
        public final String getText()
        {
            String result = text;
            return (result == null) ? "" : result;
        }

        public final LineStyle getStyle()
        {
            return style;
        }
    }

    public static class BlockList
    {
        private final List<Block> blocks = new ArrayList<Block>();
        /**
         * Set by the first contact processed. Later contacts leave it unchanged.
         */
        public String title = null;

        protected BlockList() {
        }

        /**
         * Null blocks and blocks without lines are rejected and the call returns false. Accepted
         * blocks are rendered before they are stored.
         */
        private final boolean addBlock(Block newBlock)
        {
            if ((newBlock != null) && (newBlock.lineCount() > 0))
            {
                // Rendering here freezes the block's text, so addGroup must add headers and
                // footers before it calls this method.
                newBlock.getSpanned();
                blocks.add(newBlock);
                return true;
            }
            else
            {
                return false;
            }
        }

        private final void addContact(Context context, ContactList.Contact contact, CardAction personAction, CardAction addressAction)
        {
            // Marks where this contact's blocks begin, so that only those blocks get the
            // first/last flags at the end.
            int startIndex = blocks.size();
            String empty = null;
            String firstName = contact.getPerson().getFirstName();

            String name = firstName;
            String lastName = contact.getPerson().getLastName();
            String nameSuffix = contact.getPerson().getNameSuffix();

            // Only null is checked, not emptiness. Examples: first "Anne" gives "Anne"; first
            // null, last "Smith", suffix "Jr." gives "Smith Jr."; first null, last null, suffix
            // null gives "Contact".
            if (this.title == null) {
                if (name == null) {
                    if (nameSuffix != null) {
                        this.title = (lastName != null) ? lastName + " " + nameSuffix : nameSuffix;
                    } else {
                        this.title = (lastName != null) ? lastName : "Contact";
                    }
                } else {
                    this.title = name;
                }
            }

            // The default type is ctPerson, but the block keeps type ctOther and empty data unless
            // the person action is cctAddContact.
            Block person = new Block(context, BlockType.ctPerson);
            addText(person, contact.getPerson().getTitle(), LineStyle.cwImportant);
            addText(person, contact.getPerson().getFirstName(), LineStyle.cwImportant);
            // Second first name and last name are joined with single spaces, and empty parts are
            // skipped. If both are empty the result is "", which addText ignores.
            addText(person, joinNonEmpty(joinNonEmpty(empty, contact.getPerson().getSecondName()), lastName), LineStyle.cwNormal);
            addText(person, contact.getPerson().getNameSuffix(), LineStyle.cwImportant);
            addText(person, contact.getOrganization().getCompany(), LineStyle.cwNormal);
            addText(person, contact.getOrganization().getPosition(), LineStyle.cwNormal);
            addText(person, contact.getOrganization().getDepartment(), LineStyle.cwNormal);
            addText(person, contact.getPerson().getNickname(), LineStyle.cwImportant);
            if (personAction == CardAction.cctAddContact) {
                person.setDataAndType(contact, BlockType.ctPerson);
            }
            addBlock(person);

            // Addresses block
            ContactList.Addresses addresses = contact.getAddresses();
            // Work, home and other addresses, in that order. A missing or empty address yields
            // null, which addGroup skips.
            Block[] addressBlocks = new Block[]
                    {
                        createAddressBlock(context, addresses.getWork(), addressAction, contact),
                        createAddressBlock(context, addresses.getHome(), addressAction, contact),
                        createAddressBlock(context, addresses.getOther(), addressAction, contact)
                    };
            addGroup(context, addressBlocks, addresses.getHeader(), addresses.getFooter());

            // Phone/fax block
            Block[] phones = new Block[]
                    {
                        createPhoneBlock(context, "T", contact.getPhones().getWorkPhone(), LineStyle.cwNormal, "F", contact.getPhones().getFaxWork(), LineStyle.cwNormal),
                        createPhoneBlock(context, "C", contact.getPhones().getCentral(), LineStyle.cwNormal, null, null, LineStyle.cwNormal),
                        createPhoneBlock(context, "T", contact.getPhones().getPrivatePhone(), LineStyle.cwNormal, "F", contact.getPhones().getFaxPrivate(), LineStyle.cwNormal),
                        createPhoneBlock(context, "M", contact.getPhones().getMobile(), LineStyle.cwNormal, null, null, LineStyle.cwNormal),
                        createPhoneBlock(context, "M", contact.getPhones().getIPhone(), LineStyle.cwNormal, null, null, LineStyle.cwNormal),
                        createPhoneBlock(context, null, contact.getPhones().getOtherPhone(), LineStyle.cwNormal, "P", contact.getPhones().getPager(), LineStyle.cwNormal)
                    };
            // createPhoneBlock never returns null, so the header always lands on the work-phone
            // block and the footer on the last (other phone and pager) block. Those blocks are
            // then kept even if they hold no number. Labels: T for phone, F for fax, C for
            // central, M for mobile, P for pager.
            addGroup(context, phones, contact.getPhones().getHeader(), contact.getPhones().getFooter());


            // Email block
            Block[] emails = new Block[]
                    {
                        createStringBlock(context, contact.getEmails().getWork(), BlockType.ctEmail, LineStyle.cwNormal),
                        createStringBlock(context, contact.getEmails().getHome(), BlockType.ctEmail, LineStyle.cwNormal),
                        createStringBlock(context, contact.getEmails().getOther(), BlockType.ctEmail, LineStyle.cwNormal)
                    };
            // Each address becomes a ctEmail block whose data is the address string. Empty
            // addresses give null and are skipped.
            addGroup(context, emails, contact.getEmails().getHeader(), contact.getEmails().getFooter());

            // Web block
            Block[] webLinks = new Block[]
                    {
                            createUriBlock(context, contact.getUrls().getHomepage(), BlockType.ctWebsite, LineStyle.cwNormal),
                            createUriBlock(context, contact.getUrls().getWork(), BlockType.ctWebsite, LineStyle.cwNormal),
                            createUriBlock(context, contact.getUrls().getHome(), BlockType.ctWebsite, LineStyle.cwNormal),
                            createUriBlock(context, contact.getUrls().getOther(), BlockType.ctWebsite, LineStyle.cwNormal)
                    };
            // Each URL becomes a ctWebsite block whose line is the URI text and whose data is the
            // URI object.
            addGroup(context, webLinks, contact.getUrls().getHeader(), contact.getUrls().getFooter());

            // Each note becomes its own ctHtml block. Notes with no text add nothing, because
            // addBlock drops empty blocks.
            for (ContactList.TextNote textNote : contact.getTextNotes()) {
                Block html = new Block(context, BlockType.ctHtml);

                addText(html, textNote.getText(), LineStyle.cwNormal);

                addBlock(html);
            }

            // Memo/Notes block
            Block memo = new Block(context, BlockType.ctMemo);
            addText(memo, contact.getNotes(), LineStyle.cwNormal);
            addBlock(memo);

            int finishIndex = blocks.size() - 1;

            // If this contact produced no blocks, nothing is marked. Example: with a start index
            // of 3 and blocks 3 to 7 added, block 3 is marked first and block 7 last.
            if (blocks.size() > startIndex)
            {
                blocks.get(startIndex).setFirst(true);
                blocks.get(finishIndex).setLast(true);
            }
        }

        protected static final void addText(Block b, String t, LineStyle lineStyle)
        {
            addTextLine(b, t, lineStyle, false);
        }

        /**
         * Text for which hasText is false is ignored, as is a null block. prepend chooses whether
         * the line goes to the top or the bottom.
         */
        private static final void addTextLine(Block b, String t, LineStyle lineStyle, boolean prepend)
        {
            if (hasText(t) && (b != null))
            {
                if (!prepend)
                    b.addLine(new Line(t, lineStyle));
                else
                    b.prependLine(new Line(t, lineStyle));
            }
        }

        /**
         * Examples: ("T", "0123") gives "T 0123"; ("F", null) adds nothing; (null, "555") gives
         * "555". A label without a value never shows on its own.
         */
        private static final void addLabeledText(Block b, String prefix, String postfix, LineStyle lineStyle)
        {
            if (hasText(prefix)) {
                if (hasText(postfix)) {
                    addText(b, prefix + " " + postfix, lineStyle);
                }
            } else {
                addText(b, postfix, lineStyle);
            }
        }

        private static final void prependText(Block b, String t, LineStyle lineStyle)
        {
            addTextLine(b, t, lineStyle, true);
        }
        
        /**
         * Joins with one space and skips empty parts. Examples: ("Anne", "Smith") gives "Anne
         * Smith"; (null, "Smith") gives "Smith"; (null, null) gives "". It never returns null.
         */
        private static final String joinNonEmpty(String first, String second)
        {
            return hasText(first) ? (hasText(second) ? first + " " + second : first) : (hasText(second) ? second : "");
        }
        
        /**
         * Puts line1text as a bold header on the first non-null block and line2text as a bold
         * footer on the last non-null one. All the blocks then go through addBlock, which drops
         * nulls and empty blocks.
         */
        private final void addGroup(Context context, Block[] blocks, String line1text, String line2text)
        {
            Block firstBlock = null;
            Block lastBlock = null;
            for(Block block : blocks) {
                if (block != null) {
                    if (firstBlock == null)
                        firstBlock = block;
                    lastBlock = block;
                }
            }
            
            // When every block is null, the header and footer go onto a fresh block that is not in
            // the array and is never added. A group's header and footer therefore show only when
            // the group has at least one non-null block.
            if (firstBlock == null)
                firstBlock = new Block(context, BlockType.ctOther);
            
            if (lastBlock == null)
                lastBlock = firstBlock;

            prependText(firstBlock, line1text, LineStyle.cwImportant);
            addText(lastBlock, line2text, LineStyle.cwImportant);

            for(Block block : blocks) {
                addBlock(block);
            }
        }

        /**
         * Returns null for a missing or empty address. Otherwise it returns a ctAddress-default
         * block with the street lines, a locality line, the country and the code.
         */
        private static final Block createAddressBlock(Context context, ContactList.Address2 address, CardAction addressAction, ContactList.Contact contact)
        {
            if ((address != null) && !address.isEmpty()) {
                Block result = new Block(context, BlockType.ctAddress);
                addText(result, address.getStreet(), LineStyle.cwNormal);
                addText(result, address.getStreet2(), LineStyle.cwNormal);
                addText(result, address.getStreet3(), LineStyle.cwNormal);
                String s;
                // US addresses give one line, "City, ST 12345". Other addresses give a "12345
                // Town" line followed by the state on a line of its own.
                if (address.isUsAddress())
                    s = StringUtils.joinWithDelimiter(", ", address.getCity(), joinNonEmpty(joinNonEmpty(null, address.getState()), address.getZip()));
                else {
                    addText(result, joinNonEmpty(joinNonEmpty(null, address.getZip()), address.getCity()), LineStyle.cwNormal);
                    s = address.getState();
                }
                addText(result, s, LineStyle.cwNormal);
                addText(result, address.getCountry(), LineStyle.cwNormal);
                addText(result, address.getCode(), LineStyle.cwNormal);

                // With cctAddContact, tapping an address is tied to the whole contact as a
                // ctPerson block. With cctNothing, the type stays ctOther.
                if (addressAction == CardAction.cctOpenMaps) {
                    result.setDataAndType(address, BlockType.ctAddress);
                } else if (addressAction == CardAction.cctAddContact) {
                    result.setDataAndType(contact, BlockType.ctPerson);
                }

                return result;
            } else {
                return null;
            }
        }

        /**
         * Returns null when hasText is false, which lets addGroup and addBlock skip the entry.
         */
        private static final Block createTextBlock(Context context, String text, BlockType blockType, LineStyle style)
        {
            if (hasText(text)) {
                Block result = new Block(context, blockType);
                addText(result, text, style);
                return result;
            } else {
                return null;
            }
        }

        private static final Block createUriBlock(Context context, URI uri, BlockType blockType, LineStyle style)
        {
            Block result = createTextBlock(context, uriToString(uri), blockType, style);
            if (result != null) {
                result.setData(uri);
            }
            return result;
        }

        private static final Block createStringBlock(Context context, String text, BlockType blockType, LineStyle style)
        {
            Block result = createTextBlock(context, text, blockType, style);
            if (result != null) {
                result.setData(text);
            }
            return result;
        }

        /**
         * Always returns a block, which may have no lines. Its default type is ctPhone only when
         * the first number has text, and setData then applies that default.
         */
        private static final Block createPhoneBlock(Context context, String line1topic, String line1text, LineStyle line1Style, String line2topic, String line2text, LineStyle line2Style)
        {
            Block result = new Block(context, hasText(line1text) ? BlockType.ctPhone : BlockType.ctOther);

            // The first number becomes the data even when it is null, in which case getStringData
            // returns "".
            result.setData(line1text);
            addLabeledText(result, line1topic, line1text, line1Style);
            addLabeledText(result, line2topic, line2text, line2Style);

            return result;
        }

        /**
         * Every text path runs through StringUtils.isNotEmpty, so this one check decides what
         * counts as absent.
         */
        private static final boolean hasText(String text)
        {
            return StringUtils.isNotEmpty(text);
        }

        private static final String uriToString(URI uri)
        {
            return (uri != null) ? uri.toString() : null;
        }

        /**
         * Returns the live list. The builder also adds separators, imprint and padding to it
         * directly.
         */
        public final List<Block> getBlocks()
        {
            return blocks;
        }
    }
}
