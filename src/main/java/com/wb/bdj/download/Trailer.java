/*
 * Turns trailer entries in an HTTP response tree into Trailer objects. parseTrailers walks each
 * "trailer" child in order and numbers them from 0. The constructor reads named values through
 * ResponseUtil.getValue, splits the two language strings on commas and parses the numeric fields,
 * then builds one Chunk per chunk. A numeric field that fails to parse is logged and stays 0, so a
 * bad num_chunks gives an empty chunk array. Getters return the fields themselves, including the
 * arrays.
 */
package com.wb.bdj.download;

import com.wb.xml.HttpResponse;
import com.wb.bdj.logging.Log;
import com.wb.bdj.util.DelimitedScanner;
import com.wb.bdj.util.ResponseUtil;

import java.util.ArrayList;
import java.util.List;

public class Trailer
{
  int index;
  String trailerId;
  String videoEncodeId;
  String [] audioLangs;
  String [] subtitleLangs;
  String streamingUrl;
  int numChunks;
  long runtime;
  long fileSize;
  long chunkSize;
  long binFileSize;
  long nonPaddedM2tFileSize;
  Chunk [] chunks = null;
  
  public static Trailer [] parseTrailers(HttpResponse response)
  {
    ArrayList trailers = new ArrayList();

    // index always matches the loop counter, so each trailer's index is its position in the
    // returned array.
    int index=0;
    List list = response.getChildren("trailer");
    for(int i=0; i<list.size(); i++)
    {
      HttpResponse trailerIdResponse = (HttpResponse)list.get(i);
      trailers.add(new Trailer(index++, trailerIdResponse));
    }
    // Gives an empty array, not null, when there are no trailer children.
    return (Trailer[])trailers.toArray(new Trailer[trailers.size()]);
  }
  
  public Trailer(int index, HttpResponse trailerIdResponse)
  {
    this.index = index;
    this.trailerId = ResponseUtil.getValue(trailerIdResponse, "trailer_id");
    this.videoEncodeId = ResponseUtil.getValue(trailerIdResponse, "video_encode_id");
    String audioLangStr = ResponseUtil.getValue(trailerIdResponse, "audio_lang");
    ArrayList audioLangs = new ArrayList();
    // Tokens are kept in the order the scanner returns them, one array entry per token.
    DelimitedScanner audioLangScanner = new DelimitedScanner(audioLangStr, ",");
    while(audioLangScanner.hasNext())
    {
      audioLangs.add(audioLangScanner.next());
    }
    this.audioLangs = (String[])audioLangs.toArray(new String[audioLangs.size()]);
    String subtitleLangStr = ResponseUtil.getValue(trailerIdResponse, "subtitle_lang");
    ArrayList subtitleLangs = new ArrayList();
    DelimitedScanner subtitleLangScanner = new DelimitedScanner(subtitleLangStr, ",");
    while(subtitleLangScanner.hasNext())
    {
      subtitleLangs.add(subtitleLangScanner.next());
    }
    this.subtitleLangs = (String[])subtitleLangs.toArray(new String[subtitleLangs.size()]);
    this.streamingUrl = ResponseUtil.getValue(trailerIdResponse, "streaming_url");
    
    String chunksStr = ResponseUtil.getValue(trailerIdResponse, "num_chunks");
    // Integer.parseInt throws on null as well as on bad text, so a missing value also leaves
    // numChunks at 0.
    try
    {
      this.numChunks = Integer.parseInt(chunksStr);
    }
    catch(Exception ex)
    {
      Log.logError(this, new StringBuffer().append("Error parsing totalChunks: ").append(chunksStr).toString());
    }
    
    // The runtime comes from the "TRT" value; on failure it stays 0.
    String runtimeStr = ResponseUtil.getValue(trailerIdResponse, "TRT");
    try
    {
      this.runtime = Long.parseLong(runtimeStr);
    }
    catch(Exception ex)
    {
      Log.logError(this, new StringBuffer().append("Error parsing runtime: ").append(runtimeStr).toString());
    }
    
    String fileSizeStr = ResponseUtil.getValue(trailerIdResponse, "file_size");
    try
    {
      this.fileSize = Long.parseLong(fileSizeStr);
    }
    catch(Exception ex)
    {
      Log.logError(this, new StringBuffer().append("Error parsing filesize: ").append(fileSizeStr).toString());
    }
    
    String chunkSizeStr = ResponseUtil.getValue(trailerIdResponse, "chunk_size");
    try
    {
      this.chunkSize = Long.parseLong(chunkSizeStr);
    }
    catch(Exception ex)
    {
      Log.logError(this, new StringBuffer().append("Error parsing chunkSize: ").append(chunkSizeStr).toString());
    }
    
    String binFileSizeStr = ResponseUtil.getValue(trailerIdResponse, "bin_file_size");
    try
    {
      this.binFileSize = Long.parseLong(binFileSizeStr);
    }
    catch(Exception ex)
    {
      Log.logError(this, new StringBuffer().append("Error parsing binFileSize: ").append(binFileSizeStr).toString());
    }
    
    String nonPaddedM2tFileSizeStr = ResponseUtil.getValue(trailerIdResponse, "nonpadded_m2t_size");
    try
    {
      this.nonPaddedM2tFileSize = Long.parseLong(nonPaddedM2tFileSizeStr);
    }
    catch(Exception ex)
    {
      Log.logError(this, new StringBuffer().append("Error parsing nonPaddedM2tFileSize: ").append(nonPaddedM2tFileSizeStr).toString());
    }
    
    // Built last from numChunks alone; each Chunk gets this trailer and its zero-based number, so
    // 3 chunks are numbered 0, 1 and 2.
    ArrayList chunks = new ArrayList();
    for(int i=0; i<this.numChunks; i++)
    {
      chunks.add(new Chunk(this, i));
    }
    this.chunks = (Chunk[])chunks.toArray(new Chunk[chunks.size()]);
  }
  
  
  public int getIndex()
  {
    return index;
  }
  
  public String getTrailerId()
  {
    return trailerId;
  }
  
  public String getVideoEncodeId()
  {
    return videoEncodeId;
  }
  
  public String [] getAudioLangs()
  {
    return audioLangs;
  }
  
  public String [] getSubtitleLangs()
  {
    return subtitleLangs;
  }
  
  public String getStreamingUrl()
  {
    return streamingUrl;
  }
  
  public int getNumChunks()
  {
    return numChunks;
  }
  
  public long getRuntime()
  {
    return runtime;
  }
  
  public long getFileSize()
  {
    return fileSize;
  }
  
  public long getChunkSize()
  {
    return chunkSize;
  }
  
  public long getBinFileSize()
  {
    return binFileSize;
  }
  
  public long getNonPaddedM2tFileSize()
  {
    return nonPaddedM2tFileSize;
  }
  
  public Chunk [] getChunks()
  {
    return chunks;
  }
  
  /**
   * An index outside the array gives null instead of an exception; for a trailer with 3 chunks,
   * getChunk(3) and getChunk(-1) both return null.
   */
  public Chunk getChunk(int index)
  {
    Chunk chunk = null;
    try
    {
      chunk = chunks[index];
    }
    catch(Exception ex)
    {
      chunk = null;
    }
    return chunk;
  }
}
