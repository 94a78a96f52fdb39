/*
 * Holds two program slots, each with a start time, end time, name, dj, program link and dj image
 * address, as filled by NowOnAirHandler. Every setter trims its input, and the two image setters
 * also put a fixed site address in front, so their getters return a full address. A setter given
 * null throws, since it calls trim.
 */
package lanrinix.nowplaying.havekes.eu;

	public class NowOnAirDataSet {	
	    private String startTime1;
	    private String endTime1;
	    private String name1;
	    private String dj1;
	    private String link_program1;
	    private String image_dj1;
	    private String startTime2;
	    private String endTime2;
	    private String name2;
	    private String dj2;
	    private String link_program2;
	    private String image_dj2;

	
		

		public String getStartTime1() {
			return startTime1;
		}
		public void setStartTime1(String startTime1) {
			this.startTime1 =startTime1.trim();
		}
		
		public String getEndTime1() {
			return this.endTime1;   
		}
		public void setEndTime1(String endTime1) {
			this.endTime1 = endTime1.trim();
		}
	
		public String getName1() {
			return this.name1;
		}
		public void setName1(String name1) {
			this.name1 = name1.trim();
		}
		
		public String getDj1() {
			return this.dj1;
		}
		public void setDj1(String dj1) {
			this.dj1 = dj1.trim();
		}

		public String getLinkProgram1() {
			return this.link_program1;
		}

		public void setLinkProgram1(String link_program1) {
			this.link_program1 = link_program1.trim();
		}
		public String getImageDj1() {
			return this.image_dj1;
		}

		public void setImageDj1(String image_dj1) {
			// The prefix goes on and only the value is trimmed; since the handler passes the
			// element's whole text so far on each part, each call rebuilds the field, so the
			// prefix appears once however the text is split.
			this.image_dj1 = "http://www.3fm.nl/"+image_dj1.trim();
		}


		public String getStartTime2() {
				return this.startTime2;
		}
		
		public void setStartTime2(String startTime2) {
			this.startTime2 = startTime2.trim();
		}
		
		public String getEndTime2() {
				return this.endTime2;
		}
		public void setEndTime2(String endTime2) {
			this.endTime2 = endTime2.trim();
		}
		public String getName2() {
			return this.name2;
		}
		
		public void setName2(String name2) {
			this.name2 = name2.trim();
		}
		
		public String getDj2() {
				return this.dj2;
		}
		public void setDj2(String dj2) {
			this.dj2 = dj2.trim();
		}
		
		public String getLinkProgram2() {
				return this.link_program2;
		}
		
		public void setLinkProgram2(String link_program2) {
			this.link_program2 = link_program2.trim();
		}

		public String getImageDj2() {
				return this.image_dj2;
		}

		public void setImageDj2(String image_dj2) {
			this.image_dj2 = "http://www.3fm.nl/"+image_dj2.trim();
		}



	    /**
	     * Every field starts null, so a getter returns null for any element the feed did not
	     * contain.
	     */
	    public NowOnAirDataSet() {
	        startTime1 = null;
	        endTime1 = null;
	        name1 = null;
	        dj1 = null;
	        link_program1 = null;
	        image_dj1 = null;
	        startTime2 = null;
	        endTime2 = null;
	        name2 = null;
	        dj2 = null;
	        link_program2 = null;
	        image_dj2 = null;

	    }
	    
	}
