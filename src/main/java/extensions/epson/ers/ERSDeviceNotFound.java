/*
 * Exception subtype raised for a 403 answer to the device status request, so callers can tell it
 * apart from other ERSException failures; its message is built as in ERSException.
 */
package extensions.epson.ers;

//####################################################################################################################################################
public class ERSDeviceNotFound extends ERSException 
{
	private static final long serialVersionUID = -239210287666436445L;

	public ERSDeviceNotFound(int rescode, String message) {
		super(rescode, message);
	}
}
//####################################################################################################################################################
