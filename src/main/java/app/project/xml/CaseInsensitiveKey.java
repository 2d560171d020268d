package app.project.xml;

import app.util.StringUtils;

/**
 * Equality ignores case. The no-argument constructor uses a random UUID as the key.
 */
public class CaseInsensitiveKey {
    private String key = "";

    public CaseInsensitiveKey() {
        this(StringUtils.newUuidString());
    }

    public CaseInsensitiveKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CaseInsensitiveKey && key.equalsIgnoreCase(((CaseInsensitiveKey) obj).getKey());
    }
}
