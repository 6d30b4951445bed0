/*
 * Application-wide state for the app: the school, college and city being browsed, the logged-in
 * user's profile and counters, and a few flags. These values are mirrored into one private
 * SharedPreferences file, and onCreate reloads them at startup. Network calls go through the
 * synchronized doGet and doPost methods. They share one lazily built HTTP client, one response
 * handler and one retry policy, and return the body text, or "{error:-1}" on failure. The client
 * is shut down after every POST and after each successful GET, then rebuilt on next use. login
 * posts credentials, and a successful result flows into loginInit. The image helpers resolve
 * relative URLs and hand them to ImageLoader.
 */
package com.example.xiaopangact;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.example.xiaopangact.util.ImageLoader;
import com.example.xiaopangact.util.StringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per process, published statically through mDemoApp in onCreate so the static
 * listener below can reach it.
 */
public class Xp extends Application {

	/**
	 * Created lazily by getHttpClient and set back to null by shutdownHttpClient. Request methods
	 * read it only through getHttpClient, so a client that was shut down is replaced rather than
	 * reused.
	 */
	private DefaultHttpClient httpClient;
	/**
	 * Name of the SharedPreferences file that every read and write in this class uses. Renaming it
	 * would leave all previously stored values unread.
	 */
	public static String LOCAL_VALUE = "xiaopangwangact";
	/**
	 * Used both to encode POST form bodies and as the fallback when a response declares no
	 * charset.
	 */
	private static String CHARSET = HTTP.UTF_8;
	private ImageLoader loader;
	private Long schId;
	private String schName;
	private Long usrId;
	private String usrName;
	private String usrPic;
	private Long usrSchId;
	private String usrSchName;
	/**
	 * These counters default to 0, and userQuit resets them to 0 rather than null, so their
	 * getters return a number even when nobody is logged in.
	 */
	private Integer fan=0,focus=0,pub=0;
	private String baseUrl;
	/**
	 * usrSex stays null until it is loaded or set. first starts true and becomes false only when
	 * setFirst() persists it.
	 */
	private Boolean usrSex,first=true;	
	private String cid,usrCityId,usrCityName;
	private String recCid,recCity;
	/**
	 * Kept only in memory; nothing in this class stores or loads it.
	 */
	private long version=6;
	/**
	 * Null until onCreate runs, so the listener callbacks depend on onCreate having assigned it.
	 */
	static Xp mDemoApp;
	private Long coId,usrCoId;
	private Integer usrYear;
	private String usrCoName,coName;
	private String cityName,cname;
	// 全局的BMapManager，在onCreate中初始化，在onTerminate中销毁
	BMapManager mBMapMan = null;
	// 授权Key
	String mStrKey = "YOUR_BAIDU_MAP_KEY";
	/**
	 * The listener clears this on permission error 300; nothing here sets it back to true.
	 */
	boolean m_bKeyRight = true;	// 授权Key正确，验证通过
	// 常用事件监听，用来处理通常的网络错误，授权验证错误等
	static class MyGeneralListener implements MKGeneralListener {
		
