package pelmelix.permission.service;

/**
 * Tagged struct with code at tag 0, required on read, and guid and token at optional tags 1 and 2.
 */
public final class AuthHeader extends SerialStruct
  implements Cloneable
{
  public int code = 0;
  public String guid = "";
  public String token = "";

  public AuthHeader()
  {
    setCode(this.code);
    setGuid(this.guid);
    setToken(this.token);
  }

  @Override
  public Object clone()
  {
    try
    {
      // Object.clone makes a shallow copy, so guid and token are shared with the original.
      Object localObject = super.clone();
      return localObject;
    }
    catch (CloneNotSupportedException localCloneNotSupportedException)
    {
    }
    assert false;
    return null;
  }

  @Override
  public boolean equals(Object paramObject)
  {
    if (paramObject instanceof AuthHeader)
    {
      AuthHeader localAuthHeader = (AuthHeader)paramObject;
      if ((SerialUtil.equals(this.code, localAuthHeader.code)) && (SerialUtil.equals(this.guid, localAuthHeader.guid)) && (SerialUtil.equals(this.token, localAuthHeader.token)))
        return true;
    }
    return false;
  }

  public String getToken()
  {
    return this.token;
  }

  /**
   * Always returns 0 after printing a stack trace, so every instance falls into the same hash
   * bucket.
   */
  @Override
  public int hashCode()
  {
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return 0;
  }

  @Override
  public void readFrom(SerialReader paramReader)
  {
    // Tag numbers must match writeTo. Only tag 0 is required, so a missing guid or token does not
    // fail the read.
    setCode(paramReader.readInt(this.code, 0, true));
    setGuid(paramReader.readString(1, false));
    setToken(paramReader.readString(2, false));
  }

  public void setCode(int paramInt)
  {
    this.code = paramInt;
  }

  public void setGuid(String paramString)
  {
    this.guid = paramString;
  }

  public void setToken(String paramString)
  {
    this.token = paramString;
  }

  @Override
  public void writeTo(SerialWriter paramWriter)
  {
    paramWriter.write(this.code, 0);
    // A null guid or token is not written, so the reader finds that tag absent.
    if (this.guid != null)
      paramWriter.writeString(this.guid, 1);
    if (this.token != null)
      paramWriter.writeString(this.token, 2);
  }
}
