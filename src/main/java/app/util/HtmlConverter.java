/*
 * Extends Android's Html conversion with list, table, code, center, strike and description-list
 * tags, and resolves image sources as drawable resources. On an opening tag, handleTag appends a
 * zero-width marker span at the end of the output and records nesting on tagStack, listTypeStack
 * or the table pool. On the closing tag, closeSpan finds the most recent marker of that type and
 * removes it. It then trims, pads or prefixes the enclosed text as needed and covers the range
 * with real formatting spans. The stacks and pool are instance state that carries over from one
 * handleTag call to the next.
 */
package app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import app.article.ParserDebug;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xml.sax.XMLReader;

public final class HtmlConverter implements Html.TagHandler, Html.ImageGetter {
    
    private final Context context;
    
    /** for decision ordered vs unordered ul's */
    private final Stack<String> tagStack = new Stack<String>();
    
    /** for ol enumeration */
    private final Stack<Integer> listTypeStack = new Stack<Integer>();
    
    /**
     * Created on first use by getTablePool. The outer level tracks open tables, and each table's
     * inner pool tracks the cell counters of its rows.
     */
    private TableStatePool tablePool = null;
    
    /**
     * Width that padToIndent pads table cells up to. It starts at 0, and padding only happens
     * while it is positive. The locals named indent in handleTag shadow it and leave it unchanged.
     */
    private int indent = 0;
    
    /**
     * Only read for its leading margin when computing the gap of nested bullets; it is never
     * attached to text.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(15);
    
    private HtmlConverter(Context context) {
        super();
        this.context = context;
    }
    
    /**
     * Block elements start on a fresh line without gaining blank lines, and an empty output stays
     * empty.
     */
    private static final void ensureTrailingNewline(Editable output) {
        int last = output.length();
        if (last != 0 && output.charAt(last - 1) != '\n') output.append("\n");
    }
    
    /**
     * Selects what closeSpan does to the enclosed text before formatting it: nothing, append a
     * line break that the span then covers, trim newlines at both ends, or trim and also prefix a
     * tab-space-tab separator.
     */
    private static enum SpanMode {
        psDoNothing, psAppendLineBreak, psRemoveEmbracedLineBreaks,
        psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar
    }
    
    /** Pads table cells with spaces up to the current indent width. */
    private final <T extends MarkerSpan> int padToIndent(Editable output, int start, int end, Class<T> markerType) {
        // Only table cells shorter than indent are padded, at the end of the output, which is the
        // cell end here. For example, with indent 6 and a cell from 10 to 12, four spaces are
        // appended and 16 is returned; otherwise end comes back unchanged.
        int i = indent;
        if (i > 0 && (markerType == TableHeaderSpan.class || markerType == TableDataSpan.class) && (end - start) < i) {
            String spc = StringUtils.repeatCharOrEmpty(' ', i - (end - start));
            output.append(spc);
            end += spc.length();
        }
        return end;
    }
    
