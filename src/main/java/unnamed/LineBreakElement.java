package unnamed;

/** A line break in an HTML hex dump. */
final class LineBreakElement implements HexElement {

    private final String markup;

    LineBreakElement(String markup) {
        this.markup = markup;
    }

    @Override
    public String toHtml() {
        return markup;
    }
}
