/*
 * Holds an artist, an artist intro and a song title as display text, each starting as a
 * placeholder. Every setter trims and lowercases its input, then capitalises the first letter of
 * each word; the artist and title setters also store a different placeholder for input shorter
 * than three characters. LanrinixHandler fills the artist and title, and toString joins the two
 * with a dash.
 */
package lanrinix.nowplaying.havekes.eu;

	public class LanrinixDataSet {
	    private String artist;
	    private String artist_intro;
	    private String title;

	    public String getArtist() {
			return artist;
		}
		public void setArtist(String data) {
			// The length is taken before trimming, so "  a" (three characters) passes and becomes
			// "A", while "ab" gets the placeholder.
			if (data.length() < 3){
				artist = "Geen gegevens";
			}else{
		        artist = UppercaseFirstLetters(data.trim().toLowerCase());
			}
		}
		
		public String getArtist_intro() {
				return artist_intro;
		}
		
		public void setArtist_intro(String data) {
			artist_intro = UppercaseFirstLetters(data.trim().toLowerCase());
		}
		
		public String getTitle() {
				return title;
		}
		
		public void setTitle(String data) {
			if (data.length() < 3){
				title = "Geen gegevens";
			}else{
				title = UppercaseFirstLetters(data.trim().toLowerCase());
			}
		}


	    public LanrinixDataSet() {
	        artist = "Geen informatie";
	        artist_intro = "Geen informatie";
	        title =  "Geen informatie";
	    }

	    @Override
	    public String toString() {
	    	return artist + " - " + title;
	    }
	    
	    //Uppercases the first letter of every word.
	    public static String UppercaseFirstLetters(String str)
	    {
	        boolean prevWasWhiteSp = true;
	        char[] chars = str.toCharArray();
	 
	        for (int i = 0; i < chars.length; i++)
	        {
	            if (Character.isLetter(chars[i]))
	            {
	                if (prevWasWhiteSp)
	                {
	                    chars[i] = Character.toUpperCase(chars[i]);
	                }
	 
	                prevWasWhiteSp = false;
	            }
	            else
	            {
	                // Any non-letter that is not whitespace clears the flag, so "o'neil" becomes
	                // "O'neil" and "4ever" stays "4ever".
	                prevWasWhiteSp = Character.isWhitespace(chars[i]);
	            }
	        }
	 
	        return new String(chars);
	    }
	}
