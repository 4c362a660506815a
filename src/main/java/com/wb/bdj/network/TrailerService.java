/*
 * Wraps the portal's HTTP endpoints for bootstrap download, promo text and background, the trailer
 * flag and filtered list, speed and dummy downloads, trailer download and activity reporting, each
 * as a static method built on NetworkClient. Most methods build a URL with query parameters or a
 * small XML body, start a daemon NetworkTimeoutState of 30000 ms, pass it to the inherited network
 * call and shut it down afterwards. fetchDtFlag writes server-supplied settings and two test URLs
 * into SmartBuffer's static fields, and measureDummyDownload and measureNetworkSpeed read those
 * URLs, so they depend on fetchDtFlag having run. downloadNonPaddedM2TS also records the timings
 * of the first downloads into SmartBuffer as a side effect.
 */
package com.wb.bdj.network;

import com.wb.xml.HttpResponse;
import com.wb.bdj.controller.fsm.DTPlaybackState;
import com.wb.bdj.controller.foundation.ApplicationController;
import com.wb.bdj.download.Chunk;
import com.wb.bdj.download.ResumePoint;
import com.wb.bdj.info.AudioInfo;
import com.wb.bdj.info.DiscEnvironment;
import com.wb.bdj.logging.Log;
import com.wb.bdj.menu.OtfComplexTextMenu;
import com.wb.bdj.util.DelimitedScanner;