		@Override
		public void onGetNetworkState(int iError) {
			// Shows the network error toast for every call, whatever iError holds.
			Toast.makeText(Xp.mDemoApp.getApplicationContext(), Xp.mDemoApp.getString(R.string.network_err), Toast.LENGTH_LONG).show();
			
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Only code 300 is acted on; other permission codes are ignored.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(Xp.mDemoApp.getApplicationContext(), Xp.mDemoApp.getString(R.string.map_key_error), Toast.LENGTH_LONG).show();
				Xp.mDemoApp.m_bKeyRight = false;
			}
		}
	}
	@Override
	public void onCreate() {
		// Must be assigned before init registers the listener, because the listener's callbacks
		// read Xp.mDemoApp.
		mDemoApp = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init(mStrKey, new MyGeneralListener());
		mBMapMan.getLocationManager().setNotifyInternal(10, 5);
		SharedPreferences sf = getSharedPreferences(LOCAL_VALUE,
				MODE_PRIVATE);
		// Built eagerly here, although getHttpClient would also create it on first use.
		httpClient = getHttpClient();
		loader = new ImageLoader();
		
		// Each key is checked with contains before reading, so an absent key keeps the field's
		// default (null, 0 or true). For example, a missing "schId" leaves schId null, so
		// filterSchool still redirects; reading getLong's default would give 0 and look like a
		// chosen school.
		if(sf.contains("schId")){
			this.schId = sf.getLong("schId", 0);
		}
		if(sf.contains("schName")){
			this.schName = sf.getString("schName", null);
		}
		if(sf.contains("usrId")){
			this.usrId = sf.getLong("usrId", 0);
		}
		if(sf.contains("usrName")){
			this.usrName = sf.getString("usrName", null);
		}
		if(sf.contains("usrPic")){
			this.usrPic = sf.getString("usrPic", null);
		}
		if(sf.contains("fan")){
			this.fan = sf.getInt("fan", 0);
		}
		if(sf.contains("focus")){
			this.focus = sf.getInt("focus", 0);
		}
		if(sf.contains("pub")){
			this.pub = sf.getInt("pub", 0);
		}
		if(sf.contains("cid")){
			this.cid = sf.getString("cid",null);
		}
		if(sf.contains("usrCityId")){
			this.usrCityId = sf.getString("usrCityId",null);
		}
		// The "cityName" preference goes into the cname field, not cityName. setSchool writes this
		// key and getCname reads the value back.
		if(sf.contains("cityName")){
			this.setCname(sf.getString("cityName",null));
		}
		if(sf.contains("usrCityName")){
			this.usrCityName = sf.getString("usrCityName",null);
		}
		if(sf.contains("usrSex")){
			this.usrSex = sf.getBoolean("usrSex",false);
		}
		if(sf.contains("usrSchId")){
			this.usrSchId = sf.getLong("usrSchId",0);
		}
		if(sf.contains("usrSchName")){
			this.usrSchName = sf.getString("usrSchName",null);
		}
		
		// show2G3GImg is declared lower in the class. Its initializer runs before onCreate, so a
		// missing key leaves it true.
		if(sf.contains("show2G3GImg")){
			this.show2G3GImg = sf.getBoolean("show2G3GImg",true);
		}
		if(sf.contains("recCid")){
			this.recCid = sf.getString("recCid",null);
		}
		if(sf.contains("recCity")){
			this.recCity = sf.getString("recCity",null);
		}
		if(sf.contains("first")){
			this.first = sf.getBoolean("first",true);
		}
		if(sf.contains("coId")){
			this.coId = sf.getLong("coId",0l);
		}
		if(sf.contains("usrCoId")){
			this.usrCoId = sf.getLong("usrCoId",0l);
		}
		// When no year was ever stored, the field takes the current calendar year; when stored,
		// the value is used as is.
		if(sf.contains("usrYear")){
			this.setUsrYear(sf.getInt("usrYear",0));
		}else{
			Calendar calendar = Calendar.getInstance();
			this.setUsrYear(calendar.get(Calendar.YEAR));
		}
		if(sf.contains("coName")){
			this.coName = sf.getString("coName",null);
		}
		if(sf.contains("usrCoName")){
			this.usrCoName = sf.getString("usrCoName",null);
		}
		// This map lives until onTerminate clears it and sets it to null. After that, getMap
		// returns null.
		map = new HashMap<String, Object>();
		super.onCreate();
	}
	
	/**
	 * The client uses HTTP/1.1, a UTF-8 content charset and expect-continue. It routes http to
	 * port 80 with plain sockets and https to port 443 with the default SSL factory. A thread-safe
	 * connection manager lets several threads share it, and the static retry policy is attached.
	 */
	private DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, CHARSET);
		HttpProtocolParams.setUseExpectContinue(params, true);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager conManager = new ThreadSafeClientConnManager(
				params, schReg);

		DefaultHttpClient client = new DefaultHttpClient(conManager, params);

		client.setHttpRequestRetryHandler(requestRetryHandler);

		return client;
	}

	/**
	 * Closes the pool and clears the field so the next getHttpClient call builds a fresh client.
	 * It does nothing when no client exists.
	 */
	private void shutdownHttpClient() {
		if (httpClient != null && httpClient.getConnectionManager() != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}

	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		shutdownHttpClient();
		map.clear();
		map=null;
		super.onTerminate();
	}
	
	public DefaultHttpClient getHttpClient() {
		if (httpClient == null) {
			httpClient = createHttpClient();
		}
		return httpClient;
	}
	
	/**
	 * A titleId of 0 shows the chosen school name, or the header_empty string when no school is
	 * set; any other value is used as a string resource id. The activity's layout must contain
	 * zhuce_2, because the view is used without a null check.
	 */
	public void initheader(Activity current,int titleId){
		TextView title = (TextView) current.findViewById(R.id.zhuce_2);
		if(titleId==0){
			if(schId==null){
				String header = current.getString(R.string.header_empty);
				title.setText(header);
			}else{
				title.setText(schName);
			}
		}else{
			title.setText(current.getString(titleId));
		}
		
	}
	/**
	 * Returns false after starting the city chooser when no school is selected. Callers should
	 * stop their own work on false.
	 */
	public boolean filterSchool(Activity current){
		if(schId==null){
			current.startActivity(new Intent(current, Choose_city.class));
			return false;
		}
		return true;
	}
	/**
	 * Same pattern for the user: with no usrId it opens Login and returns false.
	 */
	public boolean filterUser(Activity current){
		if(usrId==null){
			current.startActivity(new Intent(current, Login.class));
			return false;
		}
		return true;
	}
	/**
	 * Persists the school together with its city under the cid and cityName keys, and commits
	 * synchronously. It then finishes the current screen, and also the city chooser if that screen
	 * is still open.
	 */
	public void setSchool(String city_id,String city_name,Long schId,String schName,Activity current){
		this.setSchId(schId);
		this.setSchName(schName);
		SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
		 Editor editor = sf.edit();
		 // putLong unboxes the argument, so schId must be non-null here.
		 editor.putLong("schId", schId);
		 editor.putString("schName", schName);
		 editor.putString("cid",city_id);
		 editor.putString("cityName",city_name);
		 editor.commit();
		 if(Choose_city.instance==null){
			 current.finish();
		 }else{
			 Choose_city.instance.finish();
			 current.finish();
		 }
		
	}
	
	/**
	 * Stores school and college in both memory and preferences. It then closes whichever chooser
	 * screens are open before finishing the current one; coId must be non-null for putLong.
	 */
	public void setCollege(Long schId,String schName,Long coId,String coName,Activity current){
		this.setSchId(schId);
		this.setSchName(schName);
		this.setCoId(coId);
		this.setCoName(coName);
		SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
		 Editor editor = sf.edit();
		 editor.putLong("schId", schId);
		 editor.putString("schName", schName);
		 editor.putLong("coId", coId);
		 editor.putString("coName",coName);
		 editor.commit();
		 if(Choose_city.instance!=null){
			 Choose_city.instance.finish();
		 }
		 if(Choose_school.instance!=null){
			 Choose_school.instance.finish();
		 }
		 current.finish();
		
	}
	
	/**
	 * Persists first=false. The setFirst(Boolean) overload further down changes only the field.
	 */
	public void setFirst(){
		SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
		Editor editor = sf.edit();
		 editor.putBoolean("first", false);
		 first = false;
		 editor.commit();
	}
	/**
	 * Stores the recommended city in memory and in preferences. The current parameter is not used.
	 */
	public void setCity(String cityid,String cityName,Activity current){
		this.setRecCid(cityid);
		this.setRecCity(cityName);
		SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
		 Editor editor = sf.edit();
		 editor.putString("recCid", cityid);
		 editor.putString("recCity", cityName);
		 editor.commit();
		
	}
	

	/**
	 * Blocks on the network through doPost, so it needs to run off the main thread. Results are
	 * reported as handler message codes: server error 1, 2 or -1 pass through unchanged, any other
	 * value runs loginInit and sends 4, and unparseable JSON sends -1.
	 */
	public void login(String usrMail,String pwd,Activity current,Handler handler){
		JSONObject object;
		Map<String,String> map=new HashMap<String, String>();
		map.put("usrMail", usrMail);
		map.put("usrPwd", pwd);
		String json = doPost(getString(R.string.data_url)+getString(R.string.login_url), map);
		try {
			// When doPost fails it returns "{error:-1}". org.json accepts the unquoted key, so
			// that string parses to error -1 and sends message -1.
			object = new JSONObject(json);
			if(object.getInt("error")==1){
				handler.sendEmptyMessage(1);
			}else{
				if(object.getInt("error")==-1){
					handler.sendEmptyMessage(-1);
				}else{
					if(object.getInt("error")==2){
						handler.sendEmptyMessage(2);
					}else{					
						// If loginInit throws partway through, fields already assigned stay in
						// memory. Its editor is never committed, so nothing is saved and the catch
						// sends -1.
						loginInit(object);
						handler.sendEmptyMessage(4);
					}
					
				}
				
			}
		} catch (JSONException e) {
			handler.sendEmptyMessage(-1);
		}
		 
	}
	/**
	 * Copies each key present in the JSON into its field and queues it on one editor; all changes
	 * are committed together at the end. The browsing selection (schId, schName, coId, coName,
	 * cid, cname) is filled from the user's own values only where it is still null, so a school
	 * chosen before login survives.
	 */
	public void loginInit(JSONObject object) throws JSONException{
		SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
		 Editor editor = sf.edit();
		 if(object.has("usrId")){
			 usrId = object.getLong("usrId");
			 editor.putLong("usrId", usrId);
		 }
		 if(object.has("usrName")){
			 usrName = object.getString("usrName");
			 editor.putString("usrName", usrName);
		 }
		 if(object.has("usrPic")){
			 usrPic = object.getString("usrPic");
			 editor.putString("usrPic", usrPic); 
		}
		 if(object.has("usrSex")){
			 usrSex = object.getBoolean("usrSex");
			 editor.putBoolean("usrSex",usrSex);
		}
		 if(object.has("fan")){
			 fan = object.getInt("fan");
			 editor.putInt("fan", fan);
		}
		 if(object.has("focus")){
			 focus = object.getInt("focus");
			 editor.putInt("focus", focus);
		}
		 if(object.has("pub")){
			 pub = object.getInt("pub");
			 editor.putInt("pub", pub);
		}
		 if(object.has("usrSchId")){
			 usrSchId = object.getLong("usrSchId");
			 editor.putLong("usrSchId", usrSchId); 
			 // For example, with schId null and usrSchId 15, schId also becomes 15 and is stored.
			 // If schId was already 7, it stays 7.
			 if(this.schId==null){
					this.schId = usrSchId;
					editor.putLong("schId", schId); 
			 }
		}
		 if(object.has("usrSchName")){
			 usrSchName = object.getString("usrSchName");
			 editor.putString("usrSchName", usrSchName);
			 if(this.schName==null){
					this.schName = usrSchName;
					editor.putString("schName", schName); 
			 }
		}
		 if(object.has("usrCoId")){
			 usrCoId = object.getLong("usrCoId");
			 editor.putLong("usrCoId", usrCoId); 
			 if(this.coId==null){
					this.coId = usrCoId;
					editor.putLong("coId",usrCoId); 
			 }
		}
		 if(object.has("usrCoName")){
			 usrCoName = object.getString("usrCoName");
			 editor.putString("usrCoName", usrCoName);
			 if(this.coName==null){
					this.coName = usrCoName;
					editor.putString("coName", coName); 
			 }
		}
		 // A usrYear of 0 is treated as absent, so the earlier value or the current-year default
		 // is kept.
		 if(object.has("usrYear")&&object.getInt("usrYear")!=0){
			 usrYear = object.getInt("usrYear");
			 editor.putInt("usrYear", usrYear);
		}
		 if(object.has("usrCityId")){
			 usrCityId = object.getString("usrCityId");
			 editor.putString("usrCityId", usrCityId); 
			 if(this.cid==null){
					this.cid = usrCityId;
					editor.putString("cid",usrCityId); 
			 }
		}
		 if(object.has("usrCityName")){
			 usrCityName = object.getString("usrCityName");
			 editor.putString("usrCityName", usrCityName);
			 if(this.getCname()==null){
					this.setCname(usrCityName);
					editor.putString("cityName",usrCityName); 
			 }
		}
		 editor.commit();
	}
	
	/**
	 * Clears only the user's fields and keys. The browsing selection, recCid/recCity and the first
	 * flag stay, so the app keeps showing the same school after logout.
	 */
	public void userQuit(){
		SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
		Editor editor = sf.edit();
		 usrId = null;
		editor.remove("usrId");
		usrName = null;
		editor.remove("usrName");
		usrPic = null;
		editor.remove("usrPic");
		usrSex = null;
		editor.remove("usrSex");
		usrSchId = null;
		editor.remove("usrSchId"); 
		usrSchName = null;
		editor.remove("usrSchName"); 
		fan = 0;
		editor.remove("fan");
		pub = 0;
		editor.remove("pub");
		focus = 0;
		editor.remove("focus");
		usrCoId = null;
		editor.remove("usrCoId"); 
		usrCoName =null;
		editor.remove("usrCoName");
		// After logout usrYear is null until the next onCreate restores the current-year default.
		usrYear = null;
		editor.remove("usrYear");
		usrCityId = null;
		editor.remove("usrCityId"); 
		usrCityName =null;
		editor.remove("usrCityName"); 
		editor.commit();
		
	}
	
	 /**
	  * Synchronized on the Application, so requests through this class run one at a time. Null
	  * params are treated as empty. Each entry is appended as "&key=value" with the value
	  * URL-encoded, and the first "&" becomes "?". For example, {a=1, b="x y"} turns url into
	  * url?a=1&b=x+y, in map iteration order.
	  */
	 public synchronized String doGet(String url,Map params){  
		  
	        String strParams = "";  
	        HttpGet httpGet = null;  
	        //获取共用的HttpClient实例  
	        DefaultHttpClient httpClient = getHttpClient();  
	          
	        String vurl="";  
	          
	        if(params == null){  
	            params = new HashMap();  
	        }  
	              
	        Iterator iter = params.entrySet().iterator();   
	        //遍历map中的参数   
	        while (iter.hasNext()) {   
	              Map.Entry entry = (Map.Entry) iter.next();   
	              Object key = entry.getKey();   
	              // Null values are sent as an empty string, producing "key=".
	              String val = Xp.nullToString(entry.getValue());   
	              strParams += "&"+key+"="+ URLEncoder.encode(val) ;   
	        }   
	          
	        if(!strParams.equals("")){   
	            strParams = strParams.replaceFirst("&", "?");   
	            vurl = url + strParams;   
	        }else{  
	            vurl = url;   
	        }     

	          
	        //创建httpGet远程连接实例    
	        httpGet=new HttpGet(vurl);  
	        // Returned unchanged when execute throws, so callers parsing it see error -1.
	        String responseStr="{error:-1}";  
	        try {  
	        	responseStr=httpClient.execute(httpGet, responseHandler);
	        	// Dropping the client here means the next request builds a new client through
	        	// getHttpClient.
	        	shutdownHttpClient();
	        } catch (Exception e) {  
	        	Log.e(httpGet.getClass().toString(), e.toString());  
	            return responseStr;  
	        }  
	          
	        return responseStr;  
	    }  
	   
	    /**
	     * A null or blank URL returns the error string without touching the network. Parameters
	     * with null values are dropped, and the body is form-encoded in CHARSET. The finally block
	     * shuts the client down after every attempt, successful or not.
	     */
	    public synchronized String doPost(String url, Map<String, String> params) {  
	    	if (url == null || StringUtil.isBlank(url)) {
				return "{error:-1}";
			}
	    	DefaultHttpClient httpclient = getHttpClient();
	        String responseStr="{error:-1}";  
	        UrlEncodedFormEntity formEntity = null;  
	        try {
				formEntity = new UrlEncodedFormEntity(getParamsList(params), CHARSET);
			} catch (Exception e) {
				return responseStr;
			}
			HttpPost hp = new HttpPost(url);
			hp.setEntity(formEntity);
			try {
				responseStr=httpclient.execute(hp, responseHandler);
			} catch (Exception e) {
				responseStr="{error:-1}";  
			}finally{
				shutdownHttpClient();
			}
	        return responseStr;  
	    }  
	    
	    /**
	     * Takes a list of maps so the same key can repeat. For example, [{id=1},{id=2}] is sent as
	     * id=1&id=2.
	     */
	    public synchronized String doPost(String url, List<Map<String, String>> params) {  
	    	if (url == null || StringUtil.isBlank(url)) {
				return "{error:-1}";
			}
	    	DefaultHttpClient httpclient = getHttpClient();
	        String responseStr="{error:-1}";  
	        UrlEncodedFormEntity formEntity = null;  
	        try {
				formEntity = new UrlEncodedFormEntity(getParamsList(params), CHARSET);
			} catch (Exception e) {
				return responseStr;
			}
			HttpPost hp = new HttpPost(url);
			hp.setEntity(formEntity);
			try {
				responseStr=httpclient.execute(hp, responseHandler);
			} catch (Exception e) {
				responseStr="{error:-1}";  
			}finally {
				shutdownHttpClient();
			}
	        return responseStr;  
	    }  
	  
	    /**
	     * Returns an empty list for null or empty input, and skips entries whose value is null.
	     */
	    private List<NameValuePair> getParamsList(Map<String, String> paramsMap) {  
	        if (paramsMap == null || paramsMap.size() == 0) {  
	            return new ArrayList<NameValuePair>();  
	        }  
	  
	        List<NameValuePair> params = new ArrayList<NameValuePair>();  
	        for (Map.Entry<String, String> entry : paramsMap.entrySet()) {  
	            if (entry.getValue() != null) {  
	                params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));  
	            }  
	        }  
	        return params;  
	    }  
	    /**
	     * Flattens the maps in list order and, within each map, in its iteration order, skipping
	     * null values.
	     */
	    private List<NameValuePair> getParamsList(List<Map<String, String>> paramsMap) {  
	        if (paramsMap == null || paramsMap.size() == 0) {  
	            return new ArrayList<NameValuePair>();  
	        }  
	  
	        List<NameValuePair> params = new ArrayList<NameValuePair>();  
	        for (Map<String, String> map : paramsMap) { 
		        for (Map.Entry<String, String> m : map.entrySet()) {  
		            if (m.getValue() != null) {  
		                params.add(new BasicNameValuePair(m.getKey(), m.getValue()));  
		            }  
		        }
	        }
	        return params;  
	    } 
	  
	    /**
	     * Reads the whole body and decodes it with the charset the response declares, or CHARSET
	     * when none is declared. The body is returned whatever the status code is; a response with
	     * no entity yields "{error:-1}".
	     */
	    private static ResponseHandler<String> responseHandler = new ResponseHandler<String>() {  
	        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {  
	        	 HttpEntity entity = response.getEntity();
	        	 String charset = "utf-8";
	         	String responseStr="{error:-1}";  
	         	if(entity != null){
	         		 String cs = EntityUtils.getContentCharSet(entity);
	                 charset = (cs == null) ? CHARSET : cs;//字符集为null进行默认
	                 responseStr = new String(EntityUtils.toByteArray(entity), charset);
	                
	         	}
	        	return responseStr;
	        }   
	    };  
	  
	    
	  
	    // 请求失败时的重试策略 
	    private static HttpRequestRetryHandler requestRetryHandler = new HttpRequestRetryHandler() {  
	        // executionCount is the number of attempts already made, so a retry happens only after
	        // the first or second failure, for at most 3 executions. NoHttpResponseException is
	        // retried and SSL handshake failures never are. Any other IOException is retried only
	        // for requests without a body, so a GET can be repeated but a POST cannot.
	        public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {  
	            if (executionCount < 3) {  
	                if (exception instanceof NoHttpResponseException) {  
	                    return true; // NoHttpResponseException, retry   
	                } else if (exception instanceof SSLHandshakeException) {  
	                    return false;//SSL handshake exception   
	                } else {  
	                    HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);  
	                    boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);  
	                    if (idempotent) {  
	                    // 如果请求被认为是幂等的，那么就重试 Retry if the request is considered idempotent   
	                        return true;  
	                    }  
	                }  
	            }  
	            return false;  
	        }  
	    };  
	    
	    /**
	     * Used by doGet so that null parameter values become empty strings instead of "null".
	     */
	    public static String nullToString(Object obj){  
	        return   obj==null?"":obj.toString();  
	     }  
	    /**
	     * Gates loading in the get* image helpers; showImage and showCircleImage ignore it.
	     */
	    private Boolean show2G3GImg=true;
	    /**
	     * Untyped app-wide store exposed through getMap and setMap; onCreate creates it.
	     */
	    private Map<String,Object> map;
	    
	    /**
	     * A null or empty URL does nothing, and no placeholder is set. A URL without "://" is
	     * treated as relative and prefixed with the base_url string, so "img/a.jpg" becomes
	     * base_url + "img/a.jpg". The nopic placeholder is set as the background before the
	     * asynchronous load starts.
	     */
	    public void getImage(ImageView image,String imageUrl){
	    	if ((imageUrl != null) && (!imageUrl.equals(""))) {
	            // 相对路径前补上基础地址
	    		if(imageUrl.indexOf("://")==-1){
					imageUrl = getString(R.string.base_url)+imageUrl;
					}
	              BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(
	                 getResources(), R.drawable.nopic));
	              image.setBackgroundDrawable(bd);
	 
	              if (show2G3GImg!=null&&show2G3GImg) {
	            	  loader.showImageAsyn(image, imageUrl);
	              }
	          }
	    }
	    
	    /**
	     * Same flow as getImage, but the image is loaded with rounded corners.
	     */
	    public void getRoundCornerImage(ImageView image,String imageUrl){
	    	if ((imageUrl != null) && (!imageUrl.equals(""))) {
	    		if(imageUrl.indexOf("://")==-1){
					imageUrl = getString(R.string.base_url)+imageUrl;
					}
	              BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(
	                 getResources(), R.drawable.nopic));
	              image.setBackgroundDrawable(bd);
	 
	              if (show2G3GImg!=null&&show2G3GImg) {
	            	  loader.showRoundCornerImageAsyn(image, imageUrl);
	              }
	          }
	    }
	    /**
	     * Same flow, but the placeholder is the xjhd_08 drawable and the image is loaded as a
	     * circle.
	     */
	    public void getAvatarImage(ImageView image,String imageUrl){
	    	if ((imageUrl != null) && (!imageUrl.equals(""))) {
	    		if(imageUrl.indexOf("://")==-1){
					imageUrl = getString(R.string.base_url)+imageUrl;
					}
	              BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(
	                 getResources(), R.drawable.xjhd_08));
	              image.setBackgroundDrawable(bd);
	 
	              if (show2G3GImg!=null&&show2G3GImg) {
	            	  loader.showCircleImageAsyn(image, imageUrl);
	              }
	          }
	    }
	    /**
	     * Same as getAvatarImage except that the placeholder is nopic.
	     */
	    public void getCircleImage(ImageView image,String imageUrl){
	    	if ((imageUrl != null) && (!imageUrl.equals(""))) {
	    		if(imageUrl.indexOf("://")==-1){
					imageUrl = getString(R.string.base_url)+imageUrl;
					}
	              BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeResource(
	                 getResources(), R.drawable.nopic));
	              image.setBackgroundDrawable(bd);
	 
	              if (show2G3GImg!=null&&show2G3GImg) {
	            	  loader.showCircleImageAsyn(image, imageUrl);
	              }
	          }
	    }
	    
	    /**
	     * Sets no placeholder and loads even when show2G3GImg is false.
	     */
	    public void showImage(ImageView image,String imageUrl){
	    	if ((imageUrl != null) && (!imageUrl.equals(""))) {
	    		if(imageUrl.indexOf("://")==-1){
					imageUrl = getString(R.string.base_url)+imageUrl;
					}	              
	              loader.showImageAsyn(image, imageUrl);

	          }
	    }
	    /**
	     * Circle variant of showImage; it also skips the placeholder and the flag.
	     */
	    public void showCircleImage(ImageView image,String imageUrl){
	    	if ((imageUrl != null) && (!imageUrl.equals(""))) {
	    		if(imageUrl.indexOf("://")==-1){
					imageUrl = getString(R.string.base_url)+imageUrl;
					}	              
	              loader.showCircleImageAsyn(image, imageUrl);

	          }
	    }

		public Long getSchId() {
			return schId;
		}

		public void setSchId(Long schId) {
			this.schId = schId;
		}

		public String getSchName() {
			return schName;
		}

		public void setSchName(String schName) {
			this.schName = schName;
		}

		public Long getUsrId() {
			return usrId;
		}

		public void setUsrId(Long usrId) {
			this.usrId = usrId;
		}

		public String getUsrName() {
			return usrName;
		}

		/**
		 * Unlike most setters here, this one writes straight through to preferences and commits at
		 * once; setUsrPic, setUsrSex, setFan, setFocus and setPub do the same.
		 */
		public void setUsrName(String usrName) {
			this.usrName = usrName;
			SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putString("usrName", usrName); 
			editor.commit();
		}

		public String getUsrPic() {
			return usrPic;
		}

		public void setUsrPic(String usrPic) {
			this.usrPic = usrPic;
			SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putString("usrPic", usrPic); 
			editor.commit();
		}

		
		public Long getUsrSchId() {
			return usrSchId;
		}

		public void setUsrSchId(Long usrSchId) {
			this.usrSchId = usrSchId;
		}

		public String getUsrSchName() {
			return usrSchName;
		}

		public void setUsrSchName(String usrSchName) {
			this.usrSchName = usrSchName;
		}

		/**
		 * The image helpers build URLs from the base_url string resource, not from this field.
		 */
		public String getBaseUrl() {
			return baseUrl;
		}

		public void setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
		}

		public Boolean getShow2G3GImg() {
			return show2G3GImg;
		}

		public void setShow2G3GImg(Boolean show2g3gImg) {
			show2G3GImg = show2g3gImg;
		}

		public Boolean getUsrSex() {
			return usrSex;
		}

		/**
		 * A null argument throws when putBoolean unboxes it.
		 */
		public void setUsrSex(Boolean usrSex) {
			this.usrSex = usrSex;
			SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putBoolean("usrSex", usrSex); 
			editor.commit();
		}

		public Map<String,Object> getMap() {
			return map;
		}

		public void setMap(Map<String,Object> map) {
			this.map = map;
		}
		public long getVersion() {
			return version;
		}

		public void setVersion(long version) {
			this.version = version;
		}
		public String getRecCity() {
			return recCity;
		}

		public void setRecCity(String recCity) {
			this.recCity = recCity;
		}

		public String getRecCid() {
			return recCid;
		}

		public void setRecCid(String recCid) {
			this.recCid = recCid;
		}

		public Boolean getFirst() {
			return first;
		}

		public void setFirst(Boolean first) {
			this.first = first;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}
		
		
		public String getUsrCityId() {
			return usrCityId;
		}

		public void setUsrCityId(String usrCityId) {
			this.usrCityId = usrCityId;
		}

		public String getUsrCityName() {
			return usrCityName;
		}

		public void setUsrCityName(String usrCityName) {
			this.usrCityName = usrCityName;
		}

		public Integer getFan() {
			return fan;
		}

		/**
		 * putInt unboxes the value, so a null argument throws here; the same holds for setFocus
		 * and setPub.
		 */
		public void setFan(Integer fan) {
			this.fan = fan;
			SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putInt("fan", fan); 
			editor.commit();
		}

		public Integer getFocus() {
			return focus;
		}

		public void setFocus(Integer focus) {
			this.focus = focus;
			SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putInt("focus", focus); 
			editor.commit();
		}

		public Integer getPub() {
			return pub;
		}

		public void setPub(Integer pub) {
			this.pub = pub;
			SharedPreferences sf =  getSharedPreferences(LOCAL_VALUE, MODE_PRIVATE);
			Editor editor = sf.edit();
			editor.putInt("pub", pub); 
			editor.commit();
		}

		/**
		 * Held in memory only and separate from cid and schId; nothing in this class reads or
		 * persists them.
		 */
		private String cityId;
	    private String schoolId;

	    public String getCityId() {
	      return cityId;
	    }
	    public void setCityId(String cityId) {
	      this.cityId = cityId;
	    }
	    public String getSchoolId() {
	      return schoolId;
	    }
	    public void setSchoolId(String schoolId) {
	      this.schoolId = schoolId;
	    }

		/**
		 * Holds the value stored under the "cityName" key. The cityName field below is set only
		 * through its own setter.
		 */
		public String getCname() {
			return cname;
		}

		public void setCname(String cname) {
			this.cname = cname;
		}

		public String getCityName() {
			return cityName;
		}

		public void setCityName(String cityName) {
			this.cityName = cityName;
		}

		public Long getCoId() {
			return coId;
		}

		public void setCoId(Long coId) {
			this.coId = coId;
		}

		public String getCoName() {
			return coName;
		}

		public void setCoName(String coName) {
			this.coName = coName;
		}

		public Long getUsrCoId() {
			return usrCoId;
		}

		public void setUsrCoId(Long usrCoId) {
			this.usrCoId = usrCoId;
		}

		public String getUsrCoName() {
			return usrCoName;
		}

		public void setUsrCoName(String usrCoName) {
			this.usrCoName = usrCoName;
		}

		public Integer getUsrYear() {
			return usrYear;
		}

		/**
		 * Changes memory only; loginInit is the place that persists usrYear.
		 */
		public void setUsrYear(Integer usrYear) {
			this.usrYear = usrYear;
		}

	    }
