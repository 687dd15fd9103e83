/*
 * Holds a signed license payload together with its signature string.
 */
package fred.weather3.licensing;

public class License {
	public String signedData;
	public String signature;

	public License(String signedData, String signature) {
		this.signedData = signedData;
		this.signature = signature;
	}

}
