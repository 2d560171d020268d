package de.zentedor.dehoust.app.product.data.explorer;

import app.util.CollectionUtils;
import app.util.StringUtils;
import app.article.JsonParser;
import de.zentedor.dehoust.app.enums.ReportSection;

import java.util.ArrayList;
import java.util.Collection;

/**
 * {@code Section} is a parsed entry holding a title, a media text and a type.
 */
public final class Section implements JsonParser.Bindable {
    private String media; // null = attribute "m" is absent

    private ReportSection type;

    private String title; // null = attribute "ti" is absent

    private Section() {
    }

    /**
     * Only a section with a type and at least one of media or title counts; Collector.bind drops
     * every other entry.
     */
    private final boolean hasData() {
        return type != null && (media != null || title != null);
    }

    /**
     * Returns the text to show for this section.
     * Uses {@link #title} as display text if set. In case that {@link #title}
     * is {@code null}, uses {@link #media} as display text.
     *
     * @return {@link #title} or {@link #media}
     */
    private final String getTextOrMedia() {
        return this.title != null ? this.title : this.media;
    }

    public static final String mediaOf(final Section section) {
        return section == null ? null : section.media;
    }

    public static final String titleOf(final Section section) {
        return section == null ? null : section.title;
    }

    /**
     * Returns the text to show for the specified {@code section}.
     * Uses {@link #title} as display text if set. In case that {@link #title}
     * is {@code null}, uses {@link #media} as display text.
     *
     * @param section The section to process
     * @return {@code Section#getTextOrMedia()} or {@code null} if {@code section} is {@code null}
     */
    public static final String textOf(final Section section) {
        return section == null ? null : section.getTextOrMedia();
    }

    @Override
    public final boolean bind(final JsonParser parser, final int attrIndex) {
        // Only text attributes are bound; any other attribute returns false and leaves this
        // section unchanged.
        if (parser.isText(attrIndex)) {
            if (parser.nameEquals("ti")) { // title
                // Empty strings become null, so an empty title makes getTextOrMedia fall back to
                // media.
                this.title = StringUtils.emptyToNull(parser.currentValue().asString());
            } else if (parser.nameEquals("m")) { // media
                this.media = StringUtils.emptyToNull(parser.currentValue().asString());
            } else if (parser.nameEquals("ty")) { // type
                // If no type is bound, hasData is false and the entry is never grouped.
                this.type = ReportSection.fromValue(parser.currentValue().asInt());
            } else {
                return false; // unexpected - don't parse (i.e. ignore this list item)
            }
            return true; // parsed
        }
        return false;
    }

    public static final class Collector implements JsonParser.Bindable {
        private final Collection<Section.Group> groups = new ArrayList<Section.Group>();

        /**
         * Groups keep first-seen type order; a later section of a known type is appended to that
         * type's group.
         */
        private final void addItem(final Section section) {
            if (section.type == null) {
                return;
            }
            final Section.Group group = findGroup(section.type);
            if (group != null) {
                group.add(section);
            } else {
                this.groups.add(new Section.Group(section));
            }
        }

        public static final Section itemFor(final Collector collector, final ReportSection section) {
            return collector == null ? null : collector.findFirst(section);
        }

        @Override
        public final boolean bind(final JsonParser parser, final int attrIndex) {
            // Returns true even when the bound section is dropped, so the object still counts as
            // consumed.
            if (parser.isObjectStart(attrIndex)) {
                final Section section = parser.bind(new Section());
                if (section.hasData()) {
                    addItem(section);
                }
                return true;
            }
            return false;
        }

        private final Section.Group findGroup(final ReportSection type) {
            for (final Section.Group group : this.groups) {
                // At most one group exists per type, so the first match is the only one.
                if (group.type == type) {
                    return group;
                }
            }
            return null;
        }

        final Section findFirst(final ReportSection type) {
            // Yields the first section collected for that type.
            return CollectionUtils.getOrNull(findGroup(type), 0);
        }
    }

    private static final class Group extends ArrayList<Section> {

        private final ReportSection type;

        Group(final Section section) {
            // A group starts with exactly one section and takes its type from it, so capacity 1
            // avoids regrowth.
            super(1);

            this.type = section.type;
            super.add(section);
        }
    }

    private static final String[] PARAM_NAMES = {"c", "i"};
}
