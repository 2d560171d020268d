/*
 * Base for API requests and responses that carry an API key, a token and a "usr" element inside
 * "api". It fills in defaults for the root name and version, and builds the device info from the
 * context and the app name. User data goes through the parent's read and write hooks, while other
 * content is left to parseOther, writeExtra and onClearExtra.
 */
package api.loader;

import android.content.Context;

import app.article.AppContext;
import app.article.XmlNodeBase;
import app.article.XmlStreamParser;
import app.article.XmlUtils;
import app.util.StringUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class UserNodeConfig extends ApiXmlResponse {
    private final String apiKey;
    private final String token;
    private UserInfo userInfo;

    /**
     * An empty or null rootElementName becomes "xml" and version becomes "1.0". rootElementName
     * names the root element that buildDocument creates.
     */
    protected UserNodeConfig(Context context,
                             String rootElementName,
                             String version,
                             String apiKey,
                             String token,
                             String appName) {
        if (!StringUtils.isNotEmpty(rootElementName))
            rootElementName = "xml";

        this.apiKey = apiKey;
        this.token = token;
        this.rootElementName = rootElementName;

        if (!StringUtils.isNotEmpty(version))
            version = "1.0";

        this.apiVersion = version;
        this.infoNode = new DeviceInfo(context, appName);
        this.userInfo = new UserInfo();
    }

    /**
     * A res of 0 means no app name; any other value is looked up as a string resource.
     */
    protected UserNodeConfig(Context context, String rootElementName, String version, String apiKey, String token, int res) {
        this(context, rootElementName, version, apiKey, token, res == 0 ? null : StringUtils.getResourceString(context, res));
    }

    final String getToken() {
        return token;
    }

    protected abstract boolean parseOther(XmlStreamParser parser);

    protected abstract void writeExtra(Document doc, Node parent);

    /**
     * Clears the existing UserInfo in place rather than dropping it, so references taken from
     * getUserInfo stay attached, then runs the subclass hook.
     */
    @Override
    protected final void onClear() {
        UserInfo userInfo = this.userInfo;
        if (null != userInfo) {
            userInfo.clear();
        }
        onClearExtra();
    }

    /**
     * The DOM path always builds a new UserInfo from the "usr" child of "api".
     */
    @Override
    protected void onReadNode(AppContext ctx, Node node) {
        UserInfo userInfo = new UserInfo();
        this.userInfo = userInfo;
        userInfo.loadFrom(XmlUtils.findChildNode(node, "usr"));
    }

    /**
     * A "usr" element fills the current UserInfo, creating one only if none exists; other names go
     * to parseOther.
     */
    @Override
    protected final boolean readElement(XmlStreamParser parser) {
        if (parser.nodeNameIs("usr")) {
            if (null == this.userInfo) {
                this.userInfo = new UserInfo();
            }
            parser.parseNodes(this.userInfo);
            return true;
        }
        return parseOther(parser);
    }

    /**
     * User data is written before any extra content, both inside the "api" element that visit
     * passes.
     */
    @Override
    protected final void writeNode(Document doc, Node node) {
        XmlNodeBase.writeChild(doc, node, "usr", this.userInfo);
        writeExtra(doc, node);
    }

    protected abstract void onClearExtra();

    final String getApiKey() {
        return apiKey;
    }

    protected abstract String getNodeName();

    /**
     * Never returns null; creates an empty UserInfo when none exists.
     */
    public final UserInfo getUserInfo() {
        if (null == this.userInfo) {
            this.userInfo = new UserInfo();
        }
        return userInfo;
    }
}
