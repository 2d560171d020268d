/*
 * Collects up to four short texts for an explorer entry from a JSON response and renders them as
 * HTML fragments. Fields the base response does not claim are read into summary, details, link
 * text and description, with empty strings stored as null. getSummary joins summary and details
 * with a single line break, and getFullText joins the trimmed link text and the description with a
 * blank line. The package-level factory creates instances for the parser and yields null for a
 * description that received no text at all.
 */
package de.zentedor.dehoust.app.product.data.explorer;

import app.article.AppContext;
import app.article.JsonParser;
import app.article.JsonParser.Extractor;

import app.util.StringUtils;

import de.zentedor.dehoust.app.qrdata.model.BaseResponse;

/**
 * Descriptive short text information for product explorer plus items
 */
public final class ExplorerDescription extends BaseResponse
    {
    private static final String[] keys2=new String[] {"xdg", "xg", "xp", "xn1" };

    private String summary;
    private String details;
    private String linkText;
    private String description;

    private ExplorerDescription()
        {
        super();

        this.summary=null;
        this.details=null;
        this.linkText=null;
        this.description=null;

        return;
        }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean parseField(JsonParser parser, int event, AppContext context)
        {
        // The base response gets the first chance at every field; only keys it does not consume
        // reach the four text keys below.
        if (super.parseField(parser, event, context))
            {return(true);}
        else if (parser.isText(event)==true)
            {
            // Keys "xs1", "xs2", "xl" and "xd" map to summary, details, link text and description.
            if (parser.nameEquals("xs1")==true)
                {this.summary=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("xs2")==true)
                {this.details=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("xl")==true)
                {this.linkText=StringUtils.emptyToNull(parser.currentValue().asString());}
            else if (parser.nameEquals("xd")==true)
                {this.description=StringUtils.emptyToNull(parser.currentValue().asString());}
            else
                {return(false);}
            return(true);
            }
        else
            {return(false);}
        }

    /**
     * True as soon as any one of the four texts was bound.
     */
    private boolean hasContent()
        {return((this.summary!=null) || (this.details!=null) || (this.linkText!=null) ||
            (this.description!=null));}

    private String getDescriptionHtml()
        {
        // Each newline becomes an HTML line break, e.g. "A\nB" becomes "A<br/>B".
        if (this.description==null)
             {return(null);}
        else
            {return(this.description.replaceAll("\\n", "<br/>"));}
        }

    /**
     * Retrieves summary
     * @return summary
     */
    public String getSummary()
        {return(StringUtils.joinNonNull("<br/>", this.summary, this.details));}

    /**
     * Retrieves full text
     * @return text
     */
    public String getFullText()
        {
        // One trailing "<br>" or "<br/>" is cut from the link text, so joining does not produce an
        // extra break.
        String linkText=this.linkText;
        if (linkText!=null)
            {
            if (linkText.endsWith("<br>")==true)
                {linkText=linkText.substring(0, linkText.length()-4);}
            else if (linkText.endsWith("<br/>")==true)
                {linkText=linkText.substring(0, linkText.length()-5);}
            }

        // After newline conversion, one trailing "<br/>" is removed. For example "A\nB\n" becomes
        // "A<br/>B<br/>" and then "A<br/>B".
        String description=getDescriptionHtml();
        if ((description==null) || ((description.endsWith("<br/>")==true)==false))
            {}
        else
            {description=description.substring(0, description.length()-5);}
        // Example: link text "More<br/>" and description "A\nB\n" give "More<br/><br/>A<br/>B".
        return(StringUtils.joinNonNull("<br/><br/>", linkText, description));
        }

    /**
     * A new extractor object is built on every call.
     */
    static final Extractor.Identity<ExplorerDescription, AppContext> factory()
        {
        return(new Extractor.Identity<ExplorerDescription, AppContext>()
            {
            @Override
            public ExplorerDescription transform(ExplorerDescription candidate)
                {return(candidate.hasContent()==false ? null : candidate);}

            @Override
            public ExplorerDescription create()
                {return(new ExplorerDescription());}
            });
        }
    }
