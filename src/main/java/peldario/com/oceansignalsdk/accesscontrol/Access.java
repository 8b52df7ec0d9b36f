/*
 * Names the access a user may have to a protected field: read, write or denied.
 */
package peldario.com.oceansignalsdk.accesscontrol;

public enum Access
{
  READ,
  WRITE,
  DENIED
}
