/*
 * Parses an XML schedule with SAX and copies the fields of the first two program elements into a
 * NowOnAirDataSet. startElement clears the text buffer, raises the flag of a known field and
 * advances the program counter kept in in_program1, in_program2 and past_program2; endElement
 * lowers the field flag; characters appends the text and writes the whole text so far through the
 * setter picked by the slot flag and the field flag. getParsedData should be read after the parse,
 * since startDocument replaces the data set.
 */
package lanrinix.nowplaying.havekes.eu;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NowOnAirHandler extends DefaultHandler {
	
	
	/**
	 * One flag per field element, raised at its start tag and lowered at its end tag.
	 */
	private boolean in_starttime = false;
	private boolean in_endtime = false;
	private boolean in_name = false;
	private boolean in_dj = false;
	private boolean in_link_program = false;
	private boolean in_image_dj = false;
	/**
	 * Nothing resets these two flags at a closing program tag; only the next program start moves
	 * from slot 1 to slot 2, and the one after that to no slot.
	 */
	private boolean in_program1 = false;
	private boolean in_program2 = false;
	/**
	 * Once true it stays true, so every program after the second is ignored.
	 */
	private boolean past_program2 = false;
	/** The text of the current element so far: the parser may hand it over in several parts. */
	private final StringBuilder text = new StringBuilder();


	private NowOnAirDataSet parsedDataSet = new NowOnAirDataSet();
	
	public NowOnAirDataSet getParsedData() {
		return this.parsedDataSet;
	}
	
	@Override
	public void startDocument() throws SAXException {
			// Only the data set is renewed here; the field and program flags keep their values
			// from any earlier parse.
			this.parsedDataSet = new NowOnAirDataSet();
	
		}

	@Override
	public void endDocument() throws SAXException {
			// Nothing to do
	
	}
	
	// Event Handlers
	@Override
	public void startElement(String namespaceURI, String localName, String qName,
					Attributes atts) throws SAXException {
			
			// Clearing at each start tag keeps one element's text from running into the next
			// one's.
			this.text.setLength(0);
			if (localName.equals("program")) {
				// Trace: the first program sets in_program1; the second clears it and sets
				// in_program2; the third clears that and sets past_program2, which every further
				// program keeps.
				if (this.in_program2 || this.past_program2){
					this.in_program2 = false;
					this.past_program2 = true;
				}else if (!this.in_program1 ){
					this.in_program1 = true;
				}else{
					this.in_program1 = false;
					this.in_program2 = true;
				}
			}else if (localName.equals("startTime")) {
				this.in_starttime = true;
			}else if (localName.equals("endTime")) {	
				this.in_endtime = true;
			}else if (localName.equals("name")) {	
					this.in_name = true;
			}	else if (localName.equals("dj")) {	
					this.in_dj = true;
			}	else if (localName.equals("link_program")) {	
					this.in_link_program = true;
			}	else if (localName.equals("image_dj")) {	
					this.in_image_dj = true;
			}
	}	
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName)
					throws SAXException {
			// No field is named outertag, so this branch changes nothing.
			if (localName.equals("outertag")) {

	        } else if (localName.equals("startTime")) {
					this.in_starttime = false;
	        } else if (localName.equals("endTime")) {
	        		this.in_endtime = false;
	        } else if (localName.equals("name")) {
	        		this.in_name = false;
	        } else if (localName.equals("dj")) {
	        		this.in_dj = false;
	        } else if (localName.equals("link_program")) {
	        		this.in_link_program = false;
	        } else if (localName.equals("image_dj")) {
	        		this.in_image_dj = false;
   	      } 
	}	
	
	@Override
	public void characters(char ch[], int start, int length) {
			// At most one of the two flags is true, so only one slot is written even without an
			// else.
			this.text.append(ch, start, length);
			if (this.in_program1){
	        // With a start time delivered as "09:" and then "00", the first call stores "09:" and
	        // the second "09:00".
	        if (this.in_starttime){
	        		// Each call stores the element's whole text so far.
	        		parsedDataSet.setStartTime1(this.text.toString());
	        } else if (this.in_endtime){
	                parsedDataSet.setEndTime1(this.text.toString());
	        } else if (this.in_name){
	        		parsedDataSet.setName1(this.text.toString());
	        } else if (this.in_dj){
	                parsedDataSet.setDj1(this.text.toString());
	        } else if (this.in_link_program){
		        	parsedDataSet.setLinkProgram1(this.text.toString());
		      } else if (this.in_image_dj){
			        parsedDataSet.setImageDj1(this.text.toString());
	        }
			} if (this.in_program2){
		        if (this.in_starttime){
		        		parsedDataSet.setStartTime2(this.text.toString());
		        } else if (this.in_endtime){
		                parsedDataSet.setEndTime2(this.text.toString());
		        } else if (this.in_name){
		        		parsedDataSet.setName2(this.text.toString());
		        } else if (this.in_dj){
		                parsedDataSet.setDj2(this.text.toString());
		        } else if (this.in_link_program){
			        	parsedDataSet.setLinkProgram2(this.text.toString());
			      } else if (this.in_image_dj){
				        parsedDataSet.setImageDj2(this.text.toString());
		        }
		    }

        
	}
	
}
