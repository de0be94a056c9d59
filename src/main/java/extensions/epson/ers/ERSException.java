/*
 * Checked exception for ERS failures whose message is the code, " - " and the text, e.g. 401 and
 * "Unauthorized" give "401 - Unauthorized"; the code is kept only inside the message.
 */
package extensions.epson.ers;

//####################################################################################################################################################
public class ERSException extends Exception 
{
	private static final long serialVersionUID = -1195850304287663935L;

	public ERSException(int rescode, String message) {
		super(rescode + " - " + message);
	}
}
//####################################################################################################################################################
