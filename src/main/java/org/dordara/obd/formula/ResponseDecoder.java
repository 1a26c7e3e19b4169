package org.dordara.obd.formula;

import android.util.Log;

import java.util.Locale;

/**
 * Turns raw adapter responses into text and trouble codes.
 */
public class ResponseDecoder {

	public final static String TAG=ResponseDecoder.class.getSimpleName();
	/**
	 * Decodes a multi-line hex response into ASCII text.
	 * Handles responses of 4 lines and of 5 lines; other responses give an empty string.
	 * 
	 * @param response
	 * 			: hex ascii response
	 * @return the decoded text
	 */
	public static String decodeAsciiResponse(String response){
		String[] lines = response.split("[\\r\\n]+");
		StringBuffer retStr = new StringBuffer();
		// With four lines, the first line is skipped, line two loses its first 8 characters and
		// lines three and four lose 2. With five lines, each line loses 6 characters and 00 bytes
		// are dropped. Short lines throw.
		if(lines.length==4){
			for(int i = 1; i < lines.length; i++){
				String hex = lines[i].substring(2);
				if(i==1){
					hex = lines[i].substring(8);
				}
				for(int x = 0; x<hex.length()-1; x+=2){
					String hexStr = hex.substring(x, x+2);
					retStr.append((char)Integer.parseInt(hexStr,16));
				}
			}
		}else if(lines.length==5){
				
			for(int i = 0; i < lines.length; i++){
				String hex = lines[i].substring(6);
				for(int x = 0; x<hex.length()-1; x+=2){
					String hexStr = hex.substring(x, x+2);
					if(!"00".equalsIgnoreCase(hexStr)){
						retStr.append((char)Integer.parseInt(hexStr,16));
					}
				}
			}
		}
		
		return retStr.toString();
	}
	
	/**
	 * The first character of pid is replaced with 4, so 01 becomes 41 and a reply starting 41
	 * matches. The comparison ignores case; a null or empty pid throws.
	 */
	public static boolean matchesPidResponse(String response, String pid){
		if(response==null) return false;
		pid="4"+pid.substring(1);
		return response.toUpperCase(Locale.US).startsWith(pid.toUpperCase(Locale.US));
	}
	
	
	
	/**
	 * Decodes the trouble codes in the first line of the response into a
	 * comma-separated list such as P0130. Returns "NA" if decoding fails.
	 */
	
	public static String decodeDtcCodes(String response) {
		String ret;
		try{
			//only the first line is decoded
			String dtc=response.split("[\\r\\n]+")[0];
			// After the first 2 characters, each 4-hex group is one code. The top 2 bits pick P,
			// C, B or U and the next 2 bits give the first digit; for example 0130 gives P0130.
			dtc=dtc.substring(2);
			int n=dtc.length()/4;
			if(n>0){
				StringBuilder sb=new StringBuilder();
				for(int i=0;i<n;i++){
					String hex=dtc.substring(i*4,(i+1)*4);
					int systemBits=Integer.parseInt(hex.substring(0,1),16)>>2;
					char systemLetter;
					switch(systemBits){
					case 0:systemLetter='P';break;
					case 1:systemLetter='C';break;
					case 2:systemLetter='B';break;
					case 3:systemLetter='U';break;
					default:systemLetter='P';
					}
					String dtcCode=systemLetter+String.valueOf(Integer.valueOf(hex.substring(0,1),16)&3)
							+Integer.toHexString(Integer.valueOf(hex.substring(1,2),16)).toUpperCase(Locale.US)
							+Integer.toHexString(Integer.valueOf(hex.substring(2,3),16)).toUpperCase(Locale.US)
							+Integer.toHexString(Integer.valueOf(hex.substring(3,4),16)).toUpperCase(Locale.US);
					//skip empty codes (0000 padding)
					if(dtcCode.indexOf("0000")<0){
						// A comma goes before every code but the first one kept.
						if(sb.length()>0){
							sb.append(",");
						}
						sb.append(dtcCode);
					}
				}
				ret=sb.toString();
			}else{
				ret="";
			}
		
		}catch(Exception e){
			Log.e(TAG,e.getMessage(),e);
			ret="NA";
		}
		return ret;
	}
}
