package knp.link.cover.manager;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class Communicator {
	final String webAddress = "http://www.server.example/sns/tr2.html?tr=";
	
	public String getNewfeed(String url) {
		String ret = ReadHTML(url);
		return ret;
	}
	 public String getNaver() {
		 String ret = ReadHTML("http://www.server.example/sns/tr2.html?tr=101");
		 Log.d("", "test" + ret);
		return ret;
	 }
   public String getPicImg(String userId) {
   	String ret= ReadHTML("http://graph.facebook.com/" + userId + "/picture");
   	return ret; 
    }
    public String getRssList() {
        
        String language = Locale.getDefault().getCountry();
    	
    	String ret = ReadHTML( webAddress + "410" + "&country=" + language);
    	return ret;
    }
    
    public String addRssFavoriteList(String rssId) {
    	String ret = ReadHTML(webAddress + "402" + "&id=" + rssId);
    	return ret;
    }
    
    public String removeRssFavoriteList(String rssId) {
    	String ret = ReadHTML(webAddress + "403" + "&id=" + rssId);
    	return ret;
    }
    
    public String getCategoryList() {
    	
        String language = Locale.getDefault().getCountry();
    	
    	String ret = ReadHTML( webAddress + "412" + "&country=" + language);
    	return ret;
    }
    
    public String sendRss(String name, String address, int category) {
    	
        String language = Locale.getDefault().getCountry();
    	
    	String ret =ReadHTML(webAddress + "400" +
        		"&rss_name=" + URLEncoder.encode(name) + 
        		"&url=" + URLEncoder.encode(address) + 
        		"&country=" + language + 
        		"&category=" + category);
    	return ret;
    }
    
    public String test(String userId) {
    	String ret = ReadHTML(userId);
    	return ret;
    }
    public String getRss(String url) {
    	String ret = ReadHTML(url);
    	return ret;
    }
    String ReadHTML(String address){
 	 	            
        return ReadHTML(address, 2*1000);
    }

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
                int res = urlConnection.getResponseCode();
                if (res==HttpURLConnection.HTTP_OK) {

                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream())); 
                    try {
                        while(true){
                            buf = br.readLine();                
                            if (buf==null) break;
                            html+=buf;
                        }
                    } finally {
                        br.close();
                        urlConnection.disconnect();                                    
                    }
                    return html;                    
                }
                urlConnection.disconnect();
            }
            
        }catch(Exception ex){
        }
        return result;
    }
}
