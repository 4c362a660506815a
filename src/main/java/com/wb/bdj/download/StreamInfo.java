package com.wb.bdj.download;

import com.wb.bdj.util.ResponseUtil;
import com.wb.xml.HttpResponse;

/**
 * The BD-Live content the server offers (streaming.jsp): its total size, the
 * zip files to download, and the VFS manifest and signature file names.
 */
public class StreamInfo
{
  long totalSize;
  String downloadUrl;
  String extraDownloadUrl;
  String manifestFileName;
  String signatureFileName;

  public StreamInfo(HttpResponse response)
  {
    try
    {
      this.totalSize = Long.parseLong(ResponseUtil.getValue(response, "total_size").trim());
    }
    catch(Exception ex)
    {
      this.totalSize = 0;
    }
    this.downloadUrl = ResponseUtil.getValue(response, "download_url");
    this.extraDownloadUrl = ResponseUtil.getValue(response, "extra_download_url");
    this.manifestFileName = ResponseUtil.getValue(response, "manifest");
    this.signatureFileName = ResponseUtil.getValue(response, "signature");
  }

  public long getTotalSize()
  {
    return totalSize;
  }

  public String getDownloadUrl()
  {
    return downloadUrl;
  }

  public String getExtraDownloadUrl()
  {
    return extraDownloadUrl;
  }

  public String getManifestFileName()
  {
    return manifestFileName;
  }

  public String getSignatureFileName()
  {
    return signatureFileName;
  }
}
