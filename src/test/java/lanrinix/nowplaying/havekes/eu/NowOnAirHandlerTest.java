/*
 * Parses a two-programme document with NowOnAirHandler and checks that the second programme's
 * relative image path becomes an absolute address on the station's site.
 */
package lanrinix.nowplaying.havekes.eu;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NowOnAirHandlerTest {

    @Test
    public void secondProgrammeImageIsALinkOnTheSite() throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        NowOnAirHandler handler = new NowOnAirHandler();
        reader.setContentHandler(handler);

        reader.parse(new InputSource(new StringReader("<programs><program><image_dj>images/a.png"
                + "</image_dj></program><program><image_dj>images/b.png</image_dj></program></programs>")));
        // The second image_dj value, not the first, is stored as the second programme's image,
        // prefixed with the site address.
        assertEquals("http://www.3fm.nl/images/b.png", handler.getParsedData().getImageDj2());
    }
}
