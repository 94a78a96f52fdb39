/*
 * Feeds two small song documents through one SAX reader and one LanrinixHandler. It checks how
 * values are capitalised and which placeholders replace short or missing ones. It also checks that
 * the second parse keeps nothing of the first.
 */
package lanrinix.nowplaying.havekes.eu;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class LanrinixHandlerTest {

    @Test
    public void songDocumentGivesCapitalisedValuesPlaceholdersAndNothingFromAnEarlierDocument()
            throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        LanrinixHandler handler = new LanrinixHandler();
        reader.setContentHandler(handler);

        reader.parse(new InputSource(new StringReader(
                "<song><artist>SHANE o'neil &amp; co</artist><title>ab</title></song>")));
        // Each word gets a capital first letter and the rest in lower case, so o'neil becomes
        // O'neil; the parser has already turned the &amp; entity into &.
        assertEquals("Shane O'neil & Co", handler.getParsedData().getArtist());
        // The two-letter title ab is treated as too short and replaced by a placeholder.
        assertEquals("Geen gegevens", handler.getParsedData().getTitle());

        reader.parse(new InputSource(new StringReader("<song><title>the 2nd song</title></song>")));
        // The second document has no artist element, and the placeholder appears instead of the
        // first document's artist.
        assertEquals("Geen informatie", handler.getParsedData().getArtist());
        assertEquals("The 2nd Song", handler.getParsedData().getTitle());
    }
}