import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TrailerService extends NetworkClient
{
	/**
	 * Downloads the bootstrap files into the given BUDA folder.
	 * @param destBudaFolder
	 * @param configVersion
	 * @return the result of the bootstrap download
	 * @throws NetworkException
	 */
	public static boolean downloadBootstrap(String destBudaFolder, String configVersion) throws SmartBufferException, NetworkException 
	{
		// The URL carries the jar version, the caller's config version and the folder name; the
		// same folder name is joined to the BUDA root below to form the local target path.
		String url = "http://portal.example/web/Bootstrap?version=" + 
						ApplicationController.jarVersion + "&configVersion=" + configVersion + "&destBudaFolder=" + destBudaFolder;
		String destZipFile = DiscEnvironment.budaPath + File.separator + destBudaFolder;
		// The timeout thread is a daemon, so it cannot keep the JVM running on its own.
		NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
		timeoutState.setDaemon(true);
		timeoutState.start();
		try {
			return NetworkClient.downloadBootstrapZip(url, destZipFile, timeoutState);
		} finally {
			// Runs whether the zip download returns or throws, so the timeout thread is stopped in
			// both cases.
			timeoutState.shutdown();
		}
	}
	
	
	/**
	 * Gets the Promo Live Information  
	 * 
	 * @return List of ComplexTextEntry objects, one for each "line" element of the response,
	 *         holding the line text, font size, color and alignment.
	 *                               
	 * @throws NetworkException 
	 * @throws SmartBufferException 
	 */
	public static List getLivePromos() throws SmartBufferException, NetworkException
	{
		// Starts empty and is returned as is when the response has no line elements, so a
		// successful call with no promos gives an empty list rather than null.
		List result = new ArrayList();
		try
		{
			String url = "http://portal.example/web/coreCode/discPromo.jsp";
			
			// For example language eng and disc id D1 give the body <promopreview
			// lang="eng"><discid>D1</discid></promopreview>.
			String body = "<promopreview lang=\"" + DiscEnvironment.menuLanguage + "\"><discid>"
					+ DiscEnvironment.currentDiscId + "</discid></promopreview>";

			NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
			timeoutState.setDaemon(true);
			timeoutState.start();
			HttpResponse response = xmlCall(url, body, timeoutState);
			timeoutState.shutdown();
			List lines =  response.getElements("line");		
 		   
			
			if (lines != null  &&  lines.size() > 0)
			{
				for (int i=0; i < lines.size(); i++)
				{
					// Each line element becomes one entry: its text comes from the first text
					// node, and color, fontsize and alignment come from attributes, all passed on
					// as strings.
					HttpResponse lineXml = (HttpResponse)lines.get(i);
					
					String color = lineXml.getAttribute("color");
					String fontsize = lineXml.getAttribute("fontsize");
					String alignment = lineXml.getAttribute("alignment");
					String line = lineXml.getText(0);

					result.add(new OtfComplexTextMenu.ComplexTextEntry(line,fontsize,color,alignment));
				}  //for
			} //if lines != null
		} //try
		catch (IOException e)
		{
			// NetworkException is itself an IOException, so one raised inside the try is also
			// logged here and rewrapped with the same message.
			Log.logError("","ERROR in getDiscPromo: " + e.toString());
			Log.logException("", e);
			throw new NetworkException(e.getMessage());
		}

		return result;
	}
	
	/**
	 * Gets the Promo Live Background Information 
	 * 
	 * @return the URL and position of the background image, null if no such image exists
	 * @throws NetworkException 
	 * @throws SmartBufferException 
	 */
	public static PromoBackground getLoadingPromoBackground() throws SmartBufferException, NetworkException
	{
		// A language of NOT_SET falls back to eng for the request; any other value is used
		// unchanged.
		String lang = AudioInfo.getLanguage();
		if ("NOT_SET".equals(lang))
		{
			lang = "eng";
		}
		
		PromoBackground background = null;
		try
		{ 
			String url = "http://portal.example/web/coreCode/discPromoBG.jsp";
			 
			String body = "<promoBG lang=\"" + lang + "\"><discid>"
					+ DiscEnvironment.currentDiscId + "</discid></promoBG>";
			
			NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
			timeoutState.setDaemon(true);
			timeoutState.start();
			HttpResponse response = xmlCall(url, body, timeoutState);
			timeoutState.shutdown();
			
			// The image URL is the first text of the response; null, empty or whitespace-only text
			// means no background, and null is returned without reading the position.
			String promoUrl = response.getText(0);

			if (promoUrl == null  ||  "".equals(promoUrl.trim()) )
			{
				return null;
			}
			else
			{
				// The position attribute is handed over raw; PromoBackground parses it and falls
				// back to 0,0 when it is missing or malformed.
				String position = response.getAttribute("position");	
 			   
				background = new PromoBackground(promoUrl, position);
			}
		
		} //try
		catch (IOException e)
		{
			Log.logError("","ERROR in getLoadingPromoBG: " + e.toString());
			Log.logException("", e);
			
			throw new NetworkException(e.getMessage());
		}
		
		return background;
	}
	
	/**
	 * Downloads the DT flag and country info from the http server
	 * determines the smartbuffer env and some of its constants.
	 * 
	 * @param savedCountry
	 * @return the int dtFlag
	 */
	public static int fetchDtFlag(String savedCountry)
	{
		// Any exception in this block, including flag text that is not a number, is logged and
		// turns into a return of 0; because the flag is parsed before the SmartBuffer settings,
		// such a failure leaves all of them untouched.
		try {
            long beginRtt = System.currentTimeMillis();
            String post = "";
            if (savedCountry != null)
            {
                // The parameter begins with an ampersand after the question mark, so country US
                // gives checkFlag.jsp?&savedCountry=US, while a null country leaves the URL ending
                // in the question mark.
                post += "&savedCountry="+savedCountry;
            }
            
            String url = "http://portal.example/web/dynamicTrailer/checkFlag.jsp?"+post;
            String body = "";
            
            NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
            timeoutState.setDaemon(true);
            timeoutState.start();
            HttpResponse response = xmlCall(url, body, timeoutState);
            timeoutState.shutdown();
           
            // Values outside 1 to 4 are folded into 0 below, so a text of 7 returns 0, the same
            // value a failure returns.
            int flag = Integer.parseInt(response.getText(0));

            // only flags 1 to 4 are known, anything else means "never"
            if (flag != 1 &&
                flag != 2 &&
                flag != 3 &&
                flag != 4)
            {
                flag = 0;
            }
            ApplicationController.bootFolder = response.getAttribute("allowedCountries");
            
            // Each optional setting below is applied only when its attribute is present, and a
            // value that does not parse as a number is ignored, leaving that SmartBuffer field at
            // its previous value.
            if (response.getAttribute("CRITERIA_TIMEOUT") != null)
            {
                try
                {
                    SmartBuffer.SOCKET_TIMEOUT_MS = Integer.parseInt(response.getAttribute("CRITERIA_TIMEOUT"));
                }
                catch (Exception e)
                {
                }
            }
            
            if (response.getAttribute("CRITERIA_REQUIRED_BUDA") != null)
            {
                try
                {
                    SmartBuffer.BUFFER_THRESHOLD_BYTES = Long.parseLong(response.getAttribute("CRITERIA_REQUIRED_BUDA"));
                }
                catch (Exception e)
                {
                }
            }
            
            if (response.getAttribute("CRITERIA_MIN_BANDWIDTH") != null)
            {
                try
                {
                    SmartBuffer.CHUNK_SIZE_BYTES = Integer.parseInt(response.getAttribute("CRITERIA_MIN_BANDWIDTH"));
                }
                catch (Exception e)
                {
                }
            }            
           
            if (response.getAttribute("CRITERIA_BENCHMARK") != null)
            {
                try
                {
                    SmartBuffer.SHORT_WAIT_MS = Integer.parseInt(response.getAttribute("CRITERIA_BENCHMARK"));
                }
                catch (Exception e)
                {
                }
            } 
            
            if (response.getAttribute("MAX_BUFFER_TIME") != null)
            {
                try
                {
                    SmartBuffer.LONG_WAIT_MS = Integer.parseInt(response.getAttribute("MAX_BUFFER_TIME"));
                }
                catch (Exception e)
                {
                }
            } 
           
            // measureDummyDownload downloads from eventName and measureNetworkSpeed from
            // lastEventName, so these assignments supply the URLs those measurements use.
            SmartBuffer.eventName = response.getAttribute("dummyUrl");
            SmartBuffer.lastEventName = response.getAttribute("speedUrl");
            
            // Logged at error level on success too, with the round-trip time measured from before
            // the URL was built.
            Log.logError("","getDTFlag=" + flag +", RTT="+ (System.currentTimeMillis() - beginRtt) + "ms");
            
    		return flag;
			
        } 
		catch (Exception e)
        {
            Log.logError("", "ERROR in getDTFlag: " + e.toString());
            Log.logException("", e);
        }
		
		return 0;
	}
	
	/**
	 * Downloads the remote file from the http server for speed test
	 * 
	 * @param remoteFile
	 * @return the download speed 
	 */
	public static double measureNetworkSpeed(String remoteFile)
	{
		try {
			// No timeout state is passed here; any exception, including a failed download, is
			// logged without a stack trace and reported as a speed of 0.
			double speed = NetworkClient.downloadFileRate(SmartBuffer.lastEventName, remoteFile, null);
    		return speed;
        } 
        catch (Exception e)
        {
        	Log.logError("","ERROR in networkSpeedCheck: " + e.toString());
        }
		return 0;
	}
	
	/**
	 * Downloads the dummy  file from the http server for network test
	 * 
	 * @param destPath
	 * @return the time it took to download file, -1 on failure
	 */
	public static long measureDummyDownload(String destPath)
	{		
		try {
    		NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
			timeoutState.setDaemon(true);
			timeoutState.start();
			// The clock starts after the timeout thread is running, so the returned milliseconds
			// cover only the download call.
			long timeStart = System.currentTimeMillis();
			NetworkClient.downloadNonPaddedM2TS(SmartBuffer.eventName, destPath, timeoutState);
			timeoutState.shutdown();
		    return System.currentTimeMillis() - timeStart;
    	} 
		catch (SmartBufferException e) 
        {
    		// All three handlers log and fall through to -1; only the generic one also logs the
    		// stack trace.
    		Log.logError("", "ERROR in downloadDummyM2ts: " + e.toString());
        } 
		catch (InterruptedException e) 
        {
        	Log.logError("", "ERROR in downloadDummyM2ts: " + e.toString());
        }
        catch (Exception e) 
        {
        	Log.logError("", "ERROR in downloadDummyM2ts: " + e.toString());
        	Log.logException("", e);
        }
        return -1;
	}
	
	/**
	 * Gets the filtered trailers for a given audio and spu
	 * 
	 * @param audio
	 * @param sub
	 * @param savedCountry
	 * @return the response, or null on failure
	 */
	public static HttpResponse getFilteredTrailers(String audio, String sub, String savedCountry)
	{
		// Stays null unless xmlCall returns, so null is the failure result; if only the logging
		// afterwards throws, the response is still returned.
		HttpResponse resXml = null;
		
		try
        {
            long beginRtt = System.currentTimeMillis();
            // For example audio eng, sub fre and country US give
            // audio=eng&sub=fre&savedCountry=US; a null country omits the last parameter, while a
            // null audio or sub is sent as the text null.
            String post = "audio="+audio+"&sub="+sub;
            
            if (savedCountry != null)
            {
                post += "&savedCountry="+savedCountry;
            }
            
            String url = "http://portal.example/web/dynamicTrailer/getFilteredTrailerList.jsp?"+post;

            String body = "";
            
            NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
            timeoutState.setDaemon(true);
            timeoutState.start();
            resXml = xmlCall(url, body, timeoutState);
            timeoutState.shutdown();
           
            // The whole response is serialised into the log at error level together with the
            // round-trip time.
            Log.logError("","getFilteredDtList=" + resXml.toXmlString() + ", RTT="+ (System.currentTimeMillis() - beginRtt) + "ms");
        }
        catch (Exception e)
        {
            Log.logError("", "ERROR in getFilteredDtList: " + e.toString());
            Log.logException("", e);
        }

		return resXml;
		
	}
	
	/**
	 * Downloads the trailer in .m2ts. The input url is the trailer location url.
	 * The download time and the timings of the first two downloads are recorded in SmartBuffer.
	 * 
	 * @param url
	 * @param destPath
	 * @param tag - the timeout state of the download
	 * @return the resume point of the download
	 */
	public static ResumePoint downloadNonPaddedM2TS(String url, String destPath, NetworkTimeoutState tag) throws SmartBufferException, IOException, InterruptedException
	{
		// Exceptions from the download propagate to the caller, and in that case no timing is
		// added to SmartBuffer.
		long rtt = System.currentTimeMillis();
        ResumePoint response = NetworkClient.downloadNonPaddedM2TS(url, destPath, tag);
        long duration = System.currentTimeMillis() - rtt;
        // Every call that returns adds its duration to the running total, whether or not a resume
        // point comes back.
        SmartBuffer.bufferTimeTotal += duration;
        
        //now capture various timings recorded along the way.
        if (SmartBuffer.totalRuntimeMs == 0)
        {
        	// totalRuntimeMs keeps the duration of the first call that finds it zero.
        	SmartBuffer.totalRuntimeMs = duration;
        }
        
        // A null resume point skips the recording below, but its duration has already been
        // counted.
        if (response != null)
        {
	        // Each pair of fields captures the first and second downloads: the first field takes
	        // the value while it is zero, the second takes it on a later call, and after that
	        // neither changes. For example positions 500 then 800 set startTimeMs to 500 and
	        // audioTimeMs to 800; a first value of 0 leaves the first field at zero, so the next
	        // call fills it instead.
	        if (SmartBuffer.startTimeMs == 0)
	        {
	        	SmartBuffer.startTimeMs = response.position;
	        } else if (SmartBuffer.audioTimeMs == 0)
	        {
	        	SmartBuffer.audioTimeMs = response.position;
	        }
			
	        if (SmartBuffer.startDurationMs == 0)
	        {
	        	SmartBuffer.startDurationMs = response.time;
	        }else if (SmartBuffer.reservedTime == 0)
	        {
	        	SmartBuffer.reservedTime = response.time;
	        }
			
	        if (SmartBuffer.bufferDelayMs == 0)
	        {
	        	SmartBuffer.bufferDelayMs = response.size;
	        }else if (SmartBuffer.videoTimeMs == 0)
	        {
	        	SmartBuffer.videoTimeMs = response.size;
	        }
			
	        if (SmartBuffer.chunkDurationMs == 0)
	        {
	        	SmartBuffer.chunkDurationMs = response.duration;
	        }else if (SmartBuffer.videoRateMs == 0)
	        {
	        	SmartBuffer.videoRateMs = response.duration;
	        }
        }
	
        return response;
	}

	/**
	 * Reports the trailer playback activity to the server.
	 * 
	 * @param trailer
	 * @param mState
	 * @param action
	 */
	public static void trackActivity(Chunk trailer, DTPlaybackState mState, String action)
	{
        try
        {
            // Trailer ids lead the query only when a trailer is given; without one the query
            // starts with an ampersand, as in reporting.jsp?&audio=...
            String post = "";
            
            if (trailer != null)
            {
                post += "trailerId="+trailer.getTrailer().getTrailerId()+"&videoEncodeId="+trailer.getTrailer().getVideoEncodeId();
            }
            
            String audio = "";
            String subtitle = "";
            boolean isSubOn = false;
            
            // A failure reaching the current audio track is swallowed, leaving audio as an empty
            // string.
            try
            {
                if ( "PlaybackCompleted".equals( action ))
                {
                    audio = mState.getGroup().currentAudio.getLanguage();
                }
                else 
                {
                    audio = mState.getGroup().currentAudio.getLanguage();
                }
            }
            catch (Exception e){}
            
            // Likewise a subtitle failure leaves an empty language and subOn false; if the
            // language is read but isOn throws, the language is kept and subOn stays false.
            try
            {
                if ( "PlaybackCompleted".equals( action ))
                {
                    subtitle = mState.getGroup().currentSub.getLanguage();
                    isSubOn = mState.getGroup().currentSub.isOn();
                }
                else 
                {
                    subtitle = mState.getGroup().currentSub.getLanguage();
                    isSubOn = mState.getGroup().currentSub.isOn();
                }	
            }
            catch (Exception e){}
            
        	// These reads sit outside the inner handlers, so a failure here goes to the outer
        	// catch and no report is sent.
        	boolean audioChanged = mState.getGroup().audioChanged;
        	boolean subtitleChanged = mState.getGroup().subtitleChanged;
        	boolean dtSettingsChanged = mState.getGroup().settingsChanged;
        	
        	// The country code comes from ApplicationController rather than from a parameter.
        	post += "&audio="+audio+"&sub="+subtitle+"&subOn="+isSubOn+"&audioChanged="+audioChanged+"&subChanged="+subtitleChanged+"&settingsChanged="+dtSettingsChanged+"&action="+action+"&savedCountry="+ApplicationController.getCountryCode();
            
            String url = "http://portal.example/web/dynamicTrailer/reporting.jsp?"+post;
        
            String body = "";
            
            NetworkTimeoutState timeoutState = new NetworkTimeoutState(30000);
            timeoutState.setDaemon(true);
            timeoutState.start();
            // The response is discarded; failures are logged by the outer catch and not rethrown
            // to the caller.
            xmlCall(url, body, timeoutState);
            timeoutState.shutdown();
                     
        }
        catch (Exception e)
        {
            Log.logError("", "ERROR in trackDtActivity: " + e.toString());
            Log.logException("", e);
        }
	
		return;
	}
	
	
	
	/**
	 * Used by PromoLive... returned by getLoadingPromoBackground
	 */
	public static class PromoBackground
	{
		/**
		 * Stays null when the URL string is malformed.
		 */
		public URL url = null;
		/**
		 * Holds the row as x and the column as y; it becomes 0,0 when the position string cannot
		 * be parsed.
		 */
		public Point position = null;
		
		/**
		 * @param _url - the URL of the background image
		 * @param _position - a CSD of the form "row,column", for example, "2,3" would indicate Row 2, Column 3
		 */
		public PromoBackground(String _url, String _position)
		{
			//get and save the URL
			try {
				// A malformed URL is only logged, so construction continues and the position is
				// still parsed.
				url = new URL(_url);
			} 
			catch (MalformedURLException e) 
			{
				Log.logException(this,e);
			}
			
			//get and save the position
			try
			{
				// For example "2,3" gives row 2 and column 3; a string that does not yield two
				// integers ends in the catch below and falls back to 0,0.
				DelimitedScanner scan = new DelimitedScanner(_position,",");
				int row = Integer.parseInt(scan.next());
				int col = Integer.parseInt(scan.next());
				position = new Point(row,col);
			}
			catch (Exception e)
			{
				//position is missing or malformed
				position = new Point(0,0);
			}
		}
	}
}
