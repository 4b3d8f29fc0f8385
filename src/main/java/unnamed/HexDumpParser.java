package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Maps a string-format hex dump to a {@link List} of hex elements; each space
 * becomes a line break and each pair of hex digits becomes one byte element.
 * </p>
 * 
 */
public final class HexDumpParser {

	private static List<HexElement> parseHexElements(String hexString, int startIndexInBytes) {

        List<HexElement> elements = new ArrayList<HexElement>();

        int byteIndex = startIndexInBytes;

        for (int i = 0; i < hexString.length(); ) {

            char current = hexString.charAt(i);

            if (current == ' ') {

                elements.add(new LineBreakElement("<br>"));

                i = i + 1;

            } else {
                elements.add(new HexByteElement(hexString.substring(i, i + 2), byteIndex++));
                i = i + 2;
            }
        }
        return elements;
    }
}
