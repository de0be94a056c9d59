/*
 * Checked exception whose message joins a result code and a text, so (404, "Not found") reads "404
 * - Not found".
 */
package extensions.hp.sds;

public class SDSException extends Exception
{

	private static final long serialVersionUID = -1195850304287663935L;

	public SDSException(int rescode, String message)
	{
		super (rescode+" - "+message);
	}

}
