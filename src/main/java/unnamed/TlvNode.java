/*
 * Holds one node of a parsed TLV tree: its raw and decoded text, start and end indexes, an
 * optional tag and its child nodes. The two shorter constructors pass a null tag, and the
 * four-argument one also passes a shared, immutable empty child list. getDisplayData shortens the
 * decoded text only for nodes that have children, while toString walks the whole subtree. Equality
 * and hash code are computed by reflection over every instance field, the mutable hex dump
 * included.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

import com.pnsol.sdk.miura.emv.tlv.Tag;

public final class TlvNode {

    /**
     * The only non-final field, filled in after construction through setHexDump; because equals
     * and hashCode read it by reflection, setting it changes both results.
     */
    private List<HexElement> hexDump;

    private final Tag tag;

    private final String rawData;

    private final String decodedData;

    private final int startIndex;

    private final int endIndex;

    private final List<TlvNode> children;

    public TlvNode(String rawData, String decodedData, int startIndex, int endIndex) {
        this(null, rawData, decodedData, startIndex, endIndex, Collections
                .<TlvNode> emptyList());
    }

    public TlvNode(String rawData, String decodedData, int startIndex, int endIndex, List<TlvNode> children) {

        this(null, rawData, decodedData, startIndex, endIndex, children);
    }

    public TlvNode(Tag tag, String rawData, String decodedData, int startIndex, int endIndex,
                   List<TlvNode> children) {
        super();
        this.tag = tag;
        this.rawData = rawData;
        this.decodedData = decodedData;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.children = children;
    }

    private static String abbreviate(String decodedData) {

        String abbreviate = decodedData;

        // Text of 60 or more characters becomes its first 56 characters, "...", and its last 4, so
        // a 100-character string yields 63 characters; shorter text is returned unchanged. A null
        // argument throws here.
        if (decodedData.length() >= 60) {
            abbreviate = decodedData.substring(0, 56) + "..." + StringUtils.right(decodedData, 4);
        }

        return abbreviate;
    }

    // Getters

    private String getRawData() {
        return rawData;
    }

    private int getStartIndex() {
        return startIndex;
    }

    private int getEndIndex() {
        return endIndex;
    }

    private String getDisplayData() {

        String decodedData = this.decodedData;

        // Leaf nodes always show their full decoded text; only parent nodes are abbreviated.
        if (hasChildren()) {
            decodedData = abbreviate(decodedData);
        }

        return decodedData;
    }

    private String getDecodedData() {
        return decodedData;
    }

    private List<TlvNode> getChildren() {
        return children;
    }

    private boolean hasChildren() {
        // A null child list counts as no children, so the five- and six-argument constructors may
        // be given null.
        return children != null && !children.isEmpty();
    }

    private Tag getTag() {
        return tag;
    }

    // Getter/Setter

    private List<HexElement> getHexDump() {
        return hexDump;
    }

    private void setHexDump(List<HexElement> hexDump) {
        this.hexDump = hexDump;
    }

    // others

    public final int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    public final boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    public final String toString() {

        String string = String.format("raw=[%s] decoded=[%s] indexes=[%d,%d]", rawData, decodedData, startIndex,
                endIndex);

        if (hasChildren()) {

            for (TlvNode child : children) {

                // The child's own toString recurses into its children, so the subtree prints one
                // node per line, without indentation.
                string += "\n" + child;
            }
        }

        return string;
    }
}
