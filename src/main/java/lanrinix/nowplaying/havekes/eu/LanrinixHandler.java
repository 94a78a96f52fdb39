package lanrinix.nowplaying.havekes.eu;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that fills a LanrinixDataSet from the text of artist and title elements.
 */
public class LanrinixHandler extends DefaultHandler {
	
	
	private boolean in_artisttag = false;
	private boolean in_titletag = false;
	/** The text of the current element so far: the parser may hand it over in several parts. */
	private final StringBuilder text = new StringBuilder();

	private LanrinixDataSet parsedDataSet = new LanrinixDataSet();
	
	public LanrinixDataSet getParsedData() {
		return this.parsedDataSet;
	}
	
	@Override
	public void startDocument() throws SAXException {
			// A fresh set per document keeps values from a previous parse out of the result.
			this.parsedDataSet = new LanrinixDataSet();
	
		}

	@Override
	public void endDocument() throws SAXException {
			// Nothing to do
	
	}
	
	// Event Handlers
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
					Attributes atts) throws SAXException {
			
			this.text.setLength(0);
			// Matching uses localName, which SAX fills only when the parser is namespace-aware.
			if (localName.equals("song")) {
				// don't do things with this tag.
			} else if (localName.equals("artist")) {
				this.in_artisttag = true;
			} else if (localName.equals("title")) {	
					this.in_titletag = true;
			}	
	}	
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
					throws SAXException {
			if (localName.equals("outertag")) {

	        } else if (localName.equals("innertag")) {

	        } else if (localName.equals("artist")) {
	        		this.in_artisttag = false;
	        } else if (localName.equals("title")) {
	        		this.in_titletag = false;
   	      } 
	}	
	
	@Override
	public void characters(char ch[], int start, int length) {
	        this.text.append(ch, start, length);
	        if (this.in_artisttag){
	        		// Each call stores the element's whole text so far.
	        		parsedDataSet.setArtist(this.text.toString());
	        } else if (this.in_titletag){
        			parsedDataSet.setTitle(this.text.toString());
	        }
        
	}
}
