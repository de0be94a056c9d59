/*
 * Checked exception whose message is the code, then the text, as in "401 - Failed login".
 */
package extensions.kyocera.kfs;

public class KFSException extends Exception {
	private static final long serialVersionUID = 6602436593793181262L;

	public KFSException(int rescode, String message) {
		super(rescode + " - " + message);
	}

}
