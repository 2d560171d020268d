/*
 * Models one project read from an XML node: loadFrom copies attributes into text fields and a
 * type, and visit writes back only the id. setStations attaches the project's stations.
 * filterProjects narrows a list in place with a case-insensitive substring search over the contact
 * fields. getContactInfo turns the same fields into an HTML fragment. loadFrom empties the station
 * list, so setStations has to run after loading.
 */
package de.zentedor.dehoust.app.question;

import android.content.Context;

import app.article.ParserDebug;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import api.loader.XmlItem;
import app.util.StringUtils;

import de.zentedor.dehoust.app.R;
import de.zentedor.dehoust.app.connect.types.ProjectType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Project extends XmlItem {
    private String projectId;
    private String name;

    private ProjectType type;
    private String comment;
    private String street;

    private String postalCode;
    private String district;
    private String region;
    private String email;
    private String phone;
    private String fax;
    private String mobile;
    private String sms;
    private String specialInfo;

    /**
     * Not null once loadFrom or setStations has run; it holds the very list setStations received.
     */
    private List<Station> stations;

    @Override
    public boolean onNode(XmlStreamParser stream, int flags) {
        return false;
    }

    /**
     * Removes non-matching projects from the given list itself. The index moves on only when an
     * entry is kept, because remove shifts the next entry into the same slot: for [A, B, C] where
     * only B matches, A is removed at 0, B is kept at 0, then C is removed at 1, leaving [B]. A
     * null list or an empty pattern leaves the list untouched.
     */
    public static final void filterProjects(List<Project> projects, final String pattern) {
        boolean found;
        if (projects != null && StringUtils.isNotEmpty(pattern)) {
            int index = 0;
            while (index < projects.size()) {
                found = projects.get(index).matchesSearch(pattern);
                if (found) {
                    index++;
                } else {
                    projects.remove(index);
                }
            }
        }
    }

    /**
     * Lower-cases both sides and stops at the first of the ten fields that contains the pattern.
     * The email, sms and id fields are not searched. An empty pattern counts as a match.
     */
    private final boolean matchesSearch(final String pattern) {
        if (StringUtils.isNotEmpty(pattern)) {
            String[] fields = new String[] {
                    name, comment, street, postalCode,
                    region, phone, fax, mobile, specialInfo,
                    district
            };
            boolean found = false;
            String pat = StringUtils.toLowerNullSafe(pattern);
            int index = 0;
            while (!found && index < fields.length) {
                String text = StringUtils.toLowerNullSafe(fields[index]);
                found = StringUtils.containsStr(text, pat);
                index++;
            }
            if (found) {
                ParserDebug.logWarn("ContentValues", "found Text: " + pat + "; Project: " + name);
            }
            return found;
        }
        return true;
    }

    @Override
    protected final void loadFrom(Node node) {
        // Each load replaces the station list, dropping stations attached earlier.
        this.stations = new ArrayList<>();
        this.projectId = XmlUtils.getStringAttr(node, "id");
        this.name = XmlUtils.getStringAttr(node, "n");
        this.type = ProjectType.fromValue(XmlUtils.getIntAttr(node, "typ"));
        this.comment = XmlUtils.getStringAttr(node, "com");
        this.street = XmlUtils.getStringAttr(node, "adr");
        this.postalCode = XmlUtils.getStringAttr(node, "zip");
        this.district = XmlUtils.getStringAttr(node, "rsd");
        this.region = XmlUtils.getStringAttr(node, "reg");
        this.email = XmlUtils.getStringAttr(node, "eml");
        this.phone = XmlUtils.getStringAttr(node, "pho");
        this.fax = XmlUtils.getStringAttr(node, "fax");
        this.mobile = XmlUtils.getStringAttr(node, "cph");
        this.sms = XmlUtils.getStringAttr(node, "sms");
        this.specialInfo = XmlUtils.getStringAttr(node, "spi");
    }

    @Override
    public final void visit(Document doc, Node target) {
        // The id is the only field written back.
        XmlUtils.setStringAttr(doc, target, "id", projectId);
    }

    @Override
    public void clear() {

    }

    public List<Station> getStations() {
        return stations;
    }

    public String getName() {
        return name;
    }

    public final String getContactInfo(Context context) {
        String addressLocation = StringUtils.joinSpaces(new String[]{postalCode, region});
        // An empty phone, fax or mobile number gives null instead of a label with nothing after
        // it.
        String addressTel = StringUtils.isEmpty(phone) ? null : StringUtils.getResourceString(context, R.string.tel) + ": " + phone;
        String addressFax = StringUtils.isEmpty(fax) ? null : StringUtils.getResourceString(context, R.string.fax) + ": " + fax;
        String addressMobile = StringUtils.isEmpty(mobile) ? null : StringUtils.getResourceString(context, R.string.mobil) + ": " + mobile;
        // specialInfo is escaped before the br and i tags are added, so the added tags stay markup
        // while tags inside the text are escaped. CRLF line breaks become br tags.
        String special = (StringUtils.isEmpty(specialInfo) ? null : StringUtils.escapeHtml(specialInfo));
        if (special != null) {
            special = StringUtils.replaceAllRegex(special, "\r\n", "<br/>");
            special = "<br/><i>" + special + "</i>";
        }
        return StringUtils.joinWithDelimiter("<br/>",
                StringUtils.joinHtmlEscaped("<br/>", comment, street, addressLocation, addressTel, addressFax, addressMobile),
                special);
    }

    /**
     * A null list becomes a fresh empty list. Otherwise each station is given this project through
     * setProject.
     */
    public final void setStations(List<Station> list) {
        if (list != null) {
            this.stations = list;
            for (Station station : list) {
                station.setProject(this);
            }
            return;
        }
        this.stations = new ArrayList<>();
    }
}
