package com.bravario.worlducwechat.forcetech.android;

import android.util.Log;

import com.bravario.worlducwechat.bravario.util.StreamTool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ForceTV工具类
 */
public class ForceTVTools {

	/**
	 * 获得HttpURLConnection上的String
	 * @param URLString
	 * @return
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public static String getHttpText(String URLString) throws MalformedURLException, IOException   
	{  
			URL url = new URL(URLString);  
			String line;  
			StringBuffer str = new StringBuffer();
			HttpURLConnection httpUrl  = (HttpURLConnection) url.openConnection();  
			httpUrl.setRequestProperty("accept", "*/*");  
			httpUrl.setRequestProperty("connection", "Keep-Alive");  
			httpUrl.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");  
			// Only the connect step is limited to 30 seconds. No read timeout is set.
			httpUrl.setConnectTimeout(30*1000);
			httpUrl.setAllowUserInteraction(false);
			httpUrl.connect();
			// The reader uses the platform default charset, because none is given.
			BufferedReader br = new BufferedReader(new InputStreamReader(httpUrl.getInputStream()));  
			// readLine drops line endings, and each line gets "\n" back. This turns CRLF into LF
			// and ends a non-empty body with "\n".
			while ((line = br.readLine()) != null) {  
				str.append(line).append("\n") ;            
			}  
			
			String rst = str.toString();
			httpUrl.disconnect();
			return rst;
	} 
	
	/**发送Http请求
	 * @param str
	 * @param ch_name
	 * @param cmd
	 * @return
	 */
	public static boolean sendHttpRequest(String str,String ch_name, String cmd){
		String url;
		boolean result = false;
		try {
			// There are three URL forms. switch_chan sends id and server, exit_process sends only
			// the command, and every other command sends id. For example, cmd "play" with str "5"
			// gives "...cmd=play&id=5".
			if (cmd.equals("switch_chan")) {
				url="http://127.0.0.1:9906/cmd.xml?cmd="+cmd+"&id="+str+"&server="+ch_name;
			}else {
				if (cmd.equals("exit_process")) {
					url = "http://127.0.0.1:9906/cmd.xml?cmd="+cmd;
				}else{
					url = "http://127.0.0.1:9906/cmd.xml?cmd="+cmd+"&id="+str;
				}
			}
			URL mURL=null;
			mURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setAllowUserInteraction(false);
			// Calling getInputStream sends the request and waits for the reply. The 5 second limit
			// applies only to connecting.
			InputStream inputStream=conn.getInputStream();
			byte[] data = StreamTool.read(inputStream);
			String html=new String(data,"UTF-8");
			Log.d("XXX", html);
			// The reply counts as success only when this exact attribute text appears anywhere in
			// it. Any other reply leaves result false.
			if (html.contains("reason=\"success\"")) {
				result = true;
			}
		} catch (Exception e) {
			// getMessage can be null, so it is converted to a string before logging.
			Log.d("XXX", String.valueOf(e.getMessage()));
		}
		return result;
	}
	
}
