package com.wb.bdj.download;

import com.wb.bdj.network.SmartBuffer;
import com.wb.bdj.util.MiscUtil;

import java.io.Serializable;

/**
 * One downloadable piece of a trailer, holding its two file names and its download and processing
 * flags.
 */
public class Chunk implements Serializable
{
  private static final long serialVersionUID = 1L;
  int chunkNumber;
  String chunkId;
  String m2tFileName;
  String nonPlaybackFilename;
  boolean last;
  boolean downloadStarted;
  boolean downloadCompleted;
  boolean processed;
  Trailer trailer;

  public Chunk(Trailer trailer, int chunkNum)
  {
    this.chunkNumber = chunkNum;
    // The id is the chunk number offset by 2000, the same value as SmartBuffer.BASE_FILE_NUMBER.
    // Chunk 3 gives "2003".
    this.chunkId = String.valueOf(2000+chunkNum);
    this.downloadStarted = false;
    this.downloadCompleted = false;
    this.trailer = trailer;
    // Every trailer gives the same m2t name for the same chunk number. Only the non-playback name
    // below tells trailers apart.
    this.m2tFileName = new StringBuffer().append(MiscUtil.zeroPad(2000+chunkNum)).append(".m2t").toString();
    // This name is prefixed with the trailer index. Chunk 3 of trailer 1 becomes "1_" followed by
    // the m2t name.
    this.nonPlaybackFilename = new StringBuffer().append(this.trailer.getIndex()).append("_").append(m2tFileName).toString();
    // This reads trailer.numChunks, so the trailer must have parsed that count before it builds
    // its chunks.
    this.last = (chunkNum == trailer.numChunks-1);
  }

  public String toString()
  {
    return new StringBuffer().append("chunkNum=").append(chunkNumber)
                              .append(",nonPlaybackFilename=").append(nonPlaybackFilename)
                              .append(",downloadStarted=").append(downloadStarted)
                              .append(",downloadCompleted=").append(downloadCompleted).toString();
  }
  
  public int getChunkNumber()
  {
    return chunkNumber;
  }
  
  public String getChunkId()
  {
    return chunkId;
  }

  public String getM2tFileName()
  {
    return this.m2tFileName;
  }
  
  public String getNonPlaybackFilename()
  {
    return this.nonPlaybackFilename;
  }
  
  public boolean isLast()
  {
    return last;
  }
  
  public boolean isDownloadStarted()
  {
    return downloadStarted;
  }
  
  public void setDownloadStarted(boolean downloadStarted)
  {
    this.downloadStarted = downloadStarted;
  }
  
  public boolean isDownloadCompleted()
  {
    return downloadCompleted;
  }
  
  public void setDownloadCompleted(boolean downloadCompleted)
  {
    this.downloadCompleted = downloadCompleted;
  }
  
  public boolean isProcessed()
  {
    return processed;
  }
  
  public void setProcessed(boolean processed)
  {
    this.processed = processed;
  }
  
  public Trailer getTrailer()
  {
    return trailer;
  }
  
  /**
   * Crosses into the last chunk of the previous trailer in SmartBuffer.trailers. Returns null at
   * the very first chunk, or when trailers is not loaded, because index -1 or a null array throws
   * and is caught.
   */
  public Chunk getPreviousChunk()
  {
    Chunk previousChunk = null;
    if(chunkNumber-1 >= 0)
    {
      previousChunk = getTrailer().getChunk(chunkNumber-1);
    }
    else
    {
      try
      {
        Trailer trailer = SmartBuffer.trailers[getTrailer().getIndex()-1];
        previousChunk = trailer.getChunk(trailer.numChunks-1);
      }
      catch(Exception ex)
      {
        previousChunk = null;
      }
    }
    return previousChunk;
  }
  
  /**
   * Crosses into chunk 0 of the next trailer, and returns null after the last trailer.
   * cleanUpFiles uses this to walk every chunk.
   */
  public Chunk getNextChunk()
  {
    Chunk nextChunk = null;
    if(chunkNumber+1 < getTrailer().numChunks)
    {
      nextChunk = getTrailer().getChunk(chunkNumber+1);
    }
    else
    {
      try
      {
        nextChunk = SmartBuffer.trailers[getTrailer().getIndex()+1].getChunk(0);
      }
      catch(Exception ex)
      {
        nextChunk = null;
      }
    }
    return nextChunk;
  }
  
  public Chunk getNextTrailerFirstChunk()
  {
    Chunk nextChunk = null;
    try
    {
      nextChunk = SmartBuffer.trailers[getTrailer().getIndex()+1].getChunk(0);
    }
    catch(Exception ex)
    {
      nextChunk = null;
    }
    return nextChunk;
  }
  
  public Chunk getPreviousTrailerFirstChunk()
  {
    Chunk prevChunk = null;
    try
    {
      prevChunk = SmartBuffer.trailers[getTrailer().getIndex()-1].getChunk(0);
    }
    catch(Exception ex)
    {
      prevChunk = null;
    }
    return prevChunk;
  }
  
  /**
   * Clears all three flags so the chunk counts as not yet downloaded.
   */
  public void resetStatus()
  {
    downloadCompleted = false;
    processed = false;
    downloadStarted = false;
  }
}
