package unnamed;

/** One element of an HTML hex dump of card data. */
interface HexElement {

    /** The element as HTML. */
    String toHtml();
}
