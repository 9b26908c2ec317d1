/*
 * Holds an integer code and two strings that writeTo emits under tags 0, 1 and 2 and readFrom
 * reads back under the same tags. Equality compares all three fields through SerialUtil.equals.
 */
package pelmelix.permission.service;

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
      return super.clone();
    }
    catch (CloneNotSupportedException e)
    {
    }
    assert false;
    return null;
  }

  @Override
  public boolean equals(Object other)
  {
    if (other instanceof AuthHeader)
    {
      AuthHeader header = (AuthHeader)other;
      if ((SerialUtil.equals(this.code, header.code)) && (SerialUtil.equals(this.guid, header.guid)) && (SerialUtil.equals(this.token, header.token)))
        return true;
    }
    return false;
  }

  public String getToken()
  {
    return this.token;
  }

  /**
   * Returns 0 for every instance after printing a stack trace. Equal objects therefore always
   * share a hash code, but every instance falls in the same hash bucket.
   */
  @Override
  public int hashCode()
  {
    try
    {
      throw new Exception("Need define key first!");
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return 0;
  }

  @Override
  public void readFrom(SerialReader reader)
  {
    setCode(reader.readInt(this.code, 0, true));
    setGuid(reader.readString(1, false));
    setToken(reader.readString(2, false));
  }

  public void setCode(int code)
  {
    this.code = code;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  public void setToken(String token)
  {
    this.token = token;
  }

  /**
   * A null guid or token is skipped, so its tag is absent from the output.
   */
  @Override
  public void writeTo(SerialWriter writer)
  {
    writer.write(this.code, 0);
    if (this.guid != null)
      writer.writeString(this.guid, 1);
    if (this.token != null)
      writer.writeString(this.token, 2);
  }
}
