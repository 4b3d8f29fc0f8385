package unnamed;

/** One byte (two hex digits) of an HTML hex dump, with its index in the data. */
final class HexByteElement implements HexElement {

    private final String hex;
    private final int index;

    HexByteElement(String hex, int index) {
        this.hex = hex;
        this.index = index;
    }

    @Override
    public String toHtml() {
        return "<span id=\"b" + index + "\">" + hex + "</span>";
    }
}
