/*
 * Mutable holder for one request's details, which SoftwareReporter.buildRequest copies into a
 * RequestRecord; times and retry count default to -1, other numbers to 0 and strings to empty.
 */
package pelmelix.permission.service;

public class RequestItem
{
  public String certMd5 = "";
  public int count = 0;
  public int endTime = -1;
  public int errorCode = 0;
  public int flag = 0;
  public byte kind = 0;
  public int kindCode = 0;
  public String name = "";
  public String networkName = "";
  public int networkType = 0;
  public int netType = 0;
  public String extraInfo = "";
  public String fileName = "";
  public byte state = 0;
  public int priority = 0;
  public int resultCode = 0;
  public int retryCount = -1;
  public int size = 0;
  public int startTime = -1;
  public String url = "";
  public String version = "";
}
