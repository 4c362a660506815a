/*
 * Plain mutable holder for the four long values of a resume point.
 */
package com.wb.bdj.download;

public class ResumePoint
{
  public long position = 0L;
  public long time = 0L;
  public long size = 0L;
  public long duration = 0L;
  
  public ResumePoint(long position, long time, long size, long duration)
  {
    this.position = position;
    this.time = time;
    this.size = size;
    this.duration = duration;
  }
}
