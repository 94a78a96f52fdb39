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

	private LanrinixDataSet myParsedExampleDataSet = new LanrinixDataSet();
	
	public LanrinixDataSet getParsedData() {
		return this.myParsedExampleDataSet;
	}
	
	@Override
	public void startDocument() throws SAXException {
			// A fresh set per document keeps values from a previous parse out of the result.
			this.myParsedExampleDataSet = new LanrinixDataSet();
	
		}

	@Override
	public void endDocument() throws SAXException {
			// Nothing to do
	
	}
	
	// Event Handlers
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
					Attributes atts) throws SAXException {
			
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
	        if (this.in_artisttag){
	        		// Each call replaces the stored value rather than appending, so text split
	        		// over several calls keeps only the last part.
	        		myParsedExampleDataSet.setArtist(new String(ch, start, length));
	        } else if (this.in_titletag){
        			myParsedExampleDataSet.setTitle(new String(ch, start, length));
	        }
        
	}
}