    /**
     * The marker's start and the current output length delimit the element's text. A closing tag
     * with no open marker changes nothing. An element whose range is empty only loses its marker
     * and gets no formatting; otherwise each non-null formatter is set over the final range.
     */
    private final <T extends MarkerSpan> void closeSpan(Editable output, Class<T> markerType, SpanMode spamMode, ParcelableSpan... formatters) {
        T marker = findSpan(output, markerType);
        if (marker != null) {
            int where = output.getSpanStart(marker);
            if (where >= 0) {
                int end = output.length();
                output.removeSpan(marker);
                if (where != end) {
                    switch (spamMode) {
                        case psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar:
                            // Trims leading newlines, then trailing ones, then pads. Each step
                            // returns the new end, so the range stays exact after deletions.
                            end = padToIndent(output, where,
                                trimTrailingNewlines(output, where,
                                 trimLeadingNewlines(output, where, end)), markerType);
                            // If the characters from where-2 to where already read tab, space,
                            // tab, nothing is inserted. Otherwise the separator goes in front of
                            // the cell, and end grows by 3 so the formatters cover it.
                            if (where < end - 2 && output.charAt(where) == '\t'
                                    && output.charAt(where - 2) == '\t'
                                    && output.charAt(where - 1) == ' ') break;
                            output.insert(where, "\t \t");
                            end += 3;
                            break;
                        case psRemoveEmbracedLineBreaks:
                            end = padToIndent(output, where,
                                trimTrailingNewlines(output, where,
                                 trimLeadingNewlines(output, where, end)), markerType);
                            break;
                        case psAppendLineBreak:
                            // The appended break lies inside the range, so the formatted region
                            // ends with the line break.
                            output.append("\n");
                            end++;
                        default:
                    }
                    if (formatters != null && where != end) {
                        for (ParcelableSpan formatter : formatters) {
                            if (formatter != null) output.setSpan(formatter, where, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Base for the private zero-width markers, which only record where an element's text begins
     * and never style anything.
     */
    private static abstract class MarkerSpan { }
    
    @SuppressWarnings("unchecked")
    private static final <T extends MarkerSpan> T findSpan(Editable output, Class<T> markerType) {
        // Walks the array that getSpans returns from its end and returns the first span flagged
        // SPAN_MARK_MARK. With nested elements of one type, this matches the marker opened last.
        // Returns null when none is found.
        Object[] objs = output.getSpans(0, output.length(), markerType);
        if (objs.length == 0) return null;
        int i = objs.length;
        while (i > 0) {
            Object span = objs[i - 1];
            if (output.getSpanFlags(span) == Spanned.SPAN_MARK_MARK && markerType.isInstance(span)) return (T)span;
            i--;
        }
        return null;
    }
    
    /** Stack of reusable items, indexed by nesting depth. */
    private abstract static class Pool<T> {
        
        /**
         * Items stay in the list after release and are reused by position: acquire at depth n
         * reuses items[n-1] when it exists.
         */
        private final List<T> items = new ArrayList<T>();
        
        private int depth = 0;
        
        abstract T create();
        
        abstract void recycle(T item);
        
        private final T peek() {
            if (depth > 0 && depth <= items.size()) {
                return items.get(depth - 1);
            } else {
                return null;
            }
        }
        
        /**
         * Opens one level. It recycles and returns the item stored for the new depth, or creates
         * and stores one. For example, with two stored items and depth 1, it returns items[1]
         * after resetting it.
         */
        final T acquire() {
            depth++;
            T result = peek();
            if (result == null) {
                result = create();
                items.add(result);
            } else {
                recycle(result);
            }
            return result;
        }
        
        /**
         * Returns the innermost open item, opening a first level when none is open. A row or cell
         * tag outside any table therefore still gets a counter.
         */
        final T current() {
            T result = peek();
            if (result == null) result = acquire();
            return result;
        }
        
        /**
         * Closes one level, never going below 0, then recycles whichever item is now on top, if
         * any.
         */
        final void release() {
            depth--;
            if (depth < 0) depth = 0;
            T item = peek();
            if (item != null) recycle(item);
        }
        
        final void reset() {
            depth = 0;
        }
        
    }
    
    private final TableStatePool getTablePool() {
        if (tablePool == null) tablePool = new TableStatePool();
        return tablePool;
    }
    
    private static final class Counter {
        private int count = 0;
        
        final void increment() {
            count++;
        }
        
        final int getCount() {
            return count;
        }
        
        final void reset() {
            count = 0;
        }
    }
    
    private static final class CellCounterPool extends Pool<Counter> {
        
        @Override final Counter create() {
            return new Counter();
        }
        
        @Override final void recycle(Counter item) {
            item.reset();
        }
        
    }
    
    /**
     * Outer pool indexed by table nesting. Each table level owns a CellCounterPool indexed by row
     * nesting, and recycling a level resets that inner pool's depth.
     */
    private static final class TableStatePool extends Pool<CellCounterPool> {
        
        @Override final CellCounterPool create() {
            return new CellCounterPool();
        }
        
        @Override final void recycle(CellCounterPool item) {
            item.reset();
        }
        
    }
    
    private static final class UnorderedItemSpan extends MarkerSpan {
        private UnorderedItemSpan() {}
    }
    
    private static final class OrderedItemSpan extends MarkerSpan {
        private OrderedItemSpan() {}
    }
    
    private static final class CodeSpan extends MarkerSpan {
        private CodeSpan() {}
    }
    
    private static final class CenterSpan extends MarkerSpan {
        private CenterSpan() {}
    }
    
    private static final class StrikeSpan extends MarkerSpan {
        private StrikeSpan() {}
    }
    
    private static final class TableHeaderSpan extends MarkerSpan {
        private TableHeaderSpan() {}
    }
    
    private static final class TableDataSpan extends MarkerSpan {
        private TableDataSpan() {}
    }
    
    private static final class DescriptionTermSpan extends MarkerSpan {
        private DescriptionTermSpan() {}
    }
    
    private static final class DescriptionDetailsSpan extends MarkerSpan {
        private DescriptionDetailsSpan() {}
    }
    
    /**
     * Leading-margin span that reserves margin pixels and draws a label made of the number plus a
     * period, so 3 becomes "3.".
     */
    private static final class NumberedSpan implements LeadingMarginSpan, ParcelableSpan {
        
        private final int margin;
        
        private final String label;
        
        public NumberedSpan(int margin, int number) {
            super();
            this.margin = margin;
            this.label = Integer.toString(number).concat(".");
        }
        
        public NumberedSpan(Parcel src) {
            super();
            this.margin = src.readInt();
            this.label = src.readString();
        }
        
        @Override public int describeContents() {
            return 0;
        }
        
        @Override public void drawLeadingMargin(Canvas c, Paint p, int x,
                int dir, int top, int baseline, int bottom, CharSequence text,
                int start, int end, boolean first, Layout l) {
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned)text;
                // Draws only on the line where the span starts, so a wrapped item shows its number
                // once; the paint style is switched to fill and restored afterwards.
                if (spanned.getSpanStart(this) == start) {
                    Paint.Style st = p.getStyle();
                    p.setStyle(Paint.Style.FILL);
                    // With hardware acceleration the label sits on the text baseline; otherwise it
                    // is drawn at the vertical middle of the line. Adding dir shifts it one pixel
                    // in the paragraph direction.
                    if (c.isHardwareAccelerated()) {
                        c.save();
                        c.drawText(label, (x + dir), baseline, p);
                        c.restore();
                    } else {
                        c.drawText(label, (x + dir), (top + bottom) / 2f, p);
                    }
                    p.setStyle(st);
                }
            }
        }
        
        @Override public int getLeadingMargin(boolean first) {
            return margin;
        }
        
        @Override public int getSpanTypeId() {
            return 8;
        }
        
        @Override public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(margin);
        }
        
        public int getSpanTypeIdInternal() {
            return getSpanTypeId();
        }
        
        public void writeToParcelInternal(Parcel dest, int flags) {
            writeToParcel(dest, flags);
        }
        
        public static final Parcelable.Creator<NumberedSpan> CREATOR = new Parcelable.Creator<NumberedSpan>() {
            
            public NumberedSpan createFromParcel(Parcel in) {
                return new NumberedSpan(in);
            }
            
            public NumberedSpan[] newArray(int size) {
                return new NumberedSpan[size];
            }
            
        };
        
    }
    
    /**
     * True when any span lies on the character at location, so trimming stops at a newline that
     * carries formatting or a marker.
     */
    private static final boolean hasMarkerAt(Editable output, int location) {
        return ArrayUtils.sizeOf(output.getSpans(location, location + 1, Object.class)) > 0;
    }
    
    /**
     * Deletes newlines directly after start and returns the shifted end. For example, with two
     * newlines then "ab", start 0 and end 4, both newlines go and 2 is returned.
     */
    private static final int trimLeadingNewlines(Editable output, int start, int end) {
        if (start != end) {
            boolean cont = true;
            int start2 = start;
            while (cont && start2 < end && output.charAt(start2) == '\n') {
                if (hasMarkerAt(output, start2)) {
                    cont = false;
                } else {
                    start2++;
                }
            }
            if (start2 > start) {
                output.replace(start, start2, "");
                end -= start2 - start;
            }
        }
        return end;
    }
    
    /**
     * Deletes newlines just before end and returns the new end. For example, with "ab" then two
     * newlines, start 0 and end 4, the scan stops at b, two characters are deleted and 2 is
     * returned. With no trailing newline, end comes back unchanged.
     */
    private static final int trimTrailingNewlines(Editable output, int start, int end) {
        int end2;
        if (start != end) {
            end2 = end - 1;
            int beg = end2;
            boolean cont = true;
            while (cont && beg >= start && output.charAt(beg) == '\n') {
                if (hasMarkerAt(output, beg)) {
                    cont = false;
                } else {
                    beg--;
                }
            }
            end2 = (beg < end2) ? beg + 1 : end;
            if (end2 < end) {
                output.replace(end2, end, "");
            }
        } else {
            end2 = end;
        }
        return end2;
    }
    
    /**
     * A zero-length SPAN_MARK_MARK span stays in front of text appended later, so its start keeps
     * pointing at the beginning of the element's content.
     */
    private static final void appendMarker(Editable output, MarkerSpan marker) {
        int len = output.length();
        output.setSpan(marker, len, len, Spanned.SPAN_MARK_MARK);
    }
    
    public final static HtmlConverter create(Context context) {
        return new HtmlConverter(context);
    }
    
    @Override
    public Drawable getDrawable(final String source) {
        if (ParserDebug.debug) ParserDebug.logDebug(this, "getDrawable:" + source);
        // The source is taken as a drawable resource id. Bounds are set to the drawable's
        // intrinsic size because an image span draws with the bounds the drawable carries. A null
        // drawable is returned as is.
        int resId = StringUtils.parseInt(source);
        Drawable dr = ViewUtils.getDrawableCompat(context, resId);
        if (dr != null) dr.setBounds(0, 0, dr.getIntrinsicWidth()
         - 0, dr.getIntrinsicHeight() - 0);
        return dr;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (opening) {
            if (tag.equalsIgnoreCase("ul")) {
                tagStack.push(tag);
            } else if (tag.equalsIgnoreCase("ol")) {
                tagStack.push(tag);
                // Each ol pushes its own counter. Every li bumps the top value, and the closing li
                // labels the item with that value minus one, giving 1., 2. and so on.
                listTypeStack.push(1);
            } else if (tag.equalsIgnoreCase("li")) {
                // When the innermost entry is not ul or ol, only this newline is added and no
                // marker is set, so the closing li applies nothing.
                ensureTrailingNewline(output);
                if (!tagStack.isEmpty()) {
                    String parentTag = tagStack.peek();
                    if (parentTag.equalsIgnoreCase("ol")) {
                        appendMarker(output, new OrderedItemSpan());
                        listTypeStack.push(listTypeStack.pop() + 1);
                    } else if (parentTag.equalsIgnoreCase("ul")) {
                        appendMarker(output, new UnorderedItemSpan());
                    }
                }
            } else if (tag.equalsIgnoreCase("code")) {
                appendMarker(output, new CodeSpan());
            } else if (tag.equalsIgnoreCase("center")) {
                appendMarker(output, new CenterSpan());
            } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
                appendMarker(output, new StrikeSpan());
            } else if (tag.equalsIgnoreCase("table")) {
                // The tag is pushed so an li inside a cell gets no list marker, and so the table
                // counts toward nesting depth.
                ensureTrailingNewline(output);
                getTablePool().acquire();
                tagStack.push(tag);
            } else if (tag.equalsIgnoreCase("tr")) {
                getTablePool().current().acquire();
                ensureTrailingNewline(output);
            } else if (tag.equalsIgnoreCase("th")) {
                // Counts the cell before setting its marker. The closing tag reads this count to
                // tell a row's first cell from later ones.
                getTablePool().current().current().increment();
                appendMarker(output, new TableHeaderSpan());
            } else if (tag.equalsIgnoreCase("td")) {
                getTablePool().current().current().increment();
                appendMarker(output, new TableDataSpan());
            } else if (tag.equalsIgnoreCase("dl")) {
                tagStack.push(tag);
            } else if (tag.equalsIgnoreCase("dt")) {
                ensureTrailingNewline(output);
                appendMarker(output, new DescriptionTermSpan());
            } else if (tag.equalsIgnoreCase("dd")) {
                ensureTrailingNewline(output);
                appendMarker(output, new DescriptionDetailsSpan());
            }
        } else {
            if (tag.equalsIgnoreCase("ul")) {
                tagStack.pop();
            } else if (tag.equalsIgnoreCase("ol")) {
                tagStack.pop();
                listTypeStack.pop();
            } else if (tag.equalsIgnoreCase("li")) {
                // The bullet gap depends on the tagStack depth, which also counts tables and dl.
                // Depth 1 gives 15, and depth 2 gives 15 minus the template bullet's leading
                // margin. Each further level subtracts another 15, with the result clamped to 0.
                // The Standard margin adds 15 per enclosing level, for example 15 at depth 2.
                if (!tagStack.isEmpty() && (tagStack.peek().equalsIgnoreCase("ul"))) {
                    ensureTrailingNewline(output);
                    int size = tagStack.size();
                    int indent = 15;
                    if (size > 1) {
                        indent = 15 - bulletSpan.getLeadingMargin(true);
                        if (size > 2) indent -= (size - 2) * 15;
                    }
                    indent = Math.max(indent, 0);
                    Class<UnorderedItemSpan> markerType = UnorderedItemSpan.class;
                    BulletSpan formatter = new BulletSpan(indent);
                    closeSpan(output, markerType, SpanMode.psDoNothing, new LeadingMarginSpan.Standard(15 * (tagStack.size() - 1)), formatter);
                } else if (!tagStack.isEmpty() && (tagStack.peek().equalsIgnoreCase("ol"))) {
                    ensureTrailingNewline(output);
                    // The label is the top counter minus one, the item's position. This span only
                    // supplies its margin of 15, so a nested item's gap is 15 - 15 = 0 and each
                    // deeper level subtracts 15 more; a top-level item gets 15.
                    NumberedSpan numbered = new NumberedSpan(15, listTypeStack.lastElement() - 1);
                    int indent = 0;
                    int size = tagStack.size();
                    if (size > 1) {
                        indent = 15 - numbered.getLeadingMargin(true);
                        if (size > 2) indent -= (size - 2) * 15;
                    } else {
                        indent = 15;
                    }
                    Class<OrderedItemSpan> markerType = OrderedItemSpan.class;
                    NumberedSpan formatter = new NumberedSpan(indent, listTypeStack.lastElement() - 1);
                    closeSpan(output, markerType, SpanMode.psDoNothing, new LeadingMarginSpan.Standard(15 * (size - 1)), formatter);
                }
            } else if (tag.equalsIgnoreCase("code")) {
                closeSpan(output, CodeSpan.class, SpanMode.psDoNothing, new TypefaceSpan("monospace"));
            } else if (tag.equalsIgnoreCase("center")) {
                closeSpan(output, CenterSpan.class, SpanMode.psAppendLineBreak, new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER));
            } else if (tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("strike")) {
                closeSpan(output, StrikeSpan.class, SpanMode.psDoNothing, new StrikethroughSpan());
            } else if (tag.equalsIgnoreCase("table")) {
                getTablePool().release();
                tagStack.pop();
            } else if (tag.equalsIgnoreCase("tr")) {
                getTablePool().current().release();
            } else if (tag.equalsIgnoreCase("th")) {
                SpanMode mode;
                // A count of 1 marks the row's first cell, which is only trimmed. Later cells also
                // get the tab-space-tab prefix that separates them from the previous cell.
                if (getTablePool().current().current().getCount() <= 1) {
                    mode = SpanMode.psRemoveEmbracedLineBreaks;
                } else {
                    mode = SpanMode.psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar;
                }
                closeSpan(output, TableHeaderSpan.class, mode, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("td")) {
                SpanMode mode;
                if (getTablePool().current().current().getCount() <= 1) {
                    mode = SpanMode.psRemoveEmbracedLineBreaks;
                } else {
                    mode = SpanMode.psRemoveEmbracedLineBreaksAndLeadTabAndWhiteChar;
                }
                closeSpan(output, TableDataSpan.class, mode);
            } else if (tag.equalsIgnoreCase("dl")) {
                tagStack.pop();
            } else if (tag.equalsIgnoreCase("dt")) {
                closeSpan(output, DescriptionTermSpan.class, SpanMode.psDoNothing, new StyleSpan(Typeface.BOLD));
            } else if (tag.equalsIgnoreCase("dd")) {
                // Details are indented 15 pixels for each stack entry beyond the first, so a
                // top-level dl gives 0.
                closeSpan(output, DescriptionDetailsSpan.class, SpanMode.psDoNothing, new LeadingMarginSpan.Standard(15 * (tagStack.size() - 1)));
            }
        }
    }
    
}
