/*
 * Sends HTTP GET requests, to a fixed server or to URLs the caller passes, and returns each
 * response body as one string, or null on failure. Every public method only builds an address: a
 * numeric request code after webAddress, plus parameters such as the device country. It then hands
 * that address to ReadHTML, which does all the network work on the calling thread with a
 * two-second connect timeout. No state is kept between calls apart from the constant base address.
 */
package knp.link.cover.manager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class Communicator {
	/**
	 * Ends with the parameter name, so callers append a request code and then further
	 * "&name=value" pairs.
	 */
	final String webAddress = "http://www.server.example/sns/tr2.html?tr=";
	
	public String getNewfeed(String url) {
		return ReadHTML(url);
	}
	 public String getNaver() {
		 String ret = ReadHTML("http://www.server.example/sns/tr2.html?tr=101");
		 Log.d("", "test" + ret);
		return ret;
	 }
   public String getPicImg(String userId) {
   	return ReadHTML("http://graph.facebook.com/" + userId + "/picture"); 
    }
    public String getRssList() {
        
        // getCountry gives the region part of the default locale, e.g. "KR", and it is sent
        // without encoding.
        String language = Locale.getDefault().getCountry();
    	
    	return ReadHTML( webAddress + "410" + "&country=" + language);
    }
    
    public String addRssFavoriteList(String rssId) {
    	return ReadHTML(webAddress + "402" + "&id=" + rssId);
    }
    
    public String removeRssFavoriteList(String rssId) {
    	return ReadHTML(webAddress + "403" + "&id=" + rssId);
    }
    
    public String getCategoryList() {
    	
        String language = Locale.getDefault().getCountry();
    	
    	return ReadHTML( webAddress + "412" + "&country=" + language);
    }
    
    public String sendRss(String name, String address, int category) {
    	
        String language = Locale.getDefault().getCountry();
    	
    	// Name and address are URL-encoded because a space, '&' or '=' would otherwise break the
    	// query; e.g. "My Feed" becomes "My+Feed". The category is appended as a decimal number.
    	return ReadHTML(webAddress + "400" +
        		"&rss_name=" + URLEncoder.encode(name) + 
        		"&url=" + URLEncoder.encode(address) + 
        		"&country=" + language + 
        		"&category=" + category);
    }
    
    public String test(String userId) {
    	return ReadHTML(userId);
    }
    public String getRss(String url) {
    	return ReadHTML(url);
    }
    String ReadHTML(String address){
 	 	            
        // The default connect timeout is 2*1000 = 2000 ms; no read timeout is set.
        return ReadHTML(address, 2*1000);
    }

    /**
     * Returns the body only for status 200; any other status, a malformed address or any exception
     * during connect or read yields null.
     */
    String ReadHTML(String address,int nTimeOut){
	 	String result = null;
        String buf;
        String html = new String();

        try{
            URL url = new URL(address);
                
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();        
            if ( urlConnection!=null ){
                urlConnection.setConnectTimeout(nTimeOut);
                urlConnection.setUseCaches(false);
                // getResponseCode sends the request and blocks until the status arrives, so any
                // code other than 200, including other 2xx codes, skips the body.
                int res = urlConnection.getResponseCode();
                if (res==HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream())); 
                    try {
                        while(true){
                            buf = br.readLine();                
                            if (buf==null) break;
                            // readLine strips line terminators, so a body "a\nb" comes back as
                            // "ab".
                            html+=buf;
                        }
                    } finally {
                        // Closing in finally releases the connection even when reading throws; the
                        // outer catch then makes the method return null.
                        br.close();
                        urlConnection.disconnect();                                    
                    }
                    return html;                    
                }
                urlConnection.disconnect();
            }
            
        }catch(Exception ex){
        }
        // Still null here, since only the 200 path returns a value.
        return result;
    }
}
